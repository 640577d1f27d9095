/*
 * Keeps one authenticated WebSocket to the backend and turns its JSON frames into app events. Chat
 * frames go out on the messages flow, incident frames go to IncidentEventBus and call frames go to
 * CallEventBus. connect stores the token and opens the socket. The listener updates the connected
 * flow, and on failure or close it clears ws and schedules a reconnect that calls open again after
 * five seconds while shouldConnect is true. close is the only place shouldConnect goes back to
 * false, so it must be called to stop reconnecting.
 */
package com.jalvibex.dtbm.network

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalvibex.dtbm.constants.ApiConstants
import com.jalvibex.dtbm.model.CallEvent
import com.jalvibex.dtbm.model.ChatMessage
import com.jalvibex.dtbm.model.IncidentEvent
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Process-wide single socket. ws, shouldConnect and token are volatile because OkHttp callbacks and
 * the reconnect coroutine run on other threads.
 */
object ChatWsClient {
    private const val TAG = "AppWs"
    @Volatile private var ws: WebSocket? = null
    private val gson = Gson()
    /**
     * The 20-second ping keeps idle connections alive and lets OkHttp notice a dead peer, which
     * then surfaces through onFailure.
     */
    private val client = OkHttpClient.Builder()
        .pingInterval(20, TimeUnit.SECONDS)
        .build()
    @Volatile private var shouldConnect = false
    /**
     * SupervisorJob keeps one failed reconnect coroutine from cancelling the scope, so later
     * reconnects can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @Volatile private var token: String? = null

    /**
     * With no replay and 64 extra slots, tryEmit never suspends the OkHttp reader thread. A
     * message that arrives while nothing collects is lost, and when slow collectors fill the
     * buffer, tryEmit returns false and the message is dropped.
     */
    private val _messages = MutableSharedFlow<ChatMessage>(extraBufferCapacity = 64)
    val messages: SharedFlow<ChatMessage> = _messages

    /**
     * Set true only in onOpen and false on failure, close or close(), so it follows the handshake
     * rather than the call to connect.
     */
    private val _connected = MutableStateFlow(false)
    val connected: StateFlow<Boolean> = _connected

    fun connect(accessToken: String) {
        // ws is non-null from the moment open assigns it, even before the handshake finishes, so
        // repeating connect with the same token while connecting opens no second socket.
        if (ws != null && token == accessToken) return
        // A socket opened with another token is closed, so only one stays open.
        ws?.close(1000, null)
        token = accessToken
        // Set before open so that a failure of the new socket schedules reconnects.
        shouldConnect = true
        open()
    }

    private fun open() {
        // A reconnect coroutine that runs after close finds token null and opens nothing.
        val t = token ?: return
        // 主机地址取自 ApiConstants.BASE_URL
        val wsUrl = ApiConstants.BASE_URL.replaceFirst("http", "ws")
        val url = "$wsUrl/ws?token=$t"
        val request = Request.Builder().url(url).build()

        // ws is assigned at once, before onOpen, and each callback compares its webSocket with ws
        // to tell the current socket from one that has already been replaced.
        ws = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                _connected.value = true
                Log.i(TAG, "已连接")
            }
            override fun onMessage(webSocket: WebSocket, text: String) {
                // Any exception while parsing is swallowed, such as a non-JSON frame or a numeric
                // field holding text, so one bad frame drops only itself and the socket stays
                // open.
                try {
                    // Frames without a type field, or with a type not matched below, are ignored.
                    // Chat frames are parsed a second time, straight into ChatMessage.
                    val json = gson.fromJson(text, JsonObject::class.java) ?: return
                    val type = json.get("type")?.asString ?: return
                    // Except for INCIDENT_CREATE, every frame type here carries its fields at the
                    // top level rather than under data.
                    when (type) {
                        "CHAT_MESSAGE" -> {
                            _messages.tryEmit(gson.fromJson(text, ChatMessage::class.java))
                        }
                        "INCIDENT_CREATE" -> {
                            // 服务端把事件载荷放在 data 里：{type,data:{id,name,severity,status,projectName,taskName,promulgatorId,promulgatorName}}
                            val d = json.getAsJsonObject("data")
                            // If data is missing, d is null and every field comes out null, but an
                            // incident-created event is still emitted.
                            IncidentEventBus.emit(
                                IncidentEvent(
                                    type = "incident-created",
                                    incidentId = d?.longOrNull("id"),
                                    name = d?.strOrNull("name"),
                                    severity = d?.strOrNull("severity"),
                                    status = d?.strOrNull("status"),
                                    projectName = d?.strOrNull("projectName"),
                                    taskName = d?.strOrNull("taskName"),
                                    promulgatorId = d?.longOrNull("promulgatorId"),
                                    promulgatorName = d?.strOrNull("promulgatorName")
                                )
                            )
                        }
                        "INCIDENT_DECISION" -> IncidentEventBus.emit(
                            IncidentEvent(
                                type = "incident-decision",
                                incidentId = json.longOrNull("incidentId"),
                                name = json.strOrNull("name"),
                                status = json.strOrNull("status"),
                                severity = json.strOrNull("severity"),
                                projectName = json.strOrNull("projectName"),
                                taskName = json.strOrNull("taskName"),
                                operatorId = json.longOrNull("operatorId"),
                                promulgatorName = json.strOrNull("promulgatorName"),
                                action = json.strOrNull("action")
                            )
                        )
                        "INCIDENT_STATUS_CHANGED" -> IncidentEventBus.emit(
                            IncidentEvent(
                                type = "incident-status",
                                incidentId = json.longOrNull("incidentId"),
                                name = json.strOrNull("name"),
                                status = json.strOrNull("status"),
                                severity = json.strOrNull("severity"),
                                projectName = json.strOrNull("projectName"),
                                taskName = json.strOrNull("taskName"),
                                operatorId = json.longOrNull("operatorId"),
                                promulgatorName = json.strOrNull("promulgatorName"),
                                action = json.strOrNull("action")
                            )
                        )
                        "INCIDENT_SUGGESTION" -> IncidentEventBus.emit(
                            IncidentEvent(
                                type = "incident-suggestion",
                                incidentId = json.longOrNull("incidentId"),
                                name = json.strOrNull("name"),
                                severity = json.strOrNull("severity"),
                                action = json.strOrNull("action"),
                                operatorId = json.longOrNull("operatorId"),
                                note = json.strOrNull("note"),
                                projectName = json.strOrNull("projectName"),
                                taskName = json.strOrNull("taskName"),
                                promulgatorName = json.strOrNull("promulgatorName")
                            )
                        )
                        "CALL_EVENT" -> CallEventBus.emit(
                            CallEvent(
                                callId = json.longOrNull("callId"),
                                incidentId = json.longOrNull("incidentId"),
                                name = json.strOrNull("name"),
                                severity = json.strOrNull("severity"),
                                county = json.strOrNull("county"),
                                deadline = json.strOrNull("deadline"),
                                recipientId = json.longOrNull("recipientId"),
                                recipientLevel = json.intOrNull("recipientLevel"),
                                status = json.strOrNull("status"),
                                escalatedFromId = json.longOrNull("escalatedFromId"),
                                handlingSuggestion = json.strOrNull("handlingSuggestion"),
                                instruction = json.strOrNull("instruction")
                            )
                        )
                        "app-update" -> IncidentEventBus.emit(
                            IncidentEvent(
                                type = "app-update",
                                name = json.strOrNull("name")
                            )
                        )
                    }
                } catch (e: Exception) { /* ignore */ }
            }
            // Clearing ws here lets the delayed check in scheduleReconnect see the socket as gone.
            // A socket that connect or close has already replaced leaves the current one alone.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (ws != null && ws !== webSocket) return
                _connected.value = false
                ws = null
                Log.w(TAG, "连接失败: ${t.message}")
                scheduleReconnect()
            }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (ws != null && ws !== webSocket) return
                _connected.value = false
                ws = null
                // A server-initiated close also leads here, so it triggers a reconnect while
                // shouldConnect is true.
                scheduleReconnect()
            }
        })
    }

    /**
     * Each helper returns null for a missing key or an explicit JSON null. asLong and asInt throw
     * on non-numeric text, and the catch in onMessage absorbs that.
     */
    private fun JsonObject.longOrNull(key: String): Long? =
        get(key)?.let { if (it.isJsonNull) null else it.asLong }
    private fun JsonObject.intOrNull(key: String): Int? =
        get(key)?.let { if (it.isJsonNull) null else it.asInt }
    /**
     * Blank strings also map to null, so "" and "  " read as absent.
     */
    private fun JsonObject.strOrNull(key: String): String? =
        get(key)?.let { if (it.isJsonNull) null else it.asString?.takeIf(String::isNotBlank) }

    /**
     * Each failed attempt reaches onFailure again, so retries repeat every five seconds until one
     * opens or close runs.
     */
    private fun scheduleReconnect() {
        if (!shouldConnect) return
        scope.launch {
            delay(5000)
            // The ws == null check stops a second socket from opening when connect has already
            // opened one during the delay.
            if (shouldConnect && ws == null) open()
        }
    }

    fun send(content: String, target: String) {
        // With no socket the message is dropped without notice, and the Boolean that OkHttp's send
        // returns is ignored.
        val socket = ws ?: return
        // The outgoing frame uses the same CHAT_MESSAGE type tag that onMessage handles for
        // incoming chat.
        val json = gson.toJson(
            mapOf("type" to "CHAT_MESSAGE", "content" to content, "target" to target)
        )
        socket.send(json)
    }

    fun close() {
        // shouldConnect is cleared first so that the onClosed this close triggers does not
        // schedule a reconnect.
        shouldConnect = false
        ws?.close(1000, null)
        // Clearing ws now instead of waiting for onClosed lets a following connect open a fresh
        // socket straight away.
        ws = null
        token = null
        _connected.value = false
    }
}
