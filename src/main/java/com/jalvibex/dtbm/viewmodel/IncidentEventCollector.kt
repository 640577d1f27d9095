package com.jalvibex.dtbm.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/** 接收事件推送:任一事件都触发列表刷新,匹配当前查看的事件则重载详情。 */
internal class IncidentEventCollector(private val viewModel: IncidentViewModel) :
    FlowCollector<com.jalvibex.dtbm.model.IncidentEvent> {
    /**
     * Every event refreshes all lists, even when it concerns an incident that is not on screen.
     */
    override suspend fun emit(value: com.jalvibex.dtbm.model.IncidentEvent) {
        viewModel.loadAllIncidents()
        viewModel.loadMyIncidents()
        viewModel.loadMapPoints()
        // A null id means no detail is open, so the detail is left alone.
        val currentId = viewModel.detailState.value.incident?.id
        if (currentId != null && value.incidentId == currentId) {
            viewModel.loadDetail(currentId)
        }
    }
}
