/*
 * Runs onLoadMore once each time it is invoked as a suspend block; it ignores the coroutine scope
 * it receives.
 */
package com.jalvibex.dtbm.ui.screens

import kotlinx.coroutines.CoroutineScope

internal class GroupedIncidentLoadMore(
    private val onLoadMore: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onLoadMore()
    }
}
