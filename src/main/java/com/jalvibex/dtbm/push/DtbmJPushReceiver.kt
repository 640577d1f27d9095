/*
 * Turns push SDK callbacks into app actions. Pass-through messages become IncidentEvent objects
 * emitted on IncidentEventBus. A tapped notification stores its incident ID in JPushManager and
 * then brings MainActivity forward. The other callbacks only log. Both paths go through parseJson,
 * which returns null for blank or malformed extras, so a bad payload is dropped instead of thrown.
 */
package com.jalvibex.dtbm.push

import android.content.Context
import android.content.Intent
import android.util.Log
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.jalvibex.dtbm.MainActivity
import com.jalvibex.dtbm.model.IncidentEvent
import com.jalvibex.dtbm.network.IncidentEventBus
import org.json.JSONObject

/**
 * 极光 推送消息接收器
 *
 * 工作流：
 *  1. onMessage              → 收到「自定义消息」（透传），解析后发到 IncidentEventBus
 *  2. onNotifyMessageArrived → 通知到达状态栏
 *  3. onNotifyMessageOpened  → 用户点击通知，根据 extras 中的 incidentId 拉起 App
 *  4. onRegister             → 记录 RegistrationId
 *  5. onTagOperatorResult    → 标签操作回调
 */
class DtbmJPushReceiver : JPushMessageReceiver() {

    companion object {
        private const val TAG = "DtbmJPush"
    }

    /**
     * 注册成功 - 记录 RegistrationId
     */
    override fun onRegister(context: Context, registrationId: String?) {
        Log.i(TAG, "onRegister rid=$registrationId")
    }

    /**
     * 标签 / 别名 操作结果
     */
    override fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        Log.i(TAG, "onTagOperatorResult code=${jPushMessage.errorCode} tags=${jPushMessage.tags}")
    }

    /**
     * 通知到达状态栏
     */
    override fun onNotifyMessageArrived(context: Context, message: NotificationMessage) {
        Log.i(TAG, "通知到达 title=${message.notificationTitle}")
    }

    /**
     * 用户点击通知
     * extras 中携带 incidentId 时，记录为待跳转事件
     */
    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        // parseLong returns null when the extras are blank, are not valid JSON, lack the key, or
        // hold a value that is not positive; for example {"incidentId":0} gives null, so nothing
        // is stored but the app still opens.
        val incidentId = parseLong(message.notificationExtras, "incidentId")
        Log.i(TAG, "通知被点击 incidentId=$incidentId extras=${message.notificationExtras}")
        if (incidentId != null) {
            // This is stored before startActivity, so the pending ID is already in place when
            // MainActivity is brought forward.
            JPushManager.requestOpenIncident(incidentId)
        }
        // 唤起 MainActivity（已在栈顶则复用）
        val intent = Intent(context, MainActivity::class.java).apply {
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity,
            // and starting an activity from such a context needs that flag.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        context.startActivity(intent)
    }

    /**
     * 收到透传消息
     * extra 中的字段转换为 IncidentEvent 发到事件总线；type 为 call-response 时忽略
     */
    override fun onMessage(context: Context, customMessage: CustomMessage) {
        Log.i(TAG, "透传消息 content=${customMessage.message} extra=${customMessage.extra}")

        // With no extras or unparseable extras, no event is emitted; the message content is only
        // logged.
        val obj = parseJson(customMessage.extra) ?: return
        // A missing or blank type falls back to "incident-status".
        val eventType = obj.optString("type").ifBlank { "incident-status" }

        if (eventType == "call-response") {
            return
        }

        // optLong yields 0 for missing or non-numeric fields, and takeIf turns 0 or negatives into
        // null; optString yields "" for missing fields, which ifBlank turns into null. The
        // positional arguments must follow IncidentEvent's constructor order.
        val event = IncidentEvent(
            eventType,
            obj.optLong("incidentId").takeIf { it > 0 },
            obj.optString("name").ifBlank { null },
            obj.optString("severity").ifBlank { null },
            obj.optString("status").ifBlank { null },
            obj.optString("action").ifBlank { null },
            obj.optString("operatorName").ifBlank { null },
            obj.optLong("operatorId").takeIf { it > 0 },
            obj.optString("note").ifBlank { null },
            obj.optString("projectName").ifBlank { null },
            obj.optString("taskName").ifBlank { null },
            obj.optLong("promulgatorId").takeIf { it > 0 },
            promulgatorName = obj.optString("promulgatorName").ifBlank { null },
        )
        IncidentEventBus.emit(event)
    }

    /**
     * 把 extras JSON 字符串解析为 JSONObject，为空或解析失败时返回 null
     */
    private fun parseJson(extras: String?): JSONObject? {
        if (extras.isNullOrBlank()) return null
        // The JSONObject constructor throws on malformed text; the catch logs the message and
        // returns null.
        return try {
            JSONObject(extras)
        } catch (e: Exception) {
            Log.w(TAG, "解析透传 extras 失败: ${e.message}")
            null
        }
    }

    /**
     * 把 extras JSON 字符串里某个 long 字段取出，仅返回正数
     */
    private fun parseLong(extras: String?, key: String): Long? {
        val obj = parseJson(extras) ?: return null
        // optLong also coerces numeric strings, so "42" gives 42, while a non-numeric string gives
        // 0 and therefore null.
        return if (obj.has(key)) obj.optLong(key).takeIf { it > 0 } else null
    }
}
