// Stand-in backend for tests and the start command (the real server can't be had here): in-memory data, seed and rules.
package com.jalvibex.dtbm.stub

import com.jalvibex.dtbm.BuildConfig
import com.jalvibex.dtbm.constants.Roles
import com.jalvibex.dtbm.model.*
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/** A business error: sent as HTTP 200 with success:false and this message. */
class Fail(msg: String) : RuntimeException(msg)

class StoredFile(val name: String, val contentType: String, val bytes: ByteArray)

/**
 * All data of the stand-in. Every method that changes an incident, a call, a chat or the versions
 * also pushes the WebSocket event the app reads for it. Access is synchronized on this object.
 */
class StubDb internal constructor(private val hub: StubBackend) {
    private val seq = AtomicLong(1000)
    fun nextId() = seq.incrementAndGet()

    val users = mutableListOf<LoginUser>()
    val passwords = mutableMapOf<String, String>()
    /** access token → user id; refresh token → user id */
    val tokens = mutableMapOf<String, Long>()
    val refreshTokens = mutableMapOf<String, Long>()
    val projects = mutableListOf<Project>()
    val tasks = mutableListOf<Task>()
    val incidents = mutableListOf<Incident>()
    val processLogs = mutableListOf<IncidentProcessLog>()
    val suggestions = mutableListOf<IncidentSuggestion>()
    val handlingRecords = mutableListOf<IncidentHandlingRecord>()
    /** uploaded and seeded files by stored name (incident photos, records, audio, eval photos) */
    val files = mutableMapOf<String, StoredFile>()
    val devices = mutableListOf<Device>()
    val vehicles = mutableListOf<Vehicle>()
    val liveStatus = mutableListOf<VehicleLiveStatus>()
    val tracks = mutableListOf<VehicleTrackPoint>()
    val gprs = mutableListOf<GroundPenetratingRadar>()
    val tems = mutableListOf<TransientElectromagnetic>()
    val evalSegments = mutableListOf<EvalSegment>()
    val evalRuns = mutableListOf<EvalRun>()
    val evalUnits = mutableListOf<EvalUnit>()
    val evalDict = mutableListOf<EvalIndicatorDef>()
    val evalInstruments = mutableListOf<EvalInstrument>()
    val evalObservations = mutableListOf<EvalObservation>()
    val evalWaterLevels = mutableListOf<EvalWaterLevel>()
    val evalEvents = mutableListOf<EvalEvent>()
    val evalReadings = mutableListOf<EvalReading>()
    val chat = mutableListOf<ChatMessage>()
    val calls = mutableListOf<CallResponse>()
    val kbDocs = mutableListOf<KbDoc>()
    val versions = mutableListOf<AppVersion>()
    /** version id → APK bytes */
    val apks = mutableMapOf<Long, ByteArray>()

    // ── lookups ──
    fun user(id: Long?) = users.firstOrNull { it.id == id }
    fun userByName(name: String) = users.firstOrNull { it.username == name }
    fun incident(id: Long) = incidents.firstOrNull { it.id == id } ?: throw Fail("疑似险情不存在")
    fun project(id: Long?) = projects.firstOrNull { it.id == id }
    fun task(id: Long?) = tasks.firstOrNull { it.id == id }
    fun roleOf(u: LoginUser) = Roles.primaryOf(u.roleCodes)
    fun can(u: LoginUser, perm: String) = roleOf(u) == Roles.SUPER_ADMIN || perm in u.permissions
    fun nameOf(u: LoginUser?) = u?.realName ?: u?.username
    fun latestVersion(platform: String = "android") =
        versions.filter { it.platform == null || it.platform == platform }.maxByOrNull { it.versionCode }

    @Synchronized fun login(username: String, password: String): LoginResponse {
        val u = userByName(username)
        if (u == null || passwords[username] != password) throw Fail("用户名或密码错误")
        val access = "at-${u.id}-" + UUID.randomUUID()
        val refresh = "rt-${u.id}-" + UUID.randomUUID()
        tokens[access] = u.id; refreshTokens[refresh] = u.id
        return LoginResponse(access, refresh, 7200, u)
    }

    // ── incidents ──
    private fun put(inc: Incident): Incident {
        val i = incidents.indexOfFirst { it.id == inc.id }
        if (i >= 0) incidents[i] = inc else incidents += inc
        return inc
    }

    private fun log(inc: Incident, op: LoginUser?, action: String, from: String?, to: String?, note: String?) =
        IncidentProcessLog(nextId(), inc.id, op?.id, nameOf(op), action, from, to, note, now()).also { processLogs += it }

    /** Sends an incident event to the connected users (see StubBackend.eventsToOperator). */
    private fun event(type: String, inc: Incident, op: LoginUser?, action: String?, note: String? = null) =
        hub.broadcast(mapOf("type" to type, "incidentId" to inc.id, "name" to inc.name, "status" to inc.status,
            "severity" to inc.severity, "projectName" to inc.projectName, "taskName" to inc.taskName,
            "operatorId" to op?.id, "operatorName" to nameOf(op), "promulgatorName" to inc.promulgatorName,
            "action" to action, "note" to note), except = op?.id)

    private fun writable(inc: Incident) { if (inc.status == "已关闭") throw Fail("疑似险情已关闭，请先重新打开") }

    @Synchronized fun createIncident(op: LoginUser, name: String, projectId: Long?, severity: String?, status: String?, memo: String?,
                       startPos: IncidentPosition?, photos: List<StoredFile>, audio: StoredFile?, video: StoredFile?): Incident {
        if (name.isBlank()) throw Fail("名称不能为空")
        val id = nextId()
        val photoNames = photos.mapIndexed { i, f -> store("inc${id}_$i.${ext(f.name, "jpg")}", f) }
        val p = project(projectId)
        val inc = put(Incident(id, name, p?.name, null, nameOf(op), null, null, p?.id, null, op.id, startPos, null,
            severity ?: "一般", status ?: "待处理", now(), now(), null, memo, null, null, 0, emptyMap(),
            photoNames.map { IncidentPhotoItem("photo", it, null) }, photoNames,
            audio?.let { store("inc${id}_audio.${ext(it.name, "m4a")}", it) },
            video?.let { store("inc${id}_video.${ext(it.name, "mp4")}", it) }, 0, now(), now(), null))
        log(inc, op, "上报", null, inc.status, null)
        hub.broadcast(mapOf("type" to "INCIDENT_CREATE", "data" to mapOf("id" to inc.id, "name" to inc.name,
            "severity" to inc.severity, "status" to inc.status, "projectName" to inc.projectName, "taskName" to inc.taskName,
            "promulgatorId" to op.id, "promulgatorName" to inc.promulgatorName)), except = op.id)
        return inc
    }

    @Synchronized fun assign(id: Long, assigneeId: Long?, op: LoginUser): Incident {
        val old = incident(id); writable(old)
        val a = assigneeId?.let { user(it) ?: throw Fail("巡堤员不存在") }
        val inc = put(old.copy(assigneeId = a?.id, assigneeName = nameOf(a), updatedAt = now()))
        log(inc, op, if (a == null) "取消指派" else "指派", old.status, inc.status, a?.let { "指派给 ${nameOf(it)}" })
        event("INCIDENT_STATUS_CHANGED", inc, op, "更新")
        if (a != null) createCall(inc.id, a.id, "请尽快受理疑似险情：${inc.name}", op)
        return inc
    }

    @Synchronized fun changeStatus(id: Long, status: String?, note: String?, op: LoginUser): Incident {
        val old = incident(id); writable(old)
        if (status !in listOf("待处理", "处理中", "已处理")) throw Fail("无效的状态：$status")
        val action = when (status) { "处理中" -> "受理"; "已处理" -> "处理完成"; else -> "更新" }
        val inc = put(old.copy(status = status, updatedAt = now(), endTime = if (status == "已处理") now() else old.endTime))
        log(inc, op, action, old.status, status, note)
        event("INCIDENT_STATUS_CHANGED", inc, op, action, note)
        return inc
    }

    @Synchronized fun close(id: Long, note: String?, op: LoginUser): Incident {
        val old = incident(id)
        if (old.status == "已关闭") throw Fail("疑似险情已关闭")
        val inc = put(old.copy(status = "已关闭", endTime = now(), updatedAt = now()))
        log(inc, op, "关闭", old.status, inc.status, note)
        event("INCIDENT_STATUS_CHANGED", inc, op, "关闭", note)
        return inc
    }

    @Synchronized fun reopen(id: Long, note: String?, op: LoginUser): Incident {
        val old = incident(id)
        if (old.status != "已关闭" && old.status != "已处理") throw Fail("当前状态无需重新打开")
        val inc = put(old.copy(status = if (old.assigneeId != null) "处理中" else "待处理", endTime = null, updatedAt = now()))
        log(inc, op, "重新打开", old.status, inc.status, note)
        event("INCIDENT_STATUS_CHANGED", inc, op, "重新打开", note)
        return inc
    }

    @Synchronized fun addNote(id: Long, note: String?, op: LoginUser): IncidentProcessLog {
        val inc = incident(id)
        if (note.isNullOrBlank()) throw Fail("备注不能为空")
        val l = log(inc, op, "备注", inc.status, inc.status, note)
        put(inc.copy(updatedAt = now()))
        event("INCIDENT_STATUS_CHANGED", inc, op, "备注", note)
        return l
    }

    @Synchronized fun update(id: Long, o: Map<String, Any?>, op: LoginUser): Incident {
        val old = incident(id)
        val pid = (o["projectId"] as? Number)?.toLong() ?: old.projectId
        val inc = put(old.copy(projectId = pid, projectName = project(pid)?.name ?: old.projectName,
            severity = o["severity"] as? String ?: old.severity, status = o["status"] as? String ?: old.status,
            memo = o["memo"] as? String ?: old.memo, discoveryTime = o["discoveryTime"] as? String ?: old.discoveryTime,
            updatedAt = now()))
        log(inc, op, "更新", old.status, inc.status, null)
        event("INCIDENT_STATUS_CHANGED", inc, op, "更新")
        return inc
    }

    @Synchronized fun delete(id: Long) { val inc = incident(id); incidents.remove(inc); processLogs.removeAll { it.incidentId == id } }

    @Synchronized fun addSuggestion(id: Long, content: String?, op: LoginUser): IncidentSuggestion {
        val old = incident(id); writable(old)
        if (content.isNullOrBlank()) throw Fail("建议内容不能为空")
        val s = IncidentSuggestion(nextId(), id, op.id, nameOf(op), roleOf(op), content.trim(), now())
        suggestions += s
        val inc = put(old.copy(suggestionCount = suggestions.count { it.incidentId == id }, updatedAt = now()))
        log(inc, op, "处置建议", inc.status, inc.status, s.content)
        event("INCIDENT_SUGGESTION", inc, op, "处置建议", s.content)
        return s
    }

    @Synchronized fun deleteSuggestion(id: Long, sid: Long, op: LoginUser) {
        val old = incident(id)
        val s = suggestions.firstOrNull { it.id == sid && it.incidentId == id } ?: throw Fail("建议不存在")
        if (s.authorId != op.id && roleOf(op) != Roles.SUPER_ADMIN && roleOf(op) != Roles.PROJECT_ADMIN) throw Fail("只能删除自己的建议")
        suggestions.remove(s)
        val inc = put(old.copy(suggestionCount = suggestions.count { it.incidentId == id }, updatedAt = now()))
        log(inc, op, "删除建议", inc.status, inc.status, s.content)
        event("INCIDENT_SUGGESTION", inc, op, "删除建议", s.content)
    }

    @Synchronized fun addHandlingRecord(id: Long, content: String?, photos: List<StoredFile>, audio: StoredFile?, op: LoginUser): IncidentHandlingRecord {
        val old = incident(id); writable(old)
        if (content.isNullOrBlank() && photos.isEmpty() && audio == null) throw Fail("处置记录不能为空")
        val rid = nextId()
        val r = IncidentHandlingRecord(rid, id, op.id, nameOf(op), roleOf(op), content,
            photos.mapIndexed { i, f -> store("hr${rid}_$i.${ext(f.name, "jpg")}", f) },
            audio?.let { store("hr${rid}_audio.${ext(it.name, "m4a")}", it) }, now())
        handlingRecords += r
        val inc = put(old.copy(replyCount = handlingRecords.count { it.incidentId == id }, updatedAt = now()))
        log(inc, op, "处置记录", inc.status, inc.status, content)
        event("INCIDENT_STATUS_CHANGED", inc, op, "处置记录", content)
        return r
    }

    fun record(id: Long, rid: Long) = handlingRecords.firstOrNull { it.id == rid && it.incidentId == id }

    // ── calls ──
    @Synchronized fun createCall(incidentId: Long, recipientId: Long, instruction: String, op: LoginUser? = null): CallResponse {
        val c = CallResponse(nextId(), incidentId, "指派", instruction, recipientId, 1, "pending", plus(120),
            null, null, null, nameOf(user(recipientId)), now())
        calls += c
        callEvent(c, op)
        return c
    }

    @Synchronized fun respondCall(id: Long, note: String?, op: LoginUser): CallResponse {
        val old = calls.firstOrNull { it.id == id } ?: throw Fail("确认不存在")
        if (old.recipientId != op.id) throw Fail("只能响应发给自己的确认")
        if (old.status != "pending") throw Fail("该确认已响应")
        val c = old.copy(status = "responded", respondedAt = now(), note = note)
        calls[calls.indexOf(old)] = c
        callEvent(c, op)
        return c
    }

    private fun callEvent(c: CallResponse, op: LoginUser?) {
        val inc = incidents.firstOrNull { it.id == c.incidentId }
        hub.broadcast(mapOf("type" to "CALL_EVENT", "callId" to c.id, "incidentId" to c.incidentId, "name" to inc?.name,
            "severity" to inc?.severity, "county" to null, "deadline" to c.deadline, "recipientId" to c.recipientId,
            "recipientLevel" to c.recipientLevel, "status" to c.status, "escalatedFromId" to c.escalatedFromId,
            "handlingSuggestion" to inc?.handlingSuggestion, "instruction" to c.instruction), except = null)
    }

    // ── chat ──
    /** Stores a chat message (target "all" or a user id) and fans it out to the group or the direct target. */
    @Synchronized fun sendChat(from: LoginUser, content: String, target: String): ChatMessage? {
        val to = if (target == "all") null else (target.toLongOrNull()?.let { user(it) } ?: return null).id
        if (content.isBlank()) return null
        val m = ChatMessage(nextId(), content, from.id, nameOf(from), to, now(), System.currentTimeMillis())
        chat += m
        val frame = mapOf("type" to "CHAT_MESSAGE", "id" to m.id, "content" to m.content, "senderId" to m.senderId,
            "senderName" to m.senderName, "targetUserId" to m.targetUserId, "createdAt" to m.createdAt, "timestamp" to m.timestamp)
        if (to == null) hub.send(frame) { it != from.id } else hub.send(frame) { it == to }
        return m
    }

    // ── versions ──
    /**
     * Stores a version with a generated APK (md5 computed unless given, e.g. a wrong one for tests)
     * and, if it is newer than every stored one, sends `app-update` to every connected user.
     */
    @Synchronized fun addVersion(versionCode: Int, versionName: String, forceUpdate: Boolean = false, releaseNote: String = "修复已知问题，优化体验",
                   md5: String? = null, size: Int = 300_000): AppVersion {
        val newest = latestVersion()?.versionCode ?: 0
        val id = nextId()
        val apk = ByteArray(size) { i -> if (i < 4) byteArrayOf(0x50, 0x4B, 3, 4)[i] else ((i * 31 + versionCode) xor (i shr 7)).toByte() }
        apks[id] = apk
        val v = AppVersion(id, versionCode, versionName, "android", releaseNote, forceUpdate, apk.size.toLong(),
            md5 ?: md5Hex(apk), null, now())
        versions += v
        if (versionCode > newest) hub.send(mapOf("type" to "app-update", "name" to "发现新版本 $versionName")) { true }
        return v
    }

    // ── eval ──
    fun photoRefs(v: Any?): List<String> = (v as? List<*>)?.mapNotNull { (it as? String) ?: ((it as? Map<*, *>)?.get("url") as? String) } ?: emptyList()

    // ── files ──
    fun store(name: String, f: StoredFile): String { files[name] = StoredFile(name, typeOf(name, f.contentType), f.bytes); return name }

    companion object {
        private val FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        fun now(): String = LocalDateTime.now().format(FMT)
        /** now minus/plus minutes */
        fun ago(min: Long): String = LocalDateTime.now().minusMinutes(min).format(FMT)
        fun plus(min: Long): String = LocalDateTime.now().plusMinutes(min).format(FMT)
        fun md5Hex(b: ByteArray) = MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02x".format(it) }
        fun ext(name: String?, def: String) = name?.substringAfterLast('.', "")?.lowercase()?.takeIf { it.isNotBlank() && it.length <= 5 } ?: def
        fun typeOf(name: String, fallback: String) = when (ext(name, "")) {
            "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "mp4", "mov", "3gp" -> "video/mp4"
            "m4a", "aac", "amr" -> "audio/mp4"; "pdf" -> "application/pdf"; else -> fallback
        }

        /** A solid-colour PNG, for seeded photos. */
        fun png(w: Int, h: Int, rgb: Int): ByteArray {
            val raw = ByteArrayOutputStream()
            repeat(h) { raw.write(0); repeat(w) { raw.write(rgb shr 16 and 255); raw.write(rgb shr 8 and 255); raw.write(rgb and 255) } }
            val z = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(raw.toByteArray()) } }.toByteArray()
            val out = ByteArrayOutputStream(); val d = DataOutputStream(out)
            d.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
            fun chunk(type: String, data: ByteArray) {
                val td = type.toByteArray() + data
                d.writeInt(data.size); d.write(td); d.writeInt(CRC32().apply { update(td) }.value.toInt())
            }
            chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
            chunk("IDAT", z); chunk("IEND", ByteArray(0))
            return out.toByteArray()
        }
    }

    init { seed() }

    private fun seed() {
        fun role(c: String) = RoleInfo(c, Roles.displayName[c])
        val all = listOf("project:read", "project:write", "task:read", "task:write", "incident:read", "incident:write",
            "incident:assign", "device:read", "device:write", "user:read", "user:write", "eval:read", "eval:write", "chat:use")
        users += LoginUser(1, "admin", "张管理", "信息中心", "13800000001", "admin@dtbm.local", "HIGH",
            listOf(role(Roles.SUPER_ADMIN)), all, "岳麓区", ago(60L * 24 * 400))
        users += LoginUser(2, "manager", "李经理", "堤防管理处", "13800000002", "manager@dtbm.local", "HIGH",
            listOf(role(Roles.PROJECT_ADMIN)), listOf("project:read", "project:write", "task:read", "task:write", "incident:read",
                "incident:write", "incident:assign", "device:read", "device:write", "user:read", "eval:read", "eval:write", "chat:use"),
            "岳麓区", ago(60L * 24 * 300))
        users += LoginUser(3, "inspector", "王巡查", "巡堤一队", "13800000003", null, "NORMAL",
            listOf(role(Roles.INSPECTOR)), listOf("project:read", "task:read", "incident:read", "incident:write", "eval:read",
                "eval:write", "chat:use"), "望城区", ago(60L * 24 * 200))
        users += LoginUser(4, "viewer", "赵只读", "监督科", "13800000004", null, "LOW",
            listOf(role(Roles.VIEWER)), listOf("project:read", "task:read", "incident:read", "device:read", "eval:read", "chat:use"),
            "天心区", ago(60L * 24 * 100))
        passwords += mapOf("admin" to "admin123", "manager" to "manager123", "inspector" to "inspector123", "viewer" to "viewer123")

        projects += Project(1, "湘江大堤岳麓段加固工程", "李经理", 2, "李经理", ago(60L * 24 * 90), null,
            PositionInfo("K0+000", 0.0, 28.2050, 112.9400, 35.2), PositionInfo("K5+200", 0.0, 28.2460, 112.9520, 35.0),
            "堤身加固与防渗处理", ago(60L * 24 * 90), ago(60L * 24 * 3))
        projects += Project(2, "浏阳河堤防巡查项目", "李经理", 2, "李经理", ago(60L * 24 * 60), null,
            PositionInfo("K0+000", 0.0, 28.1900, 113.0300, 33.0), PositionInfo("K8+000", 0.0, 28.2300, 113.0900, 33.5),
            "汛期日常巡查", ago(60L * 24 * 60), ago(60L * 24 * 5))
        projects += Project(3, "洞庭湖南堤健康评估", "张管理", 1, "张管理", ago(60L * 24 * 30), null,
            PositionInfo("K0+000", 0.0, 29.3600, 112.9800, 36.0), PositionInfo("K2+000", 0.0, 29.3750, 112.9950, 36.1),
            "堤防安全等级评价试点", ago(60L * 24 * 30), ago(60L * 24))

        fun addTask(id: Long, name: String, type: String, status: String, pri: String, prog: Int, pid: Long, stake: String, lat: Double, lon: Double) {
            tasks += Task(id, name, null, null, type, status, pri, prog, pid, project(pid)?.name, null, null, 3, "王巡查", "王巡查",
                TaskPositionInfo(stake, 0.0, lat, lon, lon, lon, lat, null, "$stake 附近"), null, ago(60L * 24 * (8 - id)), null,
                "按计划执行", null, "$name（${project(pid)?.name}）", null, null, "人工巡检", null, null, null, null, null, null,
                ago(60L * 24 * (8 - id)), ago(60L * (8 - id)))
        }
        addTask(1, "岳麓段汛前巡检", "设备巡检", "in-progress", "high", 60, 1, "K1+200", 28.2150, 112.9430)
        addTask(2, "岳麓段渗漏复核", "预警核查", "pending", "medium", 0, 1, "K3+400", 28.2300, 112.9480)
        addTask(3, "浏阳河左岸日常巡查", "设备巡检", "completed", "low", 100, 2, "K2+000", 28.2000, 113.0450)
        addTask(4, "浏阳河右岸隐患处置", "隐患处置", "in-progress", "high", 30, 2, "K5+600", 28.2150, 113.0700)
        addTask(5, "南堤评估外业调查", "预警核查", "pending", "medium", 10, 3, "K0+800", 29.3660, 112.9860)

        val photo = StoredFile("p.png", "image/png", png(64, 48, 0x1890FF))
        fun inc(id: Long, name: String, pid: Long?, tid: Long?, promulgator: Long, assignee: Long?, sev: String, status: String,
                minutesAgo: Long, stake: String, lat: Double, lon: Double, memo: String?, hs: String? = null, kb: String? = null,
                photos: Int = 1) {
            val names = (0 until photos).map { store("inc${id}_$it.png", photo) }
            put(Incident(id, name, project(pid)?.name, task(tid)?.name, nameOf(user(promulgator)), assignee, nameOf(user(assignee)),
                pid, tid, promulgator, IncidentPosition(stake, 1.5, lat, lon), null, sev, status, ago(minutesAgo + 10), ago(minutesAgo),
                if (status == "已处理" || status == "已关闭") ago(minutesAgo / 2) else null, memo, hs, kb, 0,
                names.associateWith { "疑似${name}区域" }, names.map { IncidentPhotoItem("photo", it, "疑似${name}区域") }, names,
                null, null, 0, ago(minutesAgo), ago(minutesAgo / 2), null))
        }
        inc(1, "K1+200 背水坡散浸", 1, 1, 3, null, "轻微", "待处理", 30, "K1+200", 28.2152, 112.9433,
            """{"description":"背水坡坡脚出现散浸，面积约 2 平方米"}""", photos = 2)
        inc(2, "浏阳河右岸管涌", 2, 4, 3, null, "严重", "待处理", 60L * 26, "K5+650", 28.2158, 113.0712, "发现管涌一处，带砂")
        inc(3, "K3+400 堤脚渗漏", 1, 2, 3, 3, "一般", "处理中", 60L * 24 * 3, "K3+400", 28.2301, 112.9482,
            """{"description":"堤脚渗水清亮，流量稳定"}""", "开挖导渗沟，布设反滤层，加强观测", "KB-SEEP-01")
        inc(4, "浏阳河左岸滑坡", 2, 3, 2, 3, "特别严重", "处理中", 60L * 24 * 5, "K2+050", 28.2005, 113.0455,
            "迎水坡局部滑塌，长约 15 米", "抛石固脚，削坡减载，设立警戒", "KB-SLIDE-01")
        inc(5, "K0+900 堤顶裂缝", 1, null, 3, 3, "一般", "已处理", 60L * 24 * 10, "K0+900", 28.2120, 112.9415,
            "堤顶纵向裂缝，长 6 米", "灌浆封堵裂缝并持续观测", "KB-CRACK-01")
        inc(6, "南堤 K0+500 白蚁迹象", 3, 5, 3, null, "轻微", "已关闭", 60L * 24 * 14, "K0+500", 29.3640, 112.9840, "发现白蚁活动痕迹")
        inc(7, "无项目 跌窝", null, null, 1, null, "一般", "待处理", 60L * 24 * 20, "K9+300", 28.3000, 112.9600, "堤坡出现跌窝")
        inc(8, "南堤 K1+600 浪坎", 3, null, 2, 3, "严重", "已处理", 60L * 24 * 40, "K1+600", 29.3700, 112.9900, "风浪冲刷形成浪坎",
            "抛投土袋防护", null)
        for (i in incidents.toList()) {
            processLogs += IncidentProcessLog(nextId(), i.id, i.promulgatorId, i.promulgatorName, "上报", null, "待处理", null, i.promulgationTime)
            if (i.assigneeId != null) processLogs += IncidentProcessLog(nextId(), i.id, 2, "李经理", "指派", "待处理", "待处理", "指派给 王巡查", i.promulgationTime)
            if (i.status != "待处理") processLogs += IncidentProcessLog(nextId(), i.id, 3, "王巡查", "受理", "待处理", "处理中", "已到现场", i.updatedAt)
            if (i.status == "已处理" || i.status == "已关闭") processLogs += IncidentProcessLog(nextId(), i.id, 3, "王巡查", "处理完成", "处理中", "已处理", "处置完毕", i.endTime)
            if (i.status == "已关闭") processLogs += IncidentProcessLog(nextId(), i.id, 2, "李经理", "关闭", "已处理", "已关闭", "复核通过", i.endTime)
        }
        suggestions += IncidentSuggestion(1, 3, 2, "李经理", Roles.PROJECT_ADMIN, "建议先开挖导渗沟", ago(60L * 24 * 2))
        suggestions += IncidentSuggestion(2, 3, 1, "张管理", Roles.SUPER_ADMIN, "注意观测渗水是否带砂", ago(60L * 24))
        suggestions += IncidentSuggestion(3, 4, 1, "张管理", Roles.SUPER_ADMIN, "立即设立警戒区", ago(60L * 24 * 4))
        store("hr1_0.png", StoredFile("a.png", "image/png", png(80, 60, 0x52C41A)))
        store("hr1_1.mp4", StoredFile("b.mp4", "video/mp4", ByteArray(4096) { (it % 251).toByte() }))
        store("hr1_audio.m4a", StoredFile("c.m4a", "audio/mp4", ByteArray(2048) { (it % 127).toByte() }))
        handlingRecords += IncidentHandlingRecord(1, 3, 3, "王巡查", Roles.INSPECTOR,
            "已现场查看，开挖导渗沟 10 米", listOf("hr1_0.png", "hr1_1.mp4"), "hr1_audio.m4a", ago(60L * 24 * 2))
        incidents.replaceAll { i -> i.copy(suggestionCount = suggestions.count { it.incidentId == i.id },
            replyCount = handlingRecords.count { it.incidentId == i.id }) }
        kbDocs += KbDoc(1, "渗漏险情处置指南", "pdf", "KB-SEEP-01", false, "/kb/view/1")
        kbDocs += KbDoc(2, "滑坡险情抢护方法", "url", "KB-SLIDE-01", true, "/kb/view/2")
        kbDocs += KbDoc(3, "堤顶裂缝灌浆技术规程", "pdf", "KB-CRACK-01", false, "/kb/view/3")

        devices += Device(1, "岳麓段 1 号摄像头", "camera", "CAM-001", 1, project(1)?.name, "online", 112.9430, 28.2150, 35.0,
            "堤顶监控", "海康", "DS-2CD", ago(60L * 24 * 80), ago(5), ago(60L * 24 * 80), ago(5))
        devices += Device(2, "浏阳河水位计", "water_level", "WL-002", 2, project(2)?.name, "offline", 113.0450, 28.2000, 30.0,
            "右岸水位监测", "华测", "WL-100", ago(60L * 24 * 50), ago(60L * 30), ago(60L * 24 * 50), ago(60L * 30))
        vehicles += Vehicle(1, "抢险车 01", "多功能抢险车", "V1001", "k1001", "s1001", "李经理", "13800000002", 12850.5, "working",
            ago(60L * 24 * 200), ago(10))
        vehicles += Vehicle(2, "巡查车 02", "皮卡巡查车", "V1002", "k1002", "s1002", "王巡查", "13800000003", 5320.0, "idle",
            ago(60L * 24 * 150), ago(60))
        liveStatus += VehicleLiveStatus("V1001", 112.9460, 28.2200, 36.0, 90.0, ago(1), 32.5, 68.0, 45.0, 12851.2, 1800.0, 3.2,
            24.1, 80.0, 120.0, 15.0, 0.8, 60.0, ago(1), ago(1))
        liveStatus += VehicleLiveStatus("V1002", 113.0400, 28.1950, 31.0, 0.0, ago(30), 0.0, 55.0, 30.0, 5320.0, 0.0, 0.0,
            12.5, null, null, null, null, null, ago(30), ago(30))
        for (k in 0 until 6) tracks += VehicleTrackPoint(k + 1L, "V1001", ago(60L - k * 10), 112.9400 + k * 0.0012, 28.2100 + k * 0.002, 20.0 + k * 2)
        gprs += GroundPenetratingRadar(1, "地质雷达 GPR-A", "400MHz 屏蔽天线", "gk1", "gs1", "李经理", "13800000002", 320, "idle", ago(60L * 24 * 100), ago(60L * 24))
        gprs += GroundPenetratingRadar(2, "地质雷达 GPR-B", "100MHz 低频天线", "gk2", "gs2", "王巡查", "13800000003", 85, "working", ago(60L * 24 * 60), ago(60))
        tems += TransientElectromagnetic(1, "瞬变电磁仪 TEM-1", "中心回线装置", "tk1", "ts1", "李经理", "13800000002", 210, "idle", ago(60L * 24 * 90), ago(60L * 24 * 2))
        tems += TransientElectromagnetic(2, "瞬变电磁仪 TEM-2", "重叠回线装置", "tk2", "ts2", "张管理", "13800000001", 40, "maintenance", ago(60L * 24 * 30), ago(60L * 5))

        evalSegments += EvalSegment(1, 3, "DT-S01", "NORMAL", 0.0, 1500.0, 36.5, 34.2, 33.8, 34.9, 8.0, 7.5, 3.0, 2.5,
            false, true, true, true, "A", "B", "A", "A", ago(60L * 24 * 30))
        evalSegments += EvalSegment(2, 3, "DT-S02", "NORMAL", 1500.0, 2000.0, 36.2, 34.2, 33.8, 34.9, 7.0, 7.2, 3.0, 2.5,
            true, false, false, false, null, null, null, null, ago(60L * 24 * 30))
        evalRuns += EvalRun(1, 3, 1, LocalDateTime.now().minusDays(2).toLocalDate().toString(), "蓝色", "MANUAL", "DRAFT",
            mapOf("dict" to "DICT_1_0"), ago(60L * 24 * 2), ago(60L * 24))
        listOf(0.0 to 500.0, 500.0 to 1000.0, 1000.0 to 1500.0).forEachIndexed { i, (a, b) ->
            evalUnits += EvalUnit(i + 1L, 1, 1, "U%02d".format(i + 1), "NORMAL", a, b, 500.0, b - a, ago(60L * 24 * 2))
        }
        evalDict += EvalIndicatorDef(1, "DICT_1_0", "R1", "R1I01", "堤顶高程欠高", "THRESHOLD", 8.0, null, 0.1, 0.3, true, true,
            false, null, listOf(EvalComponent("crest_deficit_m", "NUM", "m", true, 1.0)), null, null, null, null, emptyList(), null)
        evalDict += EvalIndicatorDef(2, "DICT_1_0", "R2", "R2I03", "渗漏情况", "ENUM", 10.0, null, null, null, null, null,
            false, mapOf("无" to "A", "轻微" to "B", "明显" to "C"),
            listOf(EvalComponent("seepage_level", "ENUM", null, true, 1.0), EvalComponent("has_sand_boil", "BOOL", null, false, 1.0)),
            null, null, null, null, emptyList(), null)
        evalDict += EvalIndicatorDef(3, "DICT_1_0", "R3", "R3I02", "堤身裂缝", "THRESHOLD", 6.0, null, 2.0, 5.0, true, false,
            false, null, listOf(EvalComponent("crack_width_mm", "NUM", "mm", true, 1.0), EvalComponent("through_crack", "BOOL", null, false, 1.0)),
            null, null, null, null, emptyList(), null)
        evalDict += EvalIndicatorDef(4, "DICT_1_0", "R6", "R6I05", "河水温度", "DERIVED", 0.0, "water_temp", null, null, null, null,
            false, null, emptyList(), null, null, null, null, emptyList(), null)
        evalInstruments += EvalInstrument(1, 1, "P-01", "PIEZOMETER", 300.0, 33.5, ago(60L * 24 * 30))
        evalInstruments += EvalInstrument(2, 1, "P-02", "PIEZOMETER", 900.0, 33.2, ago(60L * 24 * 30))
        evalReadings += EvalReading(1, 1, "R7I05", 32.85, ago(60L * 24 * 2), "VERIFIED", 3, ago(60L * 24 * 2), ago(60L * 24 * 2))
        evalReadings += EvalReading(2, 1, "R7I05", 32.91, ago(60L * 24), "DRAFT", 3, ago(60L * 24), ago(60L * 24))
        evalObservations += EvalObservation(1, "obs-seed-1", 1, 1, "R1I01", 250.0, ago(60L * 24), "VALID", "VERIFIED", "A", "A",
            null, null, "复核通过", emptyList<Any?>(), 3, ago(60L * 24), ago(60L * 12), listOf(EvalComponentValue("crest_deficit_m", num = 0.05)))
        evalWaterLevels += EvalWaterLevel(1, 1, 1, "CURRENT", 31.85, ago(60L * 24), null, null, 18.5, "DRAFT", 3, ago(60L * 24), ago(60L * 24))
        evalEvents += EvalEvent(1, 3, null, "散浸", "一般", false, "HANDLED", ago(60L * 24 * 3), 400.0, 420.0, ago(60L * 24 * 4),
            "MANUAL", "DRAFT", 3, ago(60L * 24 * 4), ago(60L * 24 * 3))

        fun msg(id: Long, from: Long, to: Long?, text: String, min: Long) {
            val t = LocalDateTime.now().minusMinutes(min)
            chat += ChatMessage(id, text, from, nameOf(user(from)), to, t.format(FMT), t.atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli())
        }
        msg(1, 1, null, "各位注意，今晚有强降雨，请加强巡查。", 180)
        msg(2, 2, null, "收到，已安排巡堤一队值守。", 170)
        msg(3, 3, null, "岳麓段 K1+200 有散浸，已上报。", 40)
        msg(4, 1, null, "好的，请持续观测。", 35)
        msg(5, 1, 3, "K3+400 渗漏情况怎么样？", 120)
        msg(6, 3, 1, "渗水清亮，流量稳定。", 115)
        msg(7, 2, 3, "明早八点到浏阳河右岸集合。", 90)

        calls += CallResponse(1, 4, "指派", "请确认已收到滑坡险情处置指令", 3, 1, "pending", plus(60), null, null, null, "王巡查", ago(30))
        calls += CallResponse(2, 3, "升级", "渗漏险情持续，请确认到岗", 2, 2, "pending", plus(90), null, null, null, "李经理", ago(20))
        calls += CallResponse(3, 2, "指派", "请确认管涌险情处置", 1, 3, "pending", plus(45), null, null, null, "张管理", ago(10))
        calls += CallResponse(4, 5, "指派", "请确认裂缝处置", 3, 1, "responded", ago(60L * 24 * 9), ago(60L * 24 * 9 + 30), "已到场",
            null, "王巡查", ago(60L * 24 * 10))

        versions += AppVersion(1, BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, "android", "当前安装版本", false, null, null, null, ago(60L * 24 * 30))
        apks[1] = ByteArray(100_000) { (it * 7).toByte() }
        versions[0] = versions[0].copy(fileSize = apks[1]!!.size.toLong(), md5 = md5Hex(apks[1]!!))
    }
}
