/*
 * Sorts suggestions by the createdAt string in descending text order; a missing createdAt counts
 * as an empty string, so it sorts last.
 */
package com.jalvibex.dtbm.viewmodel

import com.jalvibex.dtbm.model.IncidentSuggestion

import kotlin.comparisons.compareValues

/** 按 createdAt 降序排列,缺失时按空串处理 */
class SuggestionCreatedAtComparator : Comparator<IncidentSuggestion> {
    override fun compare(a: IncidentSuggestion, b: IncidentSuggestion): Int {
        return compareValues(b.createdAt ?: "", a.createdAt ?: "")
    }
}
