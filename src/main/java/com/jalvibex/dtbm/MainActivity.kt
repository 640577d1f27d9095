/*
 * Hosts the app's only activity and its Compose tree. DtbmApp follows AuthManager's login flow to
 * choose between the login screen and MainContent, and ties the WebSocket client, the foreground
 * service and the push settings to that state. MainContent builds the bottom bar from the
 * session's permissions and keeps the selected tab as an index into that visible list, plus a back
 * stack of earlier indices. It switches tabs on push taps and home shortcuts, shows alerts from
 * the incident event bus, and drives update checks, downloads and installs through UpdateViewModel
 * state, consuming each one-shot value after it is shown.
 */
package com.jalvibex.dtbm

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalvibex.dtbm.constants.UserSession
import com.jalvibex.dtbm.model.IncidentEvent
import com.jalvibex.dtbm.navigation.HomeNavRequest
import com.jalvibex.dtbm.network.ChatWsClient
import com.jalvibex.dtbm.network.IncidentEventBus
import com.jalvibex.dtbm.network.UpdateManager
import com.jalvibex.dtbm.network.WsForegroundService
import com.jalvibex.dtbm.push.JPushManager
import com.jalvibex.dtbm.ui.screens.DeviceTabContent
import com.jalvibex.dtbm.ui.screens.EvalTabContent
import com.jalvibex.dtbm.ui.screens.HomeTabContent
import com.jalvibex.dtbm.ui.screens.IncidentAlertDialog
import com.jalvibex.dtbm.ui.screens.IncidentTabContent
import com.jalvibex.dtbm.ui.screens.LoginScreen
import com.jalvibex.dtbm.ui.screens.ProfileTabContent
import com.jalvibex.dtbm.ui.screens.ProjectTabContent
import com.jalvibex.dtbm.ui.screens.UpdateDialog
import com.jalvibex.dtbm.ui.theme.DtbmTheme
import com.jalvibex.dtbm.viewmodel.UpdateViewModel
import java.io.File

class MainActivity : ComponentActivity() {

    // The permission result is ignored.
    private val notifPermLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    /**
     * openIncidentFrom runs before setContent, so the incident id is handed to JPushManager before
     * any composable reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        requestNotificationPermissionIfNeeded()
        openIncidentFrom(intent)
        setContent {
            DtbmTheme {
                DtbmApp()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openIncidentFrom(intent)
    }

    // 通知点击带来的 incidentId：记为待跳转事件，MainContent 据此切到事件 tab
    private fun openIncidentFrom(intent: Intent?) {
        // A missing extra reads as the 0L default and is dropped along with any non-positive id;
        // e.g. incidentId=42 is forwarded, while 0 or -1 is not.
        intent?.getLongExtra("incidentId", 0L)?.takeIf { it > 0 }?.let { JPushManager.requestOpenIncident(it) }
    }

    private fun requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions return without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val granted = ContextCompat.checkSelfPermission(
            this, Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        if (!granted) {
            notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}

/**
 * Root composable: it picks the login or main screen and runs the login-scoped side effects, each
 * keyed so it re-runs only when its inputs change.
 */
@Composable
fun DtbmApp() {
    val authManager = DtbmApplication.getInstance().authManager

    // 纯本地判断：只检查 token 是否存在，不请求网络
    val hasToken = remember { authManager.getTokenSync()?.isNotEmpty() == true }

    // 订阅登录状态相关的 Flow
    val isLoggedInState by authManager.isLoggedInFlow.collectAsState(initial = hasToken)
    // Until their flows emit, username, role and user id read as null and permissions as an empty
    // set.
    val usernameState by authManager.usernameFlow.collectAsState(initial = null)
    val roleState by authManager.roleFlow.collectAsState(initial = null)
    val permissionsState by authManager.permissionsFlow.collectAsState(initial = emptySet())
    val userIdState by authManager.userIdFlow.collectAsState(initial = null)

    // Seeded from the token check rather than the flow, so a stored token skips the login screen
    // on the first frame; the effect below then keeps it in step with isLoggedInState.
    var showLogin by remember { mutableStateOf(!hasToken) }
    val context = LocalContext.current

    // 登录状态变化时管理 WebSocket 连接
    LaunchedEffect(isLoggedInState) {
        showLogin = !isLoggedInState
        if (isLoggedInState) {
            // If no token is available, neither the socket nor the service starts, even though the
            // main screen is shown.
            val token = authManager.getToken()
            if (token != null) {
                ChatWsClient.connect(token)
                WsForegroundService.start(context, token)
            }
        } else {
            WsForegroundService.stop(context)
            ChatWsClient.close()
        }
    }

    LaunchedEffect(isLoggedInState, userIdState) {
        // The alias is the user id only while logged in and null otherwise, so a logout or a
        // changed id sets it again.
        val alias = if (isLoggedInState) userIdState else null
        JPushManager.setCallAlias(context, alias)
    }

    // 根据权限开启或关闭 JPush 的外异人员推送
    LaunchedEffect(isLoggedInState, permissionsState) {
        // Both login and the incident:write permission are required; a logout or a removed
        // permission turns it off again.
        if (isLoggedInState && permissionsState.contains("incident:write")) {
            JPushManager.enableIncidentStaff(context)
        } else {
            JPushManager.disableIncidentStaff(context)
        }
    }

    if (showLogin) {
        // The flag follows the login flow, so a stale success left from an earlier login (its
        // coroutine may resume after the screen has left) never hides the screen after a logout.
        LoginScreen(onLoginSuccess = { showLogin = !isLoggedInState })
    } else {
        val session = UserSession(
            role = roleState,
            permissions = permissionsState,
        )
        // This lambda only flips showLogin and does not touch AuthManager.
        MainContent(
            session = session,
            username = usernameState ?: "",
            onLogout = {
                showLogin = true
            },
        )
    }
}

/**
 * 根据会话权限决定底部导航可见项。
 * 主页 tab 固定可见，"设备" tab 仅拥有 device:write 权限时可见。
 * "我的"（个人中心）对所有登录用户均可见。
 */
fun visibleDestinationsFor(session: UserSession): List<MainDestinations> = buildList {
    // This order is the tab order and the index space MainContent uses; with device:write the list
    // has six entries, without it five, so PROFILE is index 5 or 4.
    add(MainDestinations.HOME)
    add(MainDestinations.PROJECT)
    add(MainDestinations.INCIDENT)
    add(MainDestinations.EVAL)
    if (session.can("device:write")) add(MainDestinations.DEVICE)
    add(MainDestinations.PROFILE)
}

@Composable
fun MainContent(
    session: UserSession,
    username: String,
    onLogout: () -> Unit,
) {
    // Rebuilt when session differs from the previous key, e.g. after a permission change.
    val visibleDestinations = remember(session) { visibleDestinationsFor(session) }
    // 当前选中 tab 在可见列表中的索引
    var currentDestination by rememberSaveable { mutableIntStateOf(0) }
    // 用可见项长度 clamp，避免会话切换后 index 越界
    val safeIndex = currentDestination.coerceIn(0, visibleDestinations.size - 1)
    // tab 切换返回栈
    val backStack = remember { mutableStateListOf<Int>() }

    // 切换到目标 tab，并把当前 tab 压入返回栈（栈顶相同时不重复压入）
    fun switchTab(index: Int) {
        // Example: going from 0 to 2 to 3 leaves the stack [0, 2] with current 3; goBack then
        // returns to 2 and leaves [0]; selecting the current tab does nothing.
        if (index != currentDestination) {
            if (backStack.lastOrNull() != currentDestination) {
                backStack.add(currentDestination)
            }
            currentDestination = index
        }
    }

    // 回到返回栈中的上一个 tab，栈空时回到主页
    fun goBack() {
        // The empty-stack fallback is index 0, which is always HOME because visibleDestinationsFor
        // adds it first.
        if (backStack.isNotEmpty()) {
            currentDestination = backStack.removeAt(backStack.lastIndex)
        } else {
            currentDestination = 0
        }
    }

    // 系统返回键：非主页时返回上一级；主页则放行让系统处理
    BackHandler(enabled = safeIndex != 0) {
        goBack()
    }

    // ── 点击推送通知 → 跳转到外异事件 ──
    val openIncidentId by JPushManager.pendingIncidentId
        .collectAsState()
    // Keyed on the id, so the same id arriving again does not re-run it; this effect never clears
    // pendingIncidentId.
    LaunchedEffect(openIncidentId) {
        if (openIncidentId != null) {
            // 通过枚举查找目标位置，不写死索引
            val incidentTabIndex = visibleDestinations.indexOf(MainDestinations.INCIDENT)
            if (incidentTabIndex >= 0) {
                switchTab(incidentTabIndex)
            }
        }
    }

    // ── 首页快速入口点击 → 跳转到对应 Tab ──
    val homeNavDest by HomeNavRequest.destination
        .collectAsState()
    // consumeDestination runs whether or not the tab is in this session's list, so a request for
    // DEVICE without device:write is dropped without switching.
    LaunchedEffect(homeNavDest) {
        val dest = homeNavDest ?: return@LaunchedEffect
        val targetIndex = visibleDestinations.indexOf(dest)
        if (targetIndex >= 0) {
            switchTab(targetIndex)
        }
        HomeNavRequest.consumeDestination()
    }

    // Snackbar 宿主：承载更新相关提示
    val snackbarHostState = remember { SnackbarHostState() }

    // ── 自动更新 ViewModel ──
    val updateViewModel: UpdateViewModel = viewModel()
    val updateState by updateViewModel.uiState.collectAsState()
    val context = LocalContext.current

    // 当前需要弹窗提醒的外异事件
    val alertEventState = remember { mutableStateOf<IncidentEvent?>(null) }
    // The collector writes alertEventState, and alertEvent is a delegate over the same state, used
    // here to read and clear it.
    var alertEvent by alertEventState
    // 获取本地 userId
    val myUserId = DtbmApplication.getInstance().authManager.userIdFlow
        .collectAsState(initial = null)

    // 启动时检查更新
    LaunchedEffect(Unit) {
        // The startup check passes false; the profile button and app-update events pass true.
        updateViewModel.check(false)
    }

    // 收集 WebSocket 外异事件：应用更新触发可见检查，他人的事件弹窗提醒
    LaunchedEffect(Unit) {
        // Keyed on Unit, collection starts once and is cancelled when MainContent leaves the
        // composition, e.g. after logout.
        IncidentEventBus.events.collect(MainContentCollector(updateViewModel, snackbarHostState, myUserId, alertEventState))
    }

    // 出现外异提醒时短暂震动
    LaunchedEffect(alertEvent) {
        // Runs for each new non-null event; clearing to null restarts the effect without
        // vibrating.
        if (alertEvent != null) {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator?.vibrate(VibrationEffect.createOneShot(400L, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    @Suppress("DEPRECATION")
                    vibrator?.vibrate(400L)
                }
            } catch (e: Exception) {
                // 震动失败不影响提醒
            }
        }
    }

    // 收集 Snackbar 消息
    LaunchedEffect(updateState.toast) {
        // showSnackbar suspends until dismissed, so consumeToast runs only afterwards; if the
        // toast changes meanwhile, the effect restarts and the old one is never consumed.
        if (updateState.toast != null) {
            snackbarHostState.showSnackbar(updateState.toast!!)
            updateViewModel.consumeToast()
        }
    }

    LaunchedEffect(updateState.error) {
        if (updateState.error != null) {
            snackbarHostState.showSnackbar(updateState.error!!)
            updateViewModel.consumeError()
        }
    }

    LaunchedEffect(updateState.downloadedFile) {
        // showSnackbar suspends first, so the permission request opens only after the message is
        // dismissed; the path is consumed in both branches, so nothing installs until a new
        // downloadedFile arrives.
        val path = updateState.downloadedFile ?: return@LaunchedEffect
        if (UpdateManager.canInstall(context)) {
            UpdateManager.install(context, File(path))
        } else {
            snackbarHostState.showSnackbar("请先允许安装未知应用，再重试更新")
            UpdateManager.requestInstallPermission(context)
        }
        updateViewModel.consumeDownloadedFile()
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            NavigationBar(
                containerColor = Color.White,
            ) {
                visibleDestinations.forEachIndexed { index, destination ->
                    NavigationBarItem(
                        selected = index == safeIndex,
                        onClick = {
                            switchTab(index)
                        },
                        icon = {
                            Icon(
                                imageVector = destination.icon,
                                contentDescription = destination.label,
                            )
                        },
                        label = { Text(destination.label) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = Color(0xFF1890FF),
                            selectedTextColor = Color(0xFF1890FF),
                            indicatorColor = Color(0xFFE6F7FF),
                            unselectedIconColor = Color(0xFF999999),
                            unselectedTextColor = Color(0xFF999999),
                        ),
                    )
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Indexing with safeIndex rather than currentDestination keeps this in range after the
            // list shrinks.
            when (visibleDestinations[safeIndex]) {
                MainDestinations.HOME -> HomeTabContent(session = session)
                MainDestinations.PROJECT -> ProjectTabContent(
                    session = session,
                    onBack = { goBack() },
                )
                MainDestinations.DEVICE -> DeviceTabContent(
                    onBack = { goBack() },
                )
                MainDestinations.INCIDENT -> IncidentTabContent(
                    session = session,
                    onBack = { goBack() },
                )
                MainDestinations.EVAL -> EvalTabContent(
                    session = session,
                    onBack = { goBack() },
                )
                MainDestinations.PROFILE -> ProfileTabContent(
                    username = username,
                    session = session,
                    onLogout = onLogout,
                    appVersion = updateViewModel.currentVersionName(),
                    isChecking = updateState.checking,
                    onCheckUpdate = { updateViewModel.check(true) },
                    onBack = { goBack() },
                )
            }

            // ── 外异预警弹窗：收到外异事件后弹窗提醒 ──
            alertEvent?.let { event ->
                IncidentAlertDialog(
                    event,
                    {
                        // Confirm uses the same call as a notification tap in openIncidentFrom; an
                        // event without an id just closes the dialog.
                        event.incidentId?.let { JPushManager.requestOpenIncident(it) }
                        alertEvent = null
                    },
                    { alertEvent = null },
                )
            }

            // ── 自动更新弹窗：发现新版本时覆盖当前页面 ──
            if (updateState.showDialog && updateState.latest != null) {
                // The latest != null check above is what the !! below relies on.
                UpdateDialog(
                    version = updateState.latest!!,
                    downloading = updateState.downloading,
                    progress = updateState.progress,
                    onDownload = { updateViewModel.startDownload() },
                    onLater = { updateViewModel.dismissDialog() },
                )
            }
        }
    }
}
