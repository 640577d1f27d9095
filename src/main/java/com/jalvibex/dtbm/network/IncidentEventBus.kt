/*
 * Funnels incident events into one shared flow and drops back-to-back repeats of the same type and
 * incident within four seconds.
 */
package com.jalvibex.dtbm.network

import com.jalvibex.dtbm.model.IncidentEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * 事件总线：汇集各处发出的事件，消费者一处订阅即可拿到所有事件。
 *
 * 去重：4 秒内相同 type+incidentId 的事件只发出一次。
 */
object IncidentEventBus {
    private val _events = MutableSharedFlow<IncidentEvent>(extraBufferCapacity = 32)
    val events: SharedFlow<IncidentEvent> = _events

    @Volatile private var lastKey: String? = null
    @Volatile private var lastTime: Long = 0L

    @Synchronized
    fun emit(e: IncidentEvent) {
        val key = "${e.type}-${e.incidentId}"
        val now = System.currentTimeMillis()
        // Only the last key is kept, so A, B, A within four seconds emits all three.
        if (key == lastKey && now - lastTime < 4000) return
        lastKey = key; lastTime = now
        _events.tryEmit(e)
    }
}
