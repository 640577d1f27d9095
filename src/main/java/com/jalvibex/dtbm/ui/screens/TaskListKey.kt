package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Task

/**
 * Key function for task list items: returns the key of the task at an index.
 */
class TaskListKey(
    private val key: (Task) -> Any,
    private val tasks: List<Task>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Index must lie within tasks, else the list access throws.
        return key(tasks[index])
    }
}
