/*
 * Hosts the incident screen: three sub-pages for details, handling suggestions and handling
 * records, switched by local state over one shared IncidentViewModel, plus an assignee dialog.
 * IncidentPage loads the detail for an id, collects DetailUiState and passes that state and the
 * view model down. The sub-pages only read the state and call view-model methods, so results come
 * back through the state flow. The handling page also does media work: it copies picked files into
 * the cache, records audio with MediaRecorder, plays audio with MediaPlayer, and shows images or
 * downloaded videos in full-screen dialogs. Back first returns from a sub-page to the opening mode
 * and only then leaves the screen.
 */
package com.jalvibex.dtbm.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.webkit.MimeTypeMap
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.jalvibex.dtbm.constants.ApiConstants
import com.jalvibex.dtbm.constants.IncidentStatusConst
import com.jalvibex.dtbm.constants.Roles
import com.jalvibex.dtbm.constants.UserSession
import com.jalvibex.dtbm.model.Incident
import com.jalvibex.dtbm.network.HttpClient
import com.jalvibex.dtbm.ui.components.EmptyView
import com.jalvibex.dtbm.ui.components.IncidentSeverityBadge
import com.jalvibex.dtbm.ui.components.IncidentStatusBadge
import com.jalvibex.dtbm.viewmodel.DetailUiState
import com.jalvibex.dtbm.viewmodel.IncidentViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * isVideoName compares against these extensions in lower case, and the handling page treats any
 * other name as an image. For example, "clip.MP4" yields "MP4", which lowercases to "mp4" and
 * matches. A name with no dot yields the empty default and never matches.
 */
private val videoExtensions = setOf("mp4", "mov", "3gp", "mkv", "webm", "avi")

/** 按文件扩展名判断是否为视频。 */
fun isVideoName(name: String): Boolean = name.substringAfterLast('.', "").lowercase() in videoExtensions

/** 先下载视频到缓存（带鉴权头），完成后交给 playerFile 播放；下载期间 loadingVideo 为 true。 */
fun playHandlingRecordVideo(
    scope: CoroutineScope,
    loadingVideo: MutableState<Boolean>,
    context: Context,
    recordId: Long?,
    playerFile: MutableState<File?>,
    url: String,
) {
    // The coroutine runs in the caller's scope, so it is cancelled together with that scope; the
    // loading flag is set before the switch to the IO dispatcher.
    scope.launch {
        loadingVideo.value = true
        try {
            // Only the download runs on Dispatchers.IO. Assigning the file back on the caller's
            // context is what makes IncidentHandlingPage open its video dialog.
            playerFile.value = withContext(Dispatchers.IO) { downloadVideoFile(context, recordId, url) }
        } catch (e: Exception) {
            // Any exception from the download ends in a short toast with its message, and
            // playerFile keeps its previous value.
            Toast.makeText(context, "视频加载失败：${e.message}", Toast.LENGTH_SHORT).show()
        } finally {
            // finally clears the flag after success, failure and cancellation alike, so the
            // loading indicator cannot stay stuck.
            loadingVideo.value = false
        }
    }
}

/**
 * 疑似险情页面：详情（字段 + 处理记录 + 状态操作）、处置建议、疑似险情处置。
 * 工程页调用：IncidentPage(incidentId = id, mode = IncidentPageMode.INFO, onBack = { … }, session = session)
 */
@Composable
fun IncidentPage(incidentId: Long, mode: IncidentPageMode, onBack: () -> Unit, session: UserSession = UserSession.EMPTY) {
    // viewModel() returns the instance scoped to the current owner, so all the sub-pages below
    // share it and its detail state.
    val vm: IncidentViewModel = viewModel()
    val state by vm.detailState.collectAsState()
    // Keyed on mode, so a new mode from the caller resets the local page. Otherwise pageMode
    // survives recomposition while the user moves between sub-pages.
    var pageMode by remember(mode) { mutableStateOf(mode) }
    var showAssign by remember { mutableStateOf(false) }
    // Reloads the detail each time incidentId changes.
    LaunchedEffect(incidentId) { vm.loadDetail(incidentId) }
    // 从详情进入的子页先返回详情
    val back = { if (pageMode != mode) pageMode = mode else { vm.clearDetail(); onBack() } }
    // System back runs the same logic as the header's back action.
    BackHandler { back() }
    // Ignores detail state that belongs to another id, such as a record left from a previously
    // viewed incident, so a stale record is never shown while the new one loads.
    val incident = state.incident?.takeIf { it.id == incidentId }

    Column(Modifier.fillMaxSize().background(Color(0xFFF5F6F8))) {
        ScreenBackHeader(
            when (pageMode) {
                IncidentPageMode.INFO -> "疑似险情详情"
                IncidentPageMode.SUGGESTION -> "处置建议"
                IncidentPageMode.HANDLING -> "疑似险情处置"
            },
            back,
        )
        // While an incident is shown, an error appears as a red line above the page instead of
        // replacing it, so a failed action keeps the content visible.
        if (incident != null) state.error?.let { Text(it, Modifier.padding(horizontal = 12.dp, vertical = 4.dp), color = Color(0xFFFF4D4F), fontSize = 13.sp) }
        when {
            // With no matching incident, a null error means the detail is still loading, and an
            // error means a retry view that reloads the same id.
            incident == null ->
                if (state.error == null) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Color(0xFF1890FF)) }
                else EmptyView(state.error ?: "", onRetry = { vm.loadDetail(incidentId) })
            // Assign is offered only to super admins and project admins. Opening a sub-page only
            // changes pageMode.
            pageMode == IncidentPageMode.INFO -> IncidentInfoPage(
                incident, state, vm, session.isSuperAdmin || session.role == Roles.PROJECT_ADMIN,
                onOpen = { pageMode = it }, onAssign = { showAssign = true },
            )
            pageMode == IncidentPageMode.SUGGESTION -> IncidentSuggestionPage(incidentId, state, vm)
            else -> IncidentHandlingPage(incidentId, state, vm)
        }
    }
    // The dialog sits outside the Column and needs a loaded incident; it closes by resetting
    // showAssign.
    if (showAssign && incident != null) IncidentAssignDialog(incident, vm) { showAssign = false }
}

/** 指派巡堤员：确定指派 / 取消指派（发送 null）/ 关闭。 */
@Composable
fun IncidentAssignDialog(incident: Incident, vm: IncidentViewModel, onDismiss: () -> Unit) {
    // The inspector list comes from the view model and is requested by the LaunchedEffect below
    // each time the dialog enters composition.
    val inspectors by vm.inspectors.collectAsState()
    // Preselects the current assignee. When that is null, confirm stays disabled until a row is
    // picked.
    var chosen by remember { mutableStateOf(incident.assigneeId) }
    var msg by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { vm.loadInspectors() }
    // Success closes the dialog. Failure keeps it open and shows the returned message, or a
    // generic one when the message is null.
    val onResult: (Boolean, String?) -> Unit = { ok, m -> if (ok) onDismiss() else msg = m ?: "指派失败" }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsIncidentDetailDialogKt.assignDialogTitle,
        text = {
            Column {
                Text(incident.name ?: "疑似险情#${incident.id}", color = Color(0xFF666666), fontSize = 13.sp)
                if (inspectors.isEmpty()) Text("暂无巡堤员", color = Color(0xFF999999), fontSize = 13.sp)
                else LazyColumn(Modifier.heightIn(max = 300.dp)) {
                    // Rows are keyed by inspector id, and tapping either the row or its radio
                    // button sets the same choice.
                    items(inspectors, key = { it.id }) { p ->
                        Row(Modifier.fillMaxWidth().clickable { chosen = p.id }, verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = chosen == p.id, onClick = { chosen = p.id })
                            // The display name falls back from name to username to "#" plus the
                            // id.
                            Text(p.name ?: p.username ?: "#${p.id}", fontSize = 14.sp)
                        }
                    }
                }
                msg?.let { Text(it, color = Color(0xFFFF4D4F), fontSize = 12.sp) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { chosen?.let { vm.assign(incident.id, it, onResult) } }, enabled = chosen != null,
                content = ComposableSingletonsIncidentDetailDialogKt.confirmAssignLabel,
            )
        },
        dismissButton = {
            Row {
                // Unassign calls assign with a null assignee and reports through the same onResult
                // as confirm.
                TextButton(onClick = { vm.assign(incident.id, null, onResult) }, content = ComposableSingletonsIncidentDetailDialogKt.unassignLabel)
                TextButton(onClick = onDismiss, content = ComposableSingletonsIncidentDetailDialogKt.closeLabel)
            }
        },
    )
}

@Composable
private fun IncidentSection(content: @Composable ColumnScope.() -> Unit) {
    // The white rounded card that wraps every section on all three sub-pages.
    Column(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(10.dp)).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp), content = content,
    )
}

@Composable
private fun IncidentActionButton(label: String, onClick: () -> Unit, enabled: Boolean = true, filled: Boolean = false) {
    // filled picks a solid blue Button; otherwise an outlined button with the same label and
    // enabled flag is used.
    if (filled) {
        Button(onClick = onClick, enabled = enabled, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1890FF))) {
            Text(label, fontSize = 13.sp)
        }
    } else OutlinedButton(onClick = onClick, enabled = enabled) { Text(label, fontSize = 13.sp) }
}

@Composable
private fun IncidentTextAction(label: String, onClick: () -> Unit, color: Color = Color(0xFF1890FF)) {
    TextButton(onClick = onClick) { Text(label, color = color, fontSize = 13.sp) }
}

@Composable
private fun IncidentField(label: String, value: String?) {
    // A null or blank value hides the whole row, so optional fields simply disappear. The early
    // return also lets value be used as a non-null String below.
    if (value.isNullOrBlank()) return
    Row {
        Text("$label：", color = Color(0xFF999999), fontSize = 13.sp)
        Text(value, color = Color(0xFF333333), fontSize = 13.sp)
    }
}

@Composable
private fun IncidentInfoPage(
    inc: Incident,
    state: DetailUiState,
    vm: IncidentViewModel,
    canAssign: Boolean,
    onOpen: (IncidentPageMode) -> Unit,
    onAssign: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Kept as MutableState holders rather than delegated vars so they can be handed to openKbDoc
    // inside the coroutine.
    val kbMsg = remember { mutableStateOf<String?>(null) }
    val kbOpening = remember { mutableStateOf(false) }
    // One note field feeds every status action and the add-note action, and each action clears it
    // right after making its call.
    var note by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        IncidentSection {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                IncidentSeverityBadge(inc.severity)
                IncidentStatusBadge(inc.status)
            }
            Text(inc.name ?: "疑似险情#${inc.id}", color = Color(0xFF222222), fontSize = 17.sp, fontWeight = FontWeight.Bold)
            IncidentField("所属工程", inc.projectName)
            IncidentField("所属任务", inc.taskName)
            IncidentField("上报人", inc.promulgatorName)
            IncidentField("受理人", inc.assigneeName)
            IncidentField("起始桩号", inc.startPos?.stake)
            IncidentField("终止桩号", inc.endPos?.stake)
            IncidentField("发现时间", inc.discoveryTime)
            // The report time falls back to createdAt when promulgationTime is null.
            IncidentField("上报时间", inc.promulgationTime ?: inc.createdAt)
            IncidentField("描述", inc.getParsedDescription())
            IncidentField("定位提示", inc.gpsWarning)
            if (!inc.handlingSuggestion.isNullOrBlank()) {
                Column(Modifier.fillMaxWidth().background(Color(0xFFFFF1F0), RoundedCornerShape(6.dp)).padding(8.dp)) {
                    Text("🚩 处置决策", color = Color(0xFFCF1322), fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    Text(inc.handlingSuggestion, color = Color(0xFF333333), fontSize = 13.sp)
                }
            }
            // The knowledge-base button appears only for a non-blank code. kbOpening is set before
            // the coroutine launches, so the button is disabled on the same tap.
            inc.kbDocCode?.takeIf { it.isNotBlank() }?.let { code ->
                TextButton(
                    onClick = { kbOpening.value = true; scope.launch { openKbDoc(code, context, kbMsg, kbOpening) } },
                    enabled = !kbOpening.value,
                ) { Text("📖 知识库文档 $code", fontSize = 13.sp) }
            }
            kbMsg.value?.let { Text(it, color = Color(0xFFFF4D4F), fontSize = 12.sp) }
        }
        // Both buttons only switch pageMode through onOpen, and their weights split the row in
        // halves.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedButton(
                onClick = { onOpen(IncidentPageMode.SUGGESTION) }, modifier = Modifier.weight(1f),
                content = ComposableSingletonsIncidentDetailDialogKt.suggestionButtonLabel,
            )
            Button(
                onClick = { onOpen(IncidentPageMode.HANDLING) }, modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFA8C16)),
                content = ComposableSingletonsIncidentDetailDialogKt.handlingButtonLabel,
            )
        }
        IncidentSection {
            Text("处理", color = Color(0xFF333333), fontSize = 15.sp, fontWeight = FontWeight.Bold)
            OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), placeholder = ComposableSingletonsIncidentDetailDialogKt.notePlaceholder)
            val acting = state.isActing
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Forward transitions: PENDING offers accept, moving to PROCESSING, and PROCESSING
                // offers completion, moving to PROCESSED. Any other status shows no forward
                // button.
                when (inc.status) {
                    IncidentStatusConst.PENDING -> IncidentActionButton("受理", { vm.changeStatus(inc.id, IncidentStatusConst.PROCESSING, note); note = "" }, !acting, filled = true)
                    IncidentStatusConst.PROCESSING -> IncidentActionButton("处理完成", { vm.changeStatus(inc.id, IncidentStatusConst.PROCESSED, note); note = "" }, !acting, filled = true)
                }
                // CLOSED offers reopen. Every other status, PROCESSED included, offers close,
                // which is sent as a null target status with close = true.
                if (inc.status == IncidentStatusConst.CLOSED) {
                    IncidentActionButton("重新打开", { vm.reopenIncident(inc.id, note); note = "" }, !acting)
                } else {
                    IncidentActionButton("关闭", { vm.changeStatus(inc.id, null, note, close = true); note = "" }, !acting)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Adding a note is disabled while an action is in progress, like the status
                // buttons.
                OutlinedButton(
                    onClick = { vm.addNote(inc.id, note); note = "" }, enabled = !acting,
                    content = ComposableSingletonsIncidentDetailDialogKt.addNoteLabel,
                )
                // Assign only opens the dialog held by IncidentPage, and the button is hidden
                // unless canAssign is true.
                if (canAssign) IncidentActionButton("指派", onAssign)
            }
        }
        IncidentSection {
            Text("处理记录", color = Color(0xFF333333), fontSize = 15.sp, fontWeight = FontWeight.Bold)
            if (state.logs.isEmpty()) Text("暂无处理记录", color = Color(0xFF999999), fontSize = 13.sp)
            // Each log shows its action, an optional from → to transition with a missing side left
            // blank, its time, the operator, and the note when it is non-blank.
            state.logs.forEach { log ->
                Column(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(log.action ?: "-", color = Color(0xFF1890FF), fontSize = 13.sp, fontWeight = FontWeight.Medium)
                        if (log.fromStatus != null || log.toStatus != null) {
                            Text("  ${log.fromStatus ?: ""} → ${log.toStatus ?: ""}", color = Color(0xFF666666), fontSize = 12.sp)
                        }
                        Spacer(Modifier.weight(1f))
                        Text(log.createdAt ?: "", color = Color(0xFF999999), fontSize = 11.sp)
                    }
                    Text(log.operatorName ?: "", color = Color(0xFF999999), fontSize = 12.sp)
                    log.note?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color(0xFF333333), fontSize = 13.sp) }
                }
                HorizontalDivider(color = Color(0xFFF0F0F0))
            }
        }
    }
}

@Composable
private fun IncidentSuggestionPage(incidentId: Long, state: DetailUiState, vm: IncidentViewModel) {
    // The draft text is held by this composable, so it is discarded when the user leaves the
    // sub-page.
    var text by remember { mutableStateOf("") }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            IncidentSection {
                OutlinedTextField(
                    text, { text = it }, Modifier.fillMaxWidth(), minLines = 3,
                    placeholder = ComposableSingletonsIncidentDetailDialogKt.suggestionPlaceholder,
                )
                // 空内容由视图模型拒绝（不提交）
                Button(
                    onClick = { vm.submitSuggestion(incidentId, text); if (text.isNotBlank()) text = "" },
                    enabled = !state.isSubmittingSuggestion,
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1890FF)),
                ) { Text(if (state.isSubmittingSuggestion) "提交中…" else "提交建议") }
            }
        }
        // With an empty list, the single placeholder item shows a spinner while loading and the
        // empty text otherwise.
        if (state.suggestions.isEmpty()) item { LoadingOrEmpty(state.isLoadingSuggestions, "暂无处置建议") }
        items(state.suggestions) { s ->
            IncidentSection {
                AuthorRow(s.authorName, s.authorRole, s.createdAt)
                Text(s.content ?: "", color = Color(0xFF333333), fontSize = 14.sp)
                // Delete appears only for suggestions that have an id, and it passes both the
                // incident id and that suggestion id.
                s.id?.let { sid ->
                    Text(
                        "删除", Modifier.align(Alignment.End).clickable { vm.deleteSuggestion(incidentId, sid) },
                        color = Color(0xFFFF4D4F), fontSize = 13.sp,
                    )
                }
            }
        }
    }
}

/** 把选中的图片 / 视频复制到缓存目录，供 multipart 上传。 */
private fun copyPickedToCache(context: Context, uri: Uri): File? = runCatching {
    // The extension comes from the content's MIME type; a missing type or one with no known
    // extension falls back to "jpg".
    val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri)) ?: "jpg"
    // nanoTime in the name keeps successive picks from overwriting each other in the cache
    // directory.
    val file = File(context.cacheDir, "hr_media_${System.nanoTime()}.$ext")
    // A null stream throws from !!, and runCatching catches that and any IO error alike. The
    // function then returns null, and the picker callback drops that uri through mapNotNull.
    context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    file
}.getOrNull()

@Composable
private fun IncidentHandlingPage(incidentId: Long, state: DetailUiState, vm: IncidentViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The image loader from HttpClient is created once per page and reused for record photos and
    // the full-screen viewer.
    val imageLoader = remember { HttpClient.getImageLoader(context) }
    val loadingVideo = remember { mutableStateOf(false) }
    val playerFile = remember { mutableStateOf<File?>(null) }
    val viewerImageUrl = remember { mutableStateOf<String?>(null) }
    val previewImageFile = remember { mutableStateOf<File?>(null) }
    // Cache copies of picked attachments waiting to be submitted.
    val recordMediaFiles = remember { mutableStateOf<List<File>>(emptyList()) }
    // Non-null only while recording. The record button label, the recorded-audio row and the
    // submit button's enabled state all depend on it.
    val mediaRecorder = remember { mutableStateOf<MediaRecorder?>(null) }
    // mediaPlayer plays the local draft recording and recordPlayer plays the audio of submitted
    // records, so starting one does not replace the other.
    val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    val recordPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    var audioFile by remember { mutableStateOf<File?>(null) }
    var content by remember { mutableStateOf("") }
    // Each effect hands its DisposableEffect scope and the recorder or player holders to a helper,
    // which builds the effect's result.
    DisposableEffect(Unit) { MediaReleaseEffect(this, mediaRecorder, mediaPlayer) }
    DisposableEffect(Unit) { MediaPlayerDisposer(this, recordPlayer) }

    // GetMultipleContents can return any number of uris. The copies are appended, so picking
    // photos and then videos keeps both.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        recordMediaFiles.value = recordMediaFiles.value + uris.mapNotNull { copyPickedToCache(context, it) }
    }
    // Releases any player already in the holder before creating a new one, so each holder keeps at
    // most one player. Playback starts from the prepared listener after prepareAsync.
    fun play(player: MutableState<MediaPlayer?>, source: String, headers: Map<String, String>) {
        runCatching { player.value?.release() }
        // If setup fails, a toast is shown and the holder is left null.
        player.value = runCatching {
            MediaPlayer().apply {
                setDataSource(context, Uri.parse(source), headers)
                setOnPreparedListener { it.start() }
                prepareAsync()
            }
        }.onFailure { Toast.makeText(context, "播放失败：${it.message}", Toast.LENGTH_SHORT).show() }.getOrNull()
    }
    fun startRecording() {
        // The millisecond timestamp in the name gives each recording its own cache file.
        val file = File(context.cacheDir, "hr_audio_${System.currentTimeMillis()}.m4a")
        @Suppress("DEPRECATION") val recorder = MediaRecorder()
        runCatching {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setOutputFile(file.absolutePath)
            recorder.prepare()
            // The recorder and file are stored only after start succeeds. On failure the recorder
            // is released and audioFile keeps its previous value.
            recorder.start()
        }.onSuccess { mediaRecorder.value = recorder; audioFile = file }
            .onFailure { recorder.release(); Toast.makeText(context, "录音失败：${it.message}", Toast.LENGTH_SHORT).show() }
    }
    // A denied permission does nothing; recording starts only when the result is true.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { if (it) startRecording() }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            IncidentSection {
                OutlinedTextField(
                    content, { content = it }, Modifier.fillMaxWidth(), minLines = 3,
                    placeholder = ComposableSingletonsIncidentDetailDialogKt.handlingContentPlaceholder,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    IncidentActionButton("＋照片", { picker.launch("image/*") })
                    IncidentActionButton("＋视频", { picker.launch("video/*") })
                    // One button toggles recording. If a recorder is present it stops and releases
                    // it. Otherwise it starts recording directly when RECORD_AUDIO is already
                    // granted, or asks for the permission first.
                    OutlinedButton(onClick = {
                        val recorder = mediaRecorder.value
                        if (recorder != null) {
                            // MediaRecorder.stop throws when no valid data was recorded, for
                            // example when stopped right after starting. The exception is
                            // swallowed so that release and clearing the holder still run.
                            runCatching { recorder.stop() }
                            recorder.release()
                            mediaRecorder.value = null
                        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            startRecording()
                        } else micPermission.launch(Manifest.permission.RECORD_AUDIO)
                    }) { Text(if (mediaRecorder.value != null) "■ 停止录音" else "🎤 录音", fontSize = 13.sp) }
                }
                if (recordMediaFiles.value.isNotEmpty()) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(recordMediaFiles.value) { f ->
                            Box(Modifier.size(64.dp)) {
                                if (isVideoName(f.name)) {
                                    Box(Modifier.size(64.dp).background(Color.Black, RoundedCornerShape(6.dp)), contentAlignment = Alignment.Center) {
                                        Text("📹", fontSize = 22.sp)
                                    }
                                } else {
                                    AsyncImage(
                                        model = f, contentDescription = null, contentScale = ContentScale.Crop,
                                        modifier = Modifier.size(64.dp).background(Color(0xFFF0F5FA), RoundedCornerShape(6.dp))
                                            .clickable(onClick = remember(f) { SetPreviewImage(f, previewImageFile) }),
                                    )
                                }
                                Text(
                                    "✕", Modifier.align(Alignment.TopEnd).background(Color(0x99000000), RoundedCornerShape(8.dp))
                                        .clickable(onClick = remember(f) { DeleteMediaFile(f, previewImageFile, recordMediaFiles) })
                                        .padding(horizontal = 5.dp),
                                    color = Color.White, fontSize = 11.sp,
                                )
                            }
                        }
                    }
                }
                val recorded = audioFile
                // The recorded-audio row appears only after recording stops. Listening back plays
                // the local path with no headers.
                if (recorded != null && mediaRecorder.value == null) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("🎙 已录音", color = Color(0xFF666666), fontSize = 13.sp)
                        IncidentTextAction("试听", { play(mediaPlayer, recorded.absolutePath, emptyMap()) })
                        // Delete clears the state and removes the cached audio file.
                        IncidentTextAction("删除", { audioFile = null; recorded.delete() }, Color(0xFFFF4D4F))
                    }
                }
                // Submit is enabled only when nothing is submitting, no recording is running, and
                // there is text, an attachment or a recording. The inputs are cleared right after
                // the view-model call.
                Button(
                    onClick = {
                        vm.submitHandlingRecord(incidentId, content, recordMediaFiles.value, audioFile)
                        content = ""; recordMediaFiles.value = emptyList(); audioFile = null
                    },
                    enabled = !state.isSubmittingHandlingRecord && mediaRecorder.value == null &&
                        (content.isNotBlank() || recordMediaFiles.value.isNotEmpty() || audioFile != null),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFA8C16)),
                ) { Text(if (state.isSubmittingHandlingRecord) "提交中…" else "提交处置", color = Color.White) }
            }
        }
        // Same empty-list handling as the suggestions page, using the handling-record loading
        // flag.
        if (state.handlingRecords.isEmpty()) item { LoadingOrEmpty(state.isLoadingHandlingRecords, "暂无处置记录") }
        items(state.handlingRecords) { r ->
            IncidentSection {
                AuthorRow(r.operatorName, r.operatorRole, r.createdAt)
                r.content?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color(0xFF333333), fontSize = 14.sp) }
                val photos = r.photos.orEmpty()
                val rid = r.id
                // Photos render only for records that have an id, because rid is passed to every
                // photo item.
                if (photos.isNotEmpty() && rid != null) {
                    // The index list and its size drive the row, and each item receives the whole
                    // photo list plus its own position.
                    val indices = photos.indices.toList()
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(indices.size) {
                            HandlingRecordPhotoItem(
                                indices, it, incidentId, rid, photos, scope, context, imageLoader,
                                loadingVideo, playerFile, viewerImageUrl,
                            )
                        }
                    }
                }
                // Record audio plays from a URL built from the incident and record ids, with
                // HttpClient's auth headers, on recordPlayer.
                if (!r.audioFile.isNullOrBlank() && rid != null) {
                    IncidentTextAction("▶ 播放录音", {
                        play(recordPlayer, ApiConstants.incidentHandlingRecordAudioUrl(incidentId, rid), HttpClient.authHeaders())
                    })
                }
            }
        }
    }

    // 全屏查看：双指缩放 + 拖动
    viewerImageUrl.value?.let { url ->
        val scale = remember(url) { mutableStateOf(1f) }
        // Scale and offset are keyed on the url, so opening another image starts at 1x with no
        // offset.
        val offset = remember(url) { mutableStateOf(Offset.Zero) }
        // Closing clears viewerImageUrl, which removes this dialog on the next composition.
        IncidentFullscreenBox(onClose = { viewerImageUrl.value = null }) {
            AsyncImage(
                model = url, contentDescription = null, imageLoader = imageLoader, contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize().pointerInput(url) { detectFullscreenGestures(scale, offset) }
                    .graphicsLayer {
                        // The graphicsLayer block reads the gesture state when the layer is drawn,
                        // so zoom and pan apply without a new layout.
                        scaleX = scale.value; scaleY = scale.value
                        translationX = offset.value.x; translationY = offset.value.y
                    },
            )
        }
    }
    // Local picked images are previewed with the default loader and without gestures.
    previewImageFile.value?.let { f ->
        IncidentFullscreenBox(onClose = { previewImageFile.value = null }) {
            AsyncImage(model = f, contentDescription = null, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxSize())
        }
    }
    // A downloaded video opens in a VideoView. The factory runs once per dialog, so start() begins
    // playback as soon as the dialog appears.
    playerFile.value?.let { f ->
        IncidentFullscreenBox(onClose = { playerFile.value = null }) {
            AndroidView(
                factory = { ctx ->
                    VideoView(ctx).apply {
                        // The media controller is anchored to the VideoView itself.
                        setMediaController(MediaController(ctx).also { it.setAnchorView(this) })
                        setVideoPath(f.absolutePath)
                        start()
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

@Composable
private fun IncidentFullscreenBox(onClose: () -> Unit, content: @Composable () -> Unit) {
    // usePlatformDefaultWidth = false lets the black box fill the whole screen. The close text is
    // drawn after the content, so it sits on top.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            content()
            Text(
                "✕ 关闭", Modifier.align(Alignment.TopEnd).padding(16.dp).clickable { onClose() },
                color = Color.White, fontSize = 15.sp,
            )
        }
    }
}

/** 建议/处置记录列表为空时：加载中转圈，否则提示文字。 */
@Composable
private fun LoadingOrEmpty(loading: Boolean, emptyText: String) {
    // Used only for an empty list: a spinner while loading, the given text otherwise.
    if (loading) CircularProgressIndicator(color = Color(0xFF1890FF))
    else Text(emptyText, color = Color(0xFF999999), fontSize = 13.sp)
}

/** 建议/处置记录条目的首行：作者、角色、时间。 */
@Composable
private fun AuthorRow(name: String?, role: String?, time: String?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(name ?: "-", color = Color(0xFF333333), fontSize = 14.sp, fontWeight = FontWeight.Medium)
        // The role code goes through Roles.displayNameOf, and a null role leaves out the label.
        role?.let { Text("  ${Roles.displayNameOf(it)}", color = Color(0xFF1890FF), fontSize = 12.sp) }
        Spacer(Modifier.weight(1f))
        Text(time ?: "", color = Color(0xFF999999), fontSize = 11.sp)
    }
}
