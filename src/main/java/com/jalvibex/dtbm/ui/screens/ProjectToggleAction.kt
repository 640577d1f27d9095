/*
 * Each call toggles the project's id in the shared snapshot list: it is removed if present and
 * otherwise appended, so repeated calls alternate.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.jalvibex.dtbm.model.Project

private class ProjectToggleAction(
    private val selected: SnapshotStateList<Long>,
    private val project: Project,
) : () -> Unit {
    override fun invoke() {
        if (selected.contains(project.id)) selected.remove(project.id) else selected.add(project.id)
    }
}
