/*
 * Shared click handler that does nothing, for items without an action.
 */
package com.jalvibex.dtbm.ui.screens

object NoOpAction : () -> Unit { override fun invoke() {} }
