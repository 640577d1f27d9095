/*
 * Singleton that wraps the push SDK. init starts and resumes the SDK, and enableIncidentStaff and
 * disableIncidentStaff add or remove the incident_staff tag. setCallAlias binds the device to "u"
 * plus the user ID or clears the alias. A StateFlow carries the incident ID from a tapped
 * notification until consumePending resets it. Every SDK call is inside a try/catch on Throwable,
 * so a failure is only logged.
 */
package com.jalvibex.dtbm.push

import android.content.Context
import android.util.Log
import cn.jpush.android.api.JPushInterface
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 极光推送管理器（全局单例）
 *
 * 职责：
 *  1. 初始化 JPush SDK
 *  2. 设置/清除 TAG 和 ALIAS
 *  3. 维护通知点击后的待跳转事件 ID
 */
object JPushManager {

    /** 极光标签：事件工作人员 */
    const val TAG_INCIDENT_STAFF = "incident_staff"

    private const val TAG = "JPushManager"

    /** 待跳转事件 ID，由推送点击通道写入，事件接收方消费 */
    private val _pendingIncidentId = MutableStateFlow<Long?>(null)
    val pendingIncidentId: StateFlow<Long?> = _pendingIncidentId

    /**
     * Starts at 1, and each tag or alias request takes the next number, so every asynchronous
     * request carries a distinct sequence; getAndIncrement keeps this true across threads.
     */
    private val sequence = AtomicInteger(1)

    /**
     * 初始化 SDK，调试模式始终关闭
     */
    fun init(context: Context, debug: Boolean) {
        try {
            JPushInterface.setDebugMode(false)
            // applicationContext is passed so that no Activity context is handed to the SDK.
            JPushInterface.init(context.applicationContext)
            JPushInterface.resumePush(context.applicationContext)
            Log.i(TAG, "JPush 初始化 rid=${JPushInterface.getRegistrationID(context.applicationContext)}")
        } catch (e: Throwable) {
            Log.w(TAG, "JPush 初始化失败: ${e.message}")
        }
    }

    /**
     * 恢复推送并打上 TAG_INCIDENT_STAFF
     */
    fun enableIncidentStaff(context: Context) {
        try {
            JPushInterface.resumePush(context.applicationContext)
            JPushInterface.setTags(context.applicationContext, sequence.getAndIncrement(), setOf(TAG_INCIDENT_STAFF))
            Log.i(TAG, "已请求打 tag=$TAG_INCIDENT_STAFF")
        } catch (e: Throwable) {
            Log.w(TAG, "打 tag 失败: ${e.message}")
        }
    }

    /**
     * 根据用户 ID 设置推送别名，userId 为 null 时清除别名
     */
    fun setCallAlias(context: Context, userId: Long?) {
        try {
            if (userId != null) {
                // For example, userId 42 becomes the alias "u42".
                JPushInterface.setAlias(context.applicationContext, sequence.getAndIncrement(), "u$userId")
                Log.i(TAG, "已请求设置 alias=u$userId")
            } else {
                // A null alias clears it.
                JPushInterface.setAlias(context.applicationContext, sequence.getAndIncrement(), null)
                Log.i(TAG, "已请求清除 alias")
            }
        } catch (e: Throwable) {
            Log.w(TAG, "设置 alias 失败: ${e.message}")
        }
    }

    /**
     * 清除 TAG（alias 由 setCallAlias 管理，登出时清除）
     */
    fun disableIncidentStaff(context: Context) {
        try {
            JPushInterface.deleteTags(context.applicationContext, sequence.getAndIncrement(), setOf(TAG_INCIDENT_STAFF))
            Log.i(TAG, "已请求清 tag=$TAG_INCIDENT_STAFF")
        } catch (e: Throwable) {
            Log.w(TAG, "清 tag 失败: ${e.message}")
        }
    }

    /**
     * 通知点击时写入 pendingIncidentId
     */
    fun requestOpenIncident(incidentId: Long) {
        // StateFlow keeps only the latest value, so a second tap before consumption replaces the
        // first ID, and re-setting an equal ID does not notify collectors again.
        _pendingIncidentId.value = incidentId
    }

    /** 清除待跳事件 */
    fun consumePending() {
        // Resetting to null lets the same incident ID be delivered again on a later tap, since
        // StateFlow drops values equal to the current one.
        _pendingIncidentId.value = null
    }
}
