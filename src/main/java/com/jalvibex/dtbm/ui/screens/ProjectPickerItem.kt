/*
 * Draws one row of a project picker in a lazy list: the project's name, checked when its id is in
 * the shared selection list, and a click that adds or removes that id.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.jalvibex.dtbm.model.Project

class ProjectPickerItem(
    private val items: List<Project>,
    private val selected: SnapshotStateList<Long>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must fall within items; an out-of-range index throws.
        val project = items[index]
        ProjectPickRow(
            name = project.name,
            checked = project.id in selected,
            onClick =
                remember(project) {
                    {
                        // Toggle the project's membership in the selection
                        if (project.id in selected) {
                            selected.remove(project.id)
                        } else {
                            // Adding appends, so a project that is unchecked and picked again
                            // moves to the end of selected.
                            selected.add(project.id)
                        }
                    }
                },
        )
    }
}
