/*
 * Runs a foreground service that keeps a chat WebSocket connected and turns incident events from a
 * shared event bus into stored messages and, in some cases, system notifications. onStartCommand
 * first puts the service in the foreground with a low-priority ongoing notification. It then
 * passes any token extra to ChatWsClient.connect and launches one collector coroutine. For each
 * event except "app-update", the collector builds a title and body, saves them to
 * MessageHistoryStore, and shows a notification only for the four incident types, only when the
 * store reports the message as added, and only when the current user did not cause the event.
 */
package com.jalvibex.dtbm.network

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.jalvibex.dtbm.DtbmApplication
import com.jalvibex.dtbm.MainActivity
import com.jalvibex.dtbm.model.AppMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class WsForegroundService : Service() {

    /**
     * Holds the single collector; null means none is running, so repeated start commands reuse it
     * instead of launching duplicates.
     */
    private var collectJob: Job? = null
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; Main.immediate runs the
     * collection on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Done first on every start command, because a service started through
        // startForegroundService must promptly enter the foreground.
        startForeground(FG_NOTIF_ID, buildOngoingNotification())
        // A start without a token extra, such as a sticky restart with a null intent, skips
        // reconnecting.
        intent?.getStringExtra(EXTRA_TOKEN)?.let { ChatWsClient.connect(it) }

        if (collectJob == null) {
            collectJob = scope.launch {
                IncidentEventBus.events.collect { event ->
                    if (event.type == "app-update") return@collect
                    // 仅"非操作自己"的数据使用通知入口
                    val auth = DtbmApplication.getInstance().authManager
                    val me = auth.getUserId()
                    // operatorId takes precedence over promulgatorId. For example, with me "7",
                    // operatorId null and promulgatorId "7", isOwn is true; a null user id never
                    // counts as own.
                    val relatedUser = event.operatorId ?: event.promulgatorId
                    val isOwn = me != null && relatedUser != null && relatedUser == me

                    // projectName "A" gives the prefix "A · "; a null or blank name gives "". A
                    // missing name falls back to a generic label with incidentId, or with nothing
                    // after it when that is null too.
                    val projectPrefix = event.projectName?.takeIf { it.isNotBlank() }?.let { "$it \u00B7 " } ?: ""
                    val incidentName = event.name ?: "疑似险情#${event.incidentId ?: ""}"
                    val promulSuffix = event.promulgatorName?.takeIf { it.isNotBlank() }?.let { "\u3000发布单位：$it" } ?: ""

                    val (title, body) = when (event.type) {
                        "incident-created" -> "新疑似险情：${event.severity ?: ""}" to "$projectPrefix$incidentName$promulSuffix"
                        "incident-status" -> {
                            // A null or unrecognised action maps to the generic "updated" title.
                            val actionName = when (event.action) {
                                "重新打开" -> "疑似险情重新打开"
                                "关闭" -> "疑似险情已关闭"
                                "更新" -> "疑似险情信息已更新"
                                "受理" -> "疑似险情已受理（处理中）"
                                "备注" -> "疑似险情新增备注"
                                "处理完成" -> "疑似险情处理完成"
                                "处置记录" -> "\uD83D\uDCDD 新处置记录"
                                else -> "疑似险情已更新"
                            }
                            actionName to "$projectPrefix$incidentName ${event.status ?: ""}$promulSuffix"
                        }
                        "incident-suggestion" -> "\uD83D\uDCAC 新处置建议" to "${event.note?.takeIf { it.isNotBlank() }?.let { "$it\u3000" } ?: ""}$projectPrefix$incidentName$promulSuffix"
                        "incident-decision" -> "\uD83D\uDEA9 处置决策已下达" to "$projectPrefix$incidentName$promulSuffix"
                        else -> "疑似险情消息" to "$projectPrefix$incidentName$promulSuffix"
                    }

                    // 本地消息：不管是不是自己操作的都要存
                    val added = MessageHistoryStore.add(this@WsForegroundService, AppMessage(
                        id = System.currentTimeMillis(),
                        type = event.type,
                        title = title,
                        body = body,
                        incidentId = event.incidentId,
                        at = System.currentTimeMillis(),
                    ))

                    // Events of any other type are stored above but never notified.
                    val shouldNotify = when (event.type) {
                        "incident-created", "incident-status", "incident-suggestion", "incident-decision" -> true
                        else -> false
                    }

                    // A false result from MessageHistoryStore.add suppresses the notification even
                    // for other users' events.
                    if (shouldNotify && added && !isOwn) {
                        IncidentNotifier.notifyNewIncident(this@WsForegroundService, title, body, event.incidentId)
                    }
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; that restart
        // brings a null intent and a fresh null collectJob.
        return START_STICKY
    }

    override fun onDestroy() {
        // Clearing the field lets a later onStartCommand launch a new collector.
        collectJob?.cancel()
        collectJob = null
        super.onDestroy()
    }

    private fun buildOngoingNotification(): Notification {
        val nm = getSystemService(NotificationManager::class.java)!!
        // Channels exist only from API 26; creating an existing channel again just updates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val ch = NotificationChannel(
                FG_CHANNEL_ID,
                "实时监听",
                NotificationManager.IMPORTANCE_LOW
            ).apply { description = "保持疑似险情/消息实时接收" }
            nm.createNotificationChannel(ch)
        }

        // FLAG_IMMUTABLE is required when targeting API 31 or later.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        val pi = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            flags
        )

        return NotificationCompat.Builder(this, FG_CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle("堤防安全评估及智能决策平台")
            .setContentText("疑似险情实时监听中")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .setContentIntent(pi)
            .build()
    }

    companion object {
        private const val FG_CHANNEL_ID = "ws_foreground"
        /**
         * Each startForeground call reuses this id, so repeated starts replace the one ongoing
         * notification.
         */
        private const val FG_NOTIF_ID = 1001

        private const val EXTRA_TOKEN = "token"

        fun start(context: Context, token: String) {
            val i = Intent(context, WsForegroundService::class.java)
                .putExtra(EXTRA_TOKEN, token)
            // On API 26+ this obliges the service to call startForeground soon, which
            // onStartCommand does first.
            ContextCompat.startForegroundService(context, i)
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, WsForegroundService::class.java))
        }
    }
}
