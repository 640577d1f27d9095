package com.jalvibex.dtbm.viewmodel

import com.jalvibex.dtbm.model.EvalReading
import kotlin.comparisons.compareValues

/** 按 readAt 降序比较 EvalReading */
class ReadAtDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // T is unchecked: any element that is not an EvalReading throws ClassCastException.
        val ra = (a as EvalReading).readAt
        val rb = (b as EvalReading).readAt
        return compareValues(rb, ra)  // b 与 a 比较 → 降序
    }
}
