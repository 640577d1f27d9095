/*
 * Orders incidents by a supplied comparator and breaks its ties by the view model's sortTime,
 * newest first.
 */
package com.jalvibex.dtbm.viewmodel

import com.jalvibex.dtbm.model.Incident

import kotlin.comparisons.compareValues

/** 先按给定比较器排序,相同时按 sortTime 降序 */
class SortTimeComparator(
    private val primaryOrder: Comparator<Incident>,
    private val viewModel: IncidentViewModel
) : Comparator<Incident> {
    override fun compare(a: Incident, b: Incident): Int {
        val primary = primaryOrder.compare(a, b)
        if (primary != 0) return primary
        // The arguments are swapped, b before a, to make this order descending.
        return compareValues(viewModel.sortTime(b), viewModel.sortTime(a))
    }
}
