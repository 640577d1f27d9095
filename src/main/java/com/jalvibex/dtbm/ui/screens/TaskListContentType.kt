package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Task

/**
 * ContentType function: returns the content type of the task at an index.
 */
class TaskListContentType(
    private val contentType: (Task) -> Any?,
    private val tasks: List<Task>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Same range rule as the key: an out-of-range index throws on the tasks lookup.
        return contentType(tasks[index])
    }
}
