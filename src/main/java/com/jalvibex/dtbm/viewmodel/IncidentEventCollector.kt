package com.jalvibex.dtbm.viewmodel

import com.jalvibex.dtbm.model.IncidentEvent
import kotlinx.coroutines.flow.FlowCollector

/** 接收事件推送:任一事件都触发列表刷新,匹配当前查看的事件则重载详情。 */
internal class IncidentEventCollector(private val viewModel: IncidentViewModel) :
    FlowCollector<IncidentEvent> {
    /**
     * Every event reloads the all and my incident lists and the map points, even when it concerns an
     * incident that is not on screen.
     */
    override suspend fun emit(value: IncidentEvent) {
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
