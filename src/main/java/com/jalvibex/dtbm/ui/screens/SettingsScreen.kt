/*
 * Shows the signed-in user's profile card, a fixed run of settings rows and a logout button in one
 * LazyColumn. SettingsViewModel supplies the user info and a logged-out flag, and the user info is
 * requested once when the screen first composes. Logout takes two steps: the button asks the view
 * model to log out, and when isLoggedOut becomes true the flag is reset before onLogout is called.
 * The static rows take their prebuilt content from ComposableSingletonsSettingsScreen.
 * SettingsSectionHeader and SettingsClickItem are the shared header and row layouts.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalvibex.dtbm.constants.Roles
import com.jalvibex.dtbm.viewmodel.SettingsViewModel

/**
 * 设置页：用户信息卡片 + 分组设置项 + 退出登录。
 * 退出成功（isLoggedOut）后调用 onLogout 回到登录页。
 */
@Composable
fun SettingsScreen(
    onLogout: () -> Unit,
    viewModel: SettingsViewModel = viewModel()
) {
    val userInfo by viewModel.userInfo.collectAsState()
    val isLoggedOut by viewModel.isLoggedOut.collectAsState()
    // Keyed on Unit, so this runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadUserInfo() }
    // The reset comes first so that the flag is false if this screen is shown again later. A stale
    // true would otherwise call onLogout immediately. The initial false value falls through
    // without doing anything.
    LaunchedEffect(isLoggedOut) {
        if (isLoggedOut) {
            viewModel.resetLogoutState()
            onLogout()
        }
    }
    // The fixed items below take their content lambdas from this object instead of building new
    // ones here.
    val s = ComposableSingletonsSettingsScreen
    LazyColumn(Modifier.fillMaxSize().background(Color(0xFFF5F5F5)), contentPadding = PaddingValues(16.dp)) {
        item {
            Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Surface(Modifier.size(60.dp), shape = CircleShape, color = MaterialTheme.colorScheme.primaryContainer, content = s.avatarIcon)
                    Spacer(Modifier.width(16.dp))
                    Column {
                        // Falls back to username when realName is empty.
                        Text(userInfo.realName.ifEmpty { userInfo.username }, fontSize = 18.sp, fontWeight = FontWeight.Medium)
                        Text("账号: ${userInfo.username}", fontSize = 13.sp, color = Color.Gray)
                        // The department is appended after " · " only when it is non-empty.
                        // Otherwise the line shows the role's display name alone.
                        Text("${Roles.displayNameOf(userInfo.role)}${if (userInfo.department.isEmpty()) "" else " · ${userInfo.department}"}",
                            fontSize = 13.sp, color = Color.Gray)
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
        }
        // Nine fixed items follow, and their order here is their order on screen. None of them has
        // a key, so their positions identify them.
        item(content = s.notificationHeader)
        item(content = s.privacyHeader)
        item(content = s.changePasswordItem)
        item(content = s.displayHeader)
        item(content = s.languageItem)
        item(content = s.otherHeader)
        item(content = s.aboutItem)
        item(content = s.clearCacheItem)
        item(content = s.feedbackItem)
        item {
            Spacer(Modifier.height(24.dp))
            // The click only requests logout. Leaving the screen happens through the isLoggedOut
            // effect above.
            Button(
                onClick = { viewModel.logout() },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF4D4F), contentColor = Color.White),
                content = s.logoutButtonContent
            )
        }
    }
}

@Composable
fun SettingsSectionHeader(title: String) {
    // The primary colour and medium weight set group titles apart from the rows inside the cards.
    Text(
        title,
        Modifier.padding(start = 4.dp, bottom = 8.dp),
        color = MaterialTheme.colorScheme.primary,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
}

@Composable
fun SettingsClickItem(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    // The padding is applied before clickable, so the 4dp vertical gap around the card is not part
    // of the touch area.
    Card(
        Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null, Modifier.size(24.dp), tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(16.dp))
            // The weight gives the text column all remaining width, which keeps the arrow icon
            // pinned to the end.
            Column(Modifier.weight(1f)) {
                Text(title, fontSize = 16.sp, color = Color(0xFF333333))
                Text(subtitle, fontSize = 13.sp, color = Color.Gray)
            }
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = Color.Gray)
        }
    }
}
