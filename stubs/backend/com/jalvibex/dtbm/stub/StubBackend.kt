// Stand-in backend for tests and the start command (the real server can't be had here): REST under /api/, files, WebSocket /ws.
package com.jalvibex.dtbm.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalvibex.dtbm.constants.Roles
import com.jalvibex.dtbm.model.*
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * `val b = StubBackend().start()`; point the app at `b.baseUrl`; `b.shutdown()` at the end.
 * Data lives in [db]; every call but auth/login needs `Authorization: Bearer <token>` (else 401).
 */
class StubBackend {
    private val server = MockWebServer()
    val gson: Gson = GsonBuilder().serializeNulls().create()
    /** Connected WebSocket sessions as (user id, socket) pairs, one per open socket. */
    val sessions = CopyOnWriteArrayList<Pair<Long, WebSocket>>()
    /** false (default): incident events go to the other users only; true: also to the operator's own sockets (the app then filters its own). */
    @Volatile var eventsToOperator = false
    /** true: every HTTP call (not the socket) answers a business failure, for error views and retry. */
    @Volatile var failAll = false
    /** A request whose path starts with a key here waits until that latch opens (a slow reply). */
    val held = ConcurrentHashMap<String, CountDownLatch>()
    val db = StubDb(this)
    lateinit var baseUrl: String
        private set

    fun start(): StubBackend {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                held.entries.firstOrNull { request.path!!.startsWith(it.key) }?.value?.await(30, TimeUnit.SECONDS)
                return handle(request)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        baseUrl = "http://127.0.0.1:${server.port}"
        return this
    }

    fun shutdown() { dropSockets(); runCatching { server.shutdown() } }

    /** Cuts every WebSocket (the clients see a failure and reconnect). */
    fun dropSockets() {
        // A server-side socket has no call to cancel(), so the connection under it is closed.
        val f = okhttp3.internal.ws.RealWebSocket::class.java.getDeclaredField("streams").apply { isAccessible = true }
        sessions.forEach { runCatching { (f.get(it.second) as okhttp3.internal.ws.RealWebSocket.Streams).source.close() } }
        sessions.clear()
    }

    /** Ids of users with an open socket. */
    fun connectedUsers(): List<Long> = sessions.map { it.first }

    /** Sends a frame (a map or a JSON string) to the sockets whose user matches. */
    fun send(frame: Any, to: (Long) -> Boolean) {
        val text = frame as? String ?: gson.toJson(frame)
        sessions.filter { to(it.first) }.forEach { it.second.send(text) }
    }

    internal fun broadcast(frame: Map<String, Any?>, except: Long?) =
        send(frame) { eventsToOperator || except == null || it != except }

    /** Logs a seeded user in and returns the access token. */
    fun tokenFor(username: String): String = synchronized(db) { db.login(username, db.passwords[username]!!).accessToken }

    /**
     * Makes a real HTTP call as [username] (e.g. "another user changes an incident") and returns the
     * envelope, e.g. `b.call("manager", "PATCH", "incidents/3/status", """{"status":"已处理"}""")`.
     */
    fun call(username: String, method: String, path: String, json: String? = null): JsonObject {
        val body = json?.toRequestBody("application/json".toMediaType())
            ?: if (method == "GET" || method == "DELETE") null else "{}".toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("$baseUrl/api/${path.removePrefix("/")}").method(method, body)
            .header("Authorization", "Bearer ${tokenFor(username)}").build()
        OkHttpClient().newCall(req).execute().use { return JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    // ───────────────────────── HTTP ─────────────────────────

    private class Route(val method: String, val rx: Regex, val auth: Boolean, val h: Call.(List<String>) -> Any?)
    private val routes = mutableListOf<Route>()

    /** {n} = numeric segment, {s} = any segment, {*} = rest of path; the handler's return value is `data`. */
    private fun on(method: String, path: String, auth: Boolean = true, h: Call.(List<String>) -> Any?) {
        val rx = path.replace("{n}", "(\\d+)").replace("{s}", "([^/]+)").replace("{*}", "(.+)")
        routes += Route(method, Regex(rx), auth, h)
    }

    inner class Call(val rr: RecordedRequest, val user: LoginUser?, val bytes: ByteArray) {
        val url = rr.requestUrl!!
        val me: LoginUser get() = user!!
        fun q(n: String): String? = url.queryParameter(n)?.takeIf { it.isNotEmpty() }
        fun qi(n: String, def: Int) = q(n)?.toIntOrNull() ?: def
        fun ql(n: String) = q(n)?.toLongOrNull()
        val json: JsonObject by lazy {
            runCatching { JsonParser.parseString(String(bytes)).asJsonObject }.getOrNull() ?: JsonObject()
        }
        fun need(perm: String) { if (!db.can(me, perm)) throw Fail("无权限执行此操作") }
        /** Multipart parts by name (filename, content type, bytes); text parts have an empty filename. */
        val parts: Map<String, List<StoredFile>> by lazy { multipart() }
        fun text(n: String) = parts[n]?.firstOrNull()?.let { String(it.bytes) }?.takeIf { it.isNotBlank() }
        fun files(n: String): List<StoredFile> = parts[n].orEmpty()

        private fun multipart(): Map<String, List<StoredFile>> {
            val out = mutableMapOf<String, MutableList<StoredFile>>()
            val boundary = rr.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary") ?: return out
            runCatching {
                MultipartReader(Buffer().write(bytes), boundary).use { r ->
                    while (true) {
                        val p = r.nextPart() ?: break
                        val cd = p.headers["Content-Disposition"] ?: continue
                        val name = Regex("name=\"([^\"]*)\"").find(cd)?.groupValues?.get(1) ?: continue
                        val fn = Regex("filename=\"([^\"]*)\"").find(cd)?.groupValues?.get(1)
                        out.getOrPut(name) { mutableListOf() } +=
                            StoredFile(fn ?: "", p.headers["Content-Type"] ?: "application/octet-stream", p.body.readByteArray())
                    }
                }
            }
            return out
        }
    }

    private fun json(code: Int, body: Any?) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private fun envelope(success: Boolean, message: String, data: Any?) = json(200, ApiResponse(success, message, data))

    private fun bytes(f: StoredFile?, type: String? = null) = if (f == null) json(404, ApiResponse(false, "文件不存在", null))
        else MockResponse().setHeader("Content-Type", type ?: f.contentType).setBody(Buffer().write(f.bytes))

    private class Raw(val r: MockResponse)

    private fun handle(rr: RecordedRequest): MockResponse = try {
        val url = rr.requestUrl!!
        val bearer = rr.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
        synchronized(db) {
            if (url.encodedPath == "/ws") return ws(url.queryParameter("token"))
            if (failAll) return envelope(false, "服务暂不可用", null)
            val user = db.user(db.tokens[bearer])
            val path = url.encodedPath
            val route = routes.firstOrNull { it.method == rr.method && it.rx.matches(path) }
                ?: return json(404, ApiResponse(false, "接口不存在: ${rr.method} $path", null))
            if (route.auth && user == null) return json(401, ApiResponse(false, "未登录或登录已过期", null))
            val c = Call(rr, user, rr.body.readByteArray())
            val groups = route.rx.matchEntire(path)!!.groupValues.drop(1).map { java.net.URLDecoder.decode(it, "UTF-8") }
            when (val data = route.h.invoke(c, groups)) {
                is Raw -> data.r
                else -> envelope(true, "操作成功", data)
            }
        }
    } catch (f: Fail) {
        envelope(false, f.message ?: "操作失败", null)
    } catch (e: Exception) {
        e.printStackTrace()
        json(500, ApiResponse(false, "服务器错误: ${e.message}", null))
    }

    private fun <T> page(all: List<T>, c: Call, defSize: Int = 20): PageResponse<T> {
        val size = c.qi("size", defSize).coerceAtLeast(1); val n = c.qi("page", 0).coerceAtLeast(0)
        val content = all.drop(n * size).take(size)
        val pages = (all.size + size - 1) / size
        return PageResponse(content, all.size.toLong(), pages, size, n, n == 0, n >= pages - 1, content.isEmpty())
    }

    /** Bare-list paging: only when the call sends page/size. */
    private fun <T> slice(all: List<T>, c: Call): List<T> =
        if (c.q("page") == null && c.q("size") == null) all else page(all, c).content

    private fun incidentsFor(c: Call, base: List<Incident>) = slice(base
        .filter { i -> c.q("status")?.let { it == i.status } ?: true }
        .filter { i -> c.ql("projectId")?.let { it == i.projectId } ?: true }
        .sortedByDescending { it.id }, c)

    private fun mapPoint(i: Incident): IncidentMapPoint? {
        val p = i.startPos
        if (p?.lat != null && p.lon != null) return IncidentMapPoint(i.id, i.name, i.severity, i.status, p.lon, p.lat, p.stake, false)
        val pp = db.project(i.projectId)?.startPos ?: return null
        return IncidentMapPoint(i.id, i.name, i.severity, i.status, pp.lng, pp.lat, p?.stake ?: pp.stake, true)
    }

    private fun JsonObject.str(vararg k: String): String? = k.firstNotNullOfOrNull { get(it)?.takeIf { e -> e.isJsonPrimitive }?.asString }
    private fun JsonObject.num(vararg k: String): Double? = k.firstNotNullOfOrNull { runCatching { get(it)?.takeIf { e -> e.isJsonPrimitive }?.asDouble }.getOrNull() }
    private fun JsonObject.bool(vararg k: String): Boolean? = k.firstNotNullOfOrNull { get(it)?.takeIf { e -> e.isJsonPrimitive }?.asBoolean }
    private fun JsonObject.arr(vararg k: String) = k.firstNotNullOfOrNull { get(it)?.takeIf { e -> e.isJsonArray }?.asJsonArray }
    private fun JsonElement.plain(): Any? = gson.fromJson(this, Any::class.java)

    init {
        // ── auth ──
        on("POST", "/api/auth/login", auth = false) { db.login(json.str("username") ?: "", json.str("password") ?: "") }
        on("POST", "/api/auth/logout") {
            val t = rr.getHeader("Authorization")!!.removePrefix("Bearer ").trim()
            db.tokens.remove(t); null
        }

        // ── update ──
        on("GET", "/api/app-versions/latest") {
            val v = db.latestVersion(q("platform") ?: "android") ?: throw Fail("暂无版本")
            v.copy(downloadUrl = "$baseUrl/api/app-versions/${v.id}/download")
        }
        on("GET", "/api/app-versions/{n}/download") { (id) ->
            val apk = db.apks[id.toLong()] ?: throw Fail("安装包不存在")
            Raw(MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                .setHeader("Content-Disposition", "attachment; filename=\"dtbm-$id.apk\"").setBody(Buffer().write(apk)))
        }

        // ── incidents: lists ──
        on("GET", "/api/incidents") { incidentsFor(this, db.incidents) }
        on("GET", "/api/incidents/for-map") { db.incidents.sortedByDescending { it.id }.mapNotNull { mapPoint(it) } }
        on("GET", "/api/incidents/pending") { incidentsFor(this, db.incidents.filter { it.status == "待处理" }) }
        on("GET", "/api/incidents/ongoing") { incidentsFor(this, db.incidents.filter { it.status == "处理中" }) }
        on("GET", "/api/incidents/assigned") { incidentsFor(this, db.incidents.filter { it.assigneeId == me.id }) }
        on("GET", "/api/incidents/my") { incidentsFor(this, db.incidents.filter { it.promulgatorId == me.id }) }
        on("GET", "/api/incidents/project/{n}") { (id) -> incidentsFor(this, db.incidents.filter { it.projectId == id.toLong() }) }
        on("GET", "/api/incidents/task/{n}") { (id) -> incidentsFor(this, db.incidents.filter { it.taskId == id.toLong() }) }
        on("GET", "/api/incidents/inspectors") {
            db.users.filter { Roles.INSPECTOR in it.roleCodes }.map { InspectorVO(it.id, it.realName, it.username) }
        }
        on("GET", "/api/incidents/{n}") { (id) -> db.incident(id.toLong()) }

        // ── incidents: changes ──
        on("POST", "/api/incidents") {
            need("incident:write")
            val pos = text("startPos")?.let { runCatching { gson.fromJson(it, IncidentPosition::class.java) }.getOrNull() }
            db.createIncident(me, text("name") ?: "", text("projectId")?.toLongOrNull(), text("severity"), text("status"),
                text("memo"), pos, files("photo"), files("audioFile").firstOrNull(), files("videoFile").firstOrNull())
        }
        on("PUT", "/api/incidents/{n}") { (id) ->
            need("incident:write"); @Suppress("UNCHECKED_CAST") db.update(id.toLong(), json.plain() as Map<String, Any?>, me)
        }
        on("DELETE", "/api/incidents/{n}") { (id) -> need("incident:write"); db.delete(id.toLong()); null }
        on("PATCH", "/api/incidents/{n}/assign") { (id) ->
            need("incident:assign"); db.assign(id.toLong(), json.num("assigneeId")?.toLong(), me)
        }
        on("PATCH", "/api/incidents/{n}/status") { (id) ->
            need("incident:write"); db.changeStatus(id.toLong(), json.str("status"), json.str("note"), me)
        }
        on("PATCH", "/api/incidents/{n}/close") { (id) -> need("incident:write"); db.close(id.toLong(), json.str("note"), me) }
        on("PATCH", "/api/incidents/{n}/reopen") { (id) -> need("incident:write"); db.reopen(id.toLong(), json.str("note"), me) }
        on("GET", "/api/incidents/{n}/process-logs") { (id) ->
            db.incident(id.toLong()); db.processLogs.filter { it.incidentId == id.toLong() }.sortedBy { it.id }
        }
        on("POST", "/api/incidents/{n}/process-logs") { (id) -> need("incident:write"); db.addNote(id.toLong(), json.str("note"), me) }
        on("GET", "/api/incidents/{n}/suggestions") { (id) -> db.incident(id.toLong()); db.suggestions.filter { it.incidentId == id.toLong() } }
        on("POST", "/api/incidents/{n}/suggestions") { (id) ->
            need("incident:write"); db.addSuggestion(id.toLong(), json.str("content", "suggestion", "text"), me)
        }
        on("DELETE", "/api/incidents/{n}/suggestions/{n}") { (id, sid) ->
            need("incident:write"); db.deleteSuggestion(id.toLong(), sid.toLong(), me); null
        }
        on("GET", "/api/incidents/{n}/handling-records") { (id) ->
            db.incident(id.toLong()); db.handlingRecords.filter { it.incidentId == id.toLong() }.sortedByDescending { it.id }
        }
        on("POST", "/api/incidents/{n}/handling-records") { (id) ->
            need("incident:write")
            db.addHandlingRecord(id.toLong(), text("content"), files("photo"), files("audioFile").firstOrNull(), me)
        }

        // ── incident files (URLs built in ApiConstants) ──
        on("GET", "/api/incidents/{n}/photo-item/{n}") { (id, i) ->
            Raw(bytes(db.incident(id.toLong()).photoItems?.getOrNull(i.toInt())?.file?.let { db.files[it] }))
        }
        on("GET", "/api/incidents/{n}/report-photo/{n}") { (id, i) ->
            Raw(bytes(db.incident(id.toLong()).photoList?.getOrNull(i.toInt())?.let { db.files[it] }))
        }
        on("GET", "/api/incidents/{n}/attachment/{s}") { (id, type) ->
            val inc = db.incident(id.toLong())
            Raw(bytes((if (type == "video") inc.videoFile else inc.audioFile)?.let { db.files[it] }))
        }
        on("GET", "/api/incidents/{n}/handling-records/{n}/photo/{n}") { (id, rid, i) ->
            Raw(bytes(db.record(id.toLong(), rid.toLong())?.photos?.getOrNull(i.toInt())?.let { db.files[it] }))
        }
        on("GET", "/api/incidents/{n}/handling-records/{n}/audio") { (id, rid) ->
            Raw(bytes(db.record(id.toLong(), rid.toLong())?.audioFile?.let { db.files[it] }))
        }

        // ── projects, tasks, users ──
        on("GET", "/api/projects") {
            val kw = q("keyword")
            page(db.projects.filter { kw == null || it.name.contains(kw) }.sortedBy { it.id }, this)
        }
        on("GET", "/api/projects/{n}") { (id) -> db.project(id.toLong()) ?: throw Fail("项目不存在") }
        on("GET", "/api/tasks") {
            slice(db.tasks.filter { t -> ql("projectId")?.let { it == t.projectId } ?: true }
                .filter { t -> q("status")?.let { it == t.status } ?: true }.sortedBy { it.id }, this)
        }
        on("GET", "/api/tasks/{n}") { (id) -> db.task(id.toLong()) ?: throw Fail("任务不存在") }
        on("GET", "/api/users") {
            val kw = q("keyword")
            page(db.users.filter { u -> kw == null || listOf(u.username, u.realName, u.department, u.phone).any { it?.contains(kw) == true } }
                .map { PersonUser(it.id, it.username, it.realName, it.phone, it.email, it.department, true, it.trustLevel, it.roles) }, this, 50)
        }

        // ── devices ──
        on("GET", "/api/devices") { slice(db.devices, this) }
        on("GET", "/api/vehicles") { db.vehicles }
        on("GET", "/api/vehicle/status") { db.liveStatus }
        on("GET", "/api/vehicle/track/{s}") { (no) -> db.tracks.filter { it.vehicleId == no }.sortedBy { it.trackTime } }
        on("GET", "/api/ground-penetrating-radar") { db.gprs }
        on("GET", "/api/transient-electromagnetic") { db.tems }

        // ── chat, calls, kb ──
        on("GET", "/api/chat/contacts") {
            db.users.filter { it.id != me.id }.map { ChatContact(it.id, it.realName ?: it.username, it.department) }
        }
        on("GET", "/api/chat/group/history") { db.chat.filter { it.targetUserId == null }.sortedBy { it.id }.takeLast(qi("limit", 50)) }
        on("GET", "/api/chat/direct/{n}/history") { (uid) ->
            val o = uid.toLong()
            db.chat.filter { (it.senderId == me.id && it.targetUserId == o) || (it.senderId == o && it.targetUserId == me.id) }.sortedBy { it.id }
        }
        on("GET", "/api/call-responses") {
            db.calls.filter { c -> if (q("myPending") == "1") c.recipientId == me.id && c.status == "pending" else true }
                .filter { c -> ql("incidentId")?.let { it == c.incidentId } ?: true }.sortedByDescending { it.id }
        }
        on("GET", "/api/call-responses/{n}") { (id) -> db.calls.firstOrNull { it.id == id.toLong() } ?: throw Fail("确认不存在") }
        on("POST", "/api/call-responses/{n}/respond") { (id) -> db.respondCall(id.toLong(), json.str("note"), me) }
        on("GET", "/api/kb-docs/by-code") { db.kbDocs.firstOrNull { it.code == q("code") } ?: throw Fail("未找到该编码对应的文档") }
        on("GET", "/kb/view/{n}", auth = false) { (id) ->
            val d = db.kbDocs.firstOrNull { it.id == id.toLong() }
            Raw(MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setResponseCode(if (d == null) 404 else 200)
                .setBody("<html><body><h1>${d?.name ?: "未找到"}</h1><p>${d?.code ?: ""}</p></body></html>"))
        }

        // ── eval ──
        on("GET", "/api/eval/runs") { db.evalRuns.filter { it.projectId == ql("projectId") } }
        on("GET", "/api/eval/segments") { db.evalSegments.filter { it.projectId == ql("projectId") } }
        on("GET", "/api/eval/units") { db.evalUnits.filter { it.runId == ql("runId") } }
        on("GET", "/api/eval/dict") { db.evalDict.filter { it.version == (q("version") ?: "DICT_1_0") } }
        on("GET", "/api/eval/water-levels") { db.evalWaterLevels.filter { it.runId == ql("runId") } }
        on("GET", "/api/eval/events") { db.evalEvents.filter { it.projectId == ql("projectId") } }
        on("GET", "/api/eval/instruments") { db.evalInstruments.filter { it.segmentId == ql("segmentId") } }
        on("GET", "/api/eval/observations") { db.evalObservations.filter { it.unitId == ql("unitId") } }
        on("GET", "/api/eval/readings") { db.evalReadings.filter { it.instrumentId == ql("instrumentId") } }
        on("GET", "/api/eval/photos/{*}") { (p) -> Raw(bytes(db.files[p])) }
        on("POST", "/api/eval/photos") {
            need("eval:write")
            val f = files("photo").firstOrNull() ?: throw Fail("缺少照片")
            mapOf("path" to "/" + db.store("eval/${db.nextId()}.${StubDb.ext(f.name, "jpg")}", f))
        }
        on("POST", "/api/eval/observations") {
            need("eval:write")
            val o = json
            val unit = db.evalUnits.firstOrNull { it.id == o.num("unitId")?.toLong() } ?: throw Fail("评定单元不存在")
            val code = o.str("indicatorCode") ?: throw Fail("缺少指标")
            if (db.evalDict.none { it.indicatorCode == code }) throw Fail("指标不存在：$code")
            val obsCode = o.str("observationCode", "observationId") ?: java.util.UUID.randomUUID().toString()
            val old = db.evalObservations.firstOrNull { it.observationCode == obsCode }
            val obs = EvalObservation(old?.id ?: db.nextId(), obsCode, unit.runId, unit.id, code, o.num("stationM"),
                o.str("readAt", "collectedAt") ?: StubDb.now(), "VALID", "DRAFT", o.str("fieldPreliminaryGrade"), null, null,
                o.str("naReason"), o.str("remark"), db.photoRefs(o.arr("photoRefs", "photos")?.plain()), me.id,
                old?.createdAt ?: StubDb.now(), StubDb.now(), o.arr("components", "componentValues")?.map { e ->
                    val c = e.asJsonObject
                    EvalComponentValue(c.str("key").orEmpty(), c.num("num", "value"), c.str("enumVal", "enumValue"), c.bool("bool", "boolValue"))
                }.orEmpty())
            if (old != null) db.evalObservations[db.evalObservations.indexOf(old)] = obs else db.evalObservations += obs
            obs
        }
        on("POST", "/api/eval/water-levels") {
            need("eval:write")
            val run = db.evalRuns.firstOrNull { it.id == json.num("runId")?.toLong() } ?: throw Fail("评定批次不存在")
            val kind = json.str("kind") ?: throw Fail("缺少水位类型")
            val forecast = json.num("leadTimeH") != null
            EvalWaterLevel(db.nextId(), run.id, run.segmentId, kind, json.num("valueM") ?: throw Fail("缺少水位值"),
                if (forecast) null else StubDb.now(), if (forecast) StubDb.now() else null, json.num("leadTimeH"),
                json.num("riverWaterTempC"), "DRAFT", me.id, StubDb.now(), StubDb.now()).also { db.evalWaterLevels += it }
        }
        on("POST", "/api/eval/events") {
            need("eval:write")
            val pid = json.num("projectId")?.toLong()?.takeIf { db.project(it) != null } ?: throw Fail("项目不存在")
            EvalEvent(db.nextId(), pid, null, json.str("eventType") ?: throw Fail("缺少险情类型"), null, json.bool("isMajor") ?: false,
                json.str("handledState", "status") ?: "UNHANDLED", null, json.num("stakeStartM", "stakeStart"),
                json.num("stakeEndM", "stakeEnd"), json.str("occurredAt") ?: throw Fail("缺少发生时间"),
                json.str("source", "sourceType"), "DRAFT", me.id, StubDb.now(), StubDb.now()).also { db.evalEvents += it }
        }
        on("POST", "/api/eval/readings") {
            need("eval:write")
            val inst = db.evalInstruments.firstOrNull { it.id == json.num("instrumentId")?.toLong() } ?: throw Fail("测点不存在")
            EvalReading(db.nextId(), inst.id, json.str("indicatorCode"), json.num("valueM") ?: throw Fail("缺少读数"),
                json.str("readAt") ?: throw Fail("缺少读数时间"), "DRAFT", me.id, StubDb.now(), StubDb.now()).also { db.evalReadings += it }
        }
    }

    // ───────────────────────── WebSocket ─────────────────────────

    private fun ws(token: String?): MockResponse {
        val uid = db.tokens[token] ?: return json(401, ApiResponse(false, "未登录或登录已过期", null))
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) { sessions += uid to webSocket }
            override fun onMessage(webSocket: WebSocket, text: String) {
                val o = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull() ?: return
                if (o.str("type") != "CHAT_MESSAGE") return
                synchronized(db) { db.user(uid)?.let { db.sendChat(it, o.str("content") ?: "", o.str("target") ?: "all") } }
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { drop(webSocket); webSocket.close(1000, null) }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = drop(webSocket)
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: okhttp3.Response?) = drop(webSocket)
            private fun drop(w: WebSocket) { sessions.removeAll { it.second === w } }
        })
    }
}
