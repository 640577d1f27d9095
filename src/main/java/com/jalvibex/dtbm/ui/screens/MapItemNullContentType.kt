/*
 * Returns null as the content type for any incident.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Incident

object MapItemNullContentType : (Incident) -> Any? {
    override fun invoke(item: Incident): Any? {
        return null
    }
}
