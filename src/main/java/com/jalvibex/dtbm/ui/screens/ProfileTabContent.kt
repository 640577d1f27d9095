/*
 * Renders the profile tab: an identity header, a scrolling menu, and a logout button pinned to the
 * bottom. Four remembered flags drive the screen. A non-null chat mode or the history flag
 * replaces the whole tab with a full-screen overlay. The about and logout flags show dialogs on
 * top of it. Menu clicks only set these flags, and the resulting recomposition picks what to draw.
 * After the user confirms logout, the logout step runs in a composition-bound coroutine and is
 * handed onLogout.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvibex.dtbm.constants.UserSession

import kotlinx.coroutines.launch

/**
 * 「我的」面板：移动端 App。
 * 身份区（头像+用户名+角色胶囊）→ 5行菜单列表（分隔线），退出登录按钮位于底部。
 * 无底部灰色说明区。
 */
@Composable
fun ProfileTabContent(
    username: String,
    session: UserSession = UserSession.EMPTY,
    onLogout: () -> Unit,
    appVersion: String = "-",
    isChecking: Boolean = false,
    onCheckUpdate: () -> Unit = {},
    onBack: (() -> Unit)? = null,
) {
    // The scope is tied to this composable's composition and is cancelled when the composable
    // leaves it. The logout confirmation launches its work here.
    val scope = rememberCoroutineScope()
    // These flags use remember, not rememberSaveable, so they survive recomposition but reset on
    // configuration change or process recreation.
    var showLogout by remember { mutableStateOf(false) }
    var showAbout by remember { mutableStateOf(false) }
    // Null means no chat overlay. A non-null value chooses the mode ChatScreen opens in.
    var chatMode by remember { mutableStateOf<ChatStartMode?>(null) }
    var showHistory by remember { mutableStateOf(false) }

    // 全屏覆盖层：群聊/聊天列表 → 聊天会话 / 历史消息 → 记录
    if (chatMode != null) {
        // The non-null assertion holds because of the check just above. A delegated local var
        // cannot be smart-cast, which is why it is needed.
        ChatScreen(
            onBack = { chatMode = null },
            startMode = chatMode!!,
        )
        // The early return keeps the tab body and its dialogs out of the composition while the
        // overlay is up. Chat is checked first, so it wins if both overlay flags are set.
        return
    }
    if (showHistory) {
        // Clearing the flag in onBack makes the next recomposition fall through to the normal tab.
        MessageHistoryScreen(onBack = { showHistory = false })
        return
    }

    // The outer column fills the screen. The menu column takes weight(1f), which leaves the logout
    // button at the bottom edge.
    Column(Modifier.fillMaxSize().background(Color(0xFFF5F5F5))) {

        // ── 顶部返回行（仅传入 onBack 时显示）
        if (onBack != null) {
            // The back row exists only when a caller passes onBack. With null it is skipped
            // entirely.
            Box(
                Modifier.fillMaxWidth().background(Color.White)
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The clickable modifier sits on the text itself, so only the label area responds
                // to taps.
                Text(
                    "\u2039 \u8fd4\u56de",
                    color = Color(0xFF1890FF),
                    fontSize = 15.sp,
                    modifier = Modifier.clickable { onBack() }
                )
            }
        }

        // ── 身份区：白底，无分割线，上下大留白
        Column(
            Modifier.fillMaxWidth().background(Color.White).padding(30.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Avatar: a 76dp light-blue circle holding a 46dp person icon.
            Box(
                modifier = Modifier.size(76.dp).background(Color(0xFFE6F7FF), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Filled.Person,
                    contentDescription = null,
                    modifier = Modifier.size(46.dp),
                    tint = Color(0xFF1890FF)
                )
            }
            Spacer(Modifier.height(12.dp))
            // ifEmpty shows the placeholder text only for a truly empty name. A blank name such as
            // " " is shown as is.
            Text(
                username.ifEmpty { "\u672a\u767b\u5f55" },
                fontSize = 18.sp, color = Color(0xFF333333), fontWeight = FontWeight.Medium
            )
            Spacer(Modifier.height(8.dp))
            Box(
                modifier = Modifier.background(Color(0xFFE6F7FF), RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The role label comes straight from the session. With the default
                // UserSession.EMPTY, it shows whatever that object supplies.
                Text(session.roleDisplayName, color = Color(0xFF1890FF), fontSize = 13.sp)
            }
        }
        Spacer(Modifier.height(12.dp))

        // ── 菜单区：滚动 ──────────────────────────────────────
        Column(
            Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())
                .background(Color.White)
        ) {
            // While isChecking is true, the subtitle switches to the in-progress text. Otherwise
            // it prefixes the version, so "1.2.0" shows as "v1.2.0" and the default "-" shows as
            // "v-". The click is forwarded to onCheckUpdate unchanged.
            MenuItem(
                Icons.Filled.Sync, Color(0xFF1890FF),
                "\u68c0\u67e5\u66f4\u65b0",
                if (isChecking) "\u68c0\u67e5\u4e2d\u2026" else "v$appVersion",
                onClick = onCheckUpdate
            )
            // The 62dp start inset is 16dp row padding plus the 34dp icon box plus the 12dp
            // spacer. This lines the divider up with the menu titles.
            HorizontalDivider(Modifier.padding(start = 62.dp), color = Color(0xFFF0F0F0))
            // Setting the GROUP mode triggers a recomposition that takes the ChatScreen branch
            // above.
            MenuItem(
                Icons.Filled.Groups, Color(0xFF13A8A8),
                "\u7fa4\u6c9f\u901a", "\u5168\u4f53\u5de1\u5824\u5458\u4e0e\u7ba1\u7406\u5458",
                onClick = { chatMode = ChatStartMode.GROUP }
            )
            HorizontalDivider(Modifier.padding(start = 62.dp), color = Color(0xFFF0F0F0))
            // Same path as the group item, but ChatScreen starts in DIRECT mode.
            MenuItem(
                Icons.Filled.ChatBubbleOutline, Color(0xFF1890FF),
                "\u4e00\u5bf9\u4e00\u6c9f\u901a", "\u4e0e\u8054\u7cfb\u4eba\u79c1\u804a",
                onClick = { chatMode = ChatStartMode.DIRECT }
            )
            HorizontalDivider(Modifier.padding(start = 62.dp), color = Color(0xFFF0F0F0))
            // Sets the history flag, so the next recomposition returns early into
            // MessageHistoryScreen.
            MenuItem(
                Icons.Filled.Notifications, Color(0xFFCF1322),
                "\u5386\u53f2\u6d88\u606f", "\u7591\u4f3c\u9669\u60c5/\u5904\u7f6e\u51b3\u7b56\u6d88\u606f\u5907\u67e5",
                onClick = { showHistory = true }
            )
            HorizontalDivider(Modifier.padding(start = 62.dp), color = Color(0xFFF0F0F0))
            // The version is shown here as well as in the update row, always with the "v" prefix
            // and never the in-progress text.
            MenuItem(
                Icons.Filled.Info, Color(0xFF8A94A6),
                "\u5173\u4e8e", "v$appVersion",
                onClick = { showAbout = true }
            )
        }

        // ── 底部按钮区（无灰色说明区）──────────────────────────
        // 底部退出登录：白底+红色边框
        Button(
            onClick = { showLogout = true },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 30.dp).height(48.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = Color(0xFFFF4D4F)
            ),
            border = ButtonDefaults.outlinedButtonBorder.copy(
                brush = SolidColor(Color(0xFFFF4D4F))
            ),
            shape = RoundedCornerShape(8.dp),
            content = { Text("\u9000\u51fa\u767b\u5f55", fontWeight = FontWeight.Medium, fontSize = 15.sp) }
        )
    }

    // 对话框
    if (showAbout) {
        // The dialogs are composed after the column. AlertDialog opens its own window, so this
        // placement does not affect the column's layout. Both dismissing and confirming only clear
        // the flag.
        AlertDialog(
            onDismissRequest = { showAbout = false },
            confirmButton = { TextButton(onClick = { showAbout = false }) { Text("\u786e\u5b9a") } },
            title = { Text("\u5173\u4e8e") },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The title text is fixed. Only the line below depends on appVersion.
                    Text("\u5824\u9632\u5b89\u5168\u8bc4\u4f30\u53ca\u667a\u80fd\u51b3\u7b56\u5e73\u53f0", fontSize = 16.sp, color = Color(0xFF1F2329), fontWeight = FontWeight.Medium)
                    Text("\u7248\u672c v$appVersion", color = Color(0xFF646A73), fontSize = 13.sp)
                }
            }
        )
    }
    // The logout dialog is gated only by showLogout, which is set solely by the bottom button.
    if (showLogout) {
        // Confirming clears the flag first, then launches clearTokenAndLogout in the remembered
        // scope with onLogout passed through. This composable never calls onLogout directly.
        // Cancel or an outside tap only closes the dialog.
        AlertDialog(
            onDismissRequest = { showLogout = false },
            confirmButton = { TextButton(onClick = { showLogout = false; scope.launch { clearTokenAndLogout(onLogout) } }) { Text("\u9000\u51fa") } },
            dismissButton = { TextButton(onClick = { showLogout = false }) { Text("\u53d6\u6d88") } },
            title = { Text("\u9000\u51fa\u767b\u5f55") },
            text = { Text("\u786e\u5b9a\u9000\u51fa\u767b\u5f55\u5417\uff1f\u4e0b\u6b21\u9700\u8981\u91cd\u65b0\u767b\u5f55\u3002") }
        )
    }
}

/**
 * One menu row: a tinted icon tile, a title that stretches, an optional subtitle and a trailing
 * chevron. Each caller in this file passes a non-empty subtitle.
 */
@Composable
private fun MenuItem(
    icon: ImageVector,
    tint: Color,
    title: String,
    subtitle: String? = null,
    onClick: () -> Unit
) {
    // clickable is applied before padding, so the touch target and ripple cover the padded area
    // across the full width.
    Row(
        Modifier.fillMaxWidth().clickable { onClick() }.padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 浅色容器+有色图标：提升菜单辨识度
        Box(
            modifier = Modifier.size(34.dp).background(tint.copy(alpha = 0.12f), RoundedCornerShape(9.dp)),
            contentAlignment = Alignment.Center
        ) {
            // The tile background is the same tint at 12% alpha, which gives each row its own
            // light colour behind a full-strength icon.
            Icon(icon, contentDescription = null, modifier = Modifier.size(19.dp), tint = tint)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) makes the title take the leftover width, which pushes the subtitle and
        // chevron to the right end.
        Text(title, modifier = Modifier.weight(1f), color = Color(0xFF1F2329), fontSize = 16.sp)
        // A null or empty subtitle skips both the text and its 2dp spacer, so the chevron follows
        // the title directly.
        if (!subtitle.isNullOrEmpty()) {
            Text(subtitle, color = Color(0xFF9199A1), fontSize = 13.sp)
            Spacer(Modifier.width(2.dp))
        }
        // The chevron is drawn on every row, whether or not a subtitle is present.
        Icon(Icons.Filled.KeyboardArrowRight, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color(0xFFCCCCCC))
    }
}
