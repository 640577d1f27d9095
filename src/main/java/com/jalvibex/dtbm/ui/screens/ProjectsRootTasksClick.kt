/*
 * Binds one project to the tasks callback so the card gets a no-argument handler.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Project

internal class ProjectsRootTasksClick(
    private val onTasksClick: (Project) -> Unit,
    private val project: Project,
) : () -> Unit {
    override fun invoke() = onTasksClick(project)
}
