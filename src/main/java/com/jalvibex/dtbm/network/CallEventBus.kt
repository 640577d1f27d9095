/*
 * Relays call events to subscribers through a shared flow, dropping a quick repeat of the same
 * call ID.
 */
package com.jalvibex.dtbm.network

import com.jalvibex.dtbm.model.CallEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object CallEventBus {
    private val _events = MutableSharedFlow<CallEvent>(extraBufferCapacity = 32)
    val events: SharedFlow<CallEvent> = _events

    @Volatile private var lastCallId: Long? = null
    @Volatile private var lastTime: Long = 0L

    @Synchronized
    fun emit(e: CallEvent) {
        val now = System.currentTimeMillis()
        // 同一 callId 在 4 秒内重复到达时忽略
        if (e.callId != null && e.callId == lastCallId && (now - lastTime) < 4000) return
        lastCallId = e.callId
        lastTime = now
        _events.tryEmit(e)
    }
}
