/*
 * Collects call events and, for each one, has the incident view model reload its pending calls,
 * whatever the event says.
 */
package com.jalvibex.dtbm.viewmodel

import com.jalvibex.dtbm.model.CallEvent

import kotlinx.coroutines.flow.FlowCollector

/** 收到呼叫事件时,刷新待呼叫列表 */
internal class CallEventCollector(private val viewModel: IncidentViewModel) : FlowCollector<CallEvent> {
    override suspend fun emit(value: CallEvent) {
        viewModel.loadPendingCalls()
    }
}
