/*
 * Binds one task to its click callback, giving a no-argument handler.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Task

internal class TaskListTaskClick(
    private val onTaskClick: (Task) -> Unit,
    private val task: Task,
) : () -> Unit {
    override fun invoke() = onTaskClick(task)
}
