package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.jalvibex.dtbm.model.Task

/**
 * Item content composable: shows the task at the given index as a TaskCard.
 */
class TaskListItemContent(
    private val tasks: List<Task>,
    private val onTaskClick: (Task) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val task = tasks[index]
        
        // Keyed on onTaskClick and task, so the same handler instance is reused until either
        // changes.
        val clickHandler = remember(onTaskClick, task) {
            { onTaskClick(task) }
        }
        
        TaskCard(task, clickHandler)
    }
}
