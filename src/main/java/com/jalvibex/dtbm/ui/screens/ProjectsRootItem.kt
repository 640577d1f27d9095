/*
 * Draws the lazy list row at an index as a project card with two buttons, one reporting the
 * project to the tasks callback and one to the incidents callback.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalvibex.dtbm.model.Project

class ProjectsRootItem(
    private val items: List<Any?>,
    private val onTasksClick: (Project) -> Unit,
    private val onIncidentsClick: (Project) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws ClassCastException if this entry is not a Project.
        val project = items[index] as Project
        // Each handler is remembered under its own callback and the project, so a new tasks
        // callback does not rebuild the incidents handler.
        ProjectCard(
            project = project,
            onTasksClick = remember(onTasksClick, project) { ProjectsRootTasksClick(onTasksClick, project) },
            onIncidentsClick = remember(onIncidentsClick, project) { ProjectsRootIncidentsClick(onIncidentsClick, project) },
        )
    }
}
