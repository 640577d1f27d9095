/*
 * Holds fixed composable lambdas as object-level vals, so each one is created once and the same
 * instance is reused wherever it is passed, instead of being rebuilt on every call. Most are
 * LazyItemScope item bodies for a settings list. They are section headers, each after the first
 * preceded by a 16dp spacer, and click rows built with SettingsClickItem. One is a plain
 * composable showing a centered person icon, and the last is a RowScope body for the sign-out row
 * label.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Feedback
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * SettingsScreen.kt 中固定的 Composable lambda 的单例包装
 */
internal object ComposableSingletonsSettingsScreen {

    /**
     * The Box has no size of its own, so it centers the 36dp icon within whatever bounds the
     * caller gives it.
     */
    internal val avatarIcon: @Composable () -> Unit = {
        Box(
            Modifier,
            contentAlignment = Alignment.Center
        ) {
            // A null content description marks the icon as decorative, so accessibility services
            // skip it.
            Icon(
                Icons.Default.Person, null,
                Modifier.size(36.dp), MaterialTheme.colorScheme.primary
            )
        }
    }

    /**
     * Unlike the later headers, this one has no leading spacer, so it starts flush with the top of
     * the list.
     */
    internal val notificationHeader: @Composable LazyItemScope.() -> Unit = {
        SettingsSectionHeader("通知设置")
    }

    /**
     * The 16dp spacer separates this section from the items emitted before it; the later section
     * headers repeat the pattern.
     */
    internal val privacyHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
        SettingsSectionHeader("隐私与安全")
    }

    internal val changePasswordItem: @Composable LazyItemScope.() -> Unit = {
        SettingsClickItem(
            Icons.Default.Lock, "修改密码", "定期修改密码保障账户安全",
            onClick = { }
        )
    }

    internal val displayHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
        SettingsSectionHeader("显示设置")
    }

    internal val languageItem: @Composable LazyItemScope.() -> Unit = {
        SettingsClickItem(
            Icons.Default.Language, "语言", "简体中文",
            onClick = { }
        )
    }

    internal val otherHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
        SettingsSectionHeader("其他")
    }

    internal val aboutItem: @Composable LazyItemScope.() -> Unit = {
        SettingsClickItem(
            Icons.Default.Info, "关于", "版本 1.0.0",
            onClick = { }
        )
    }

    internal val clearCacheItem: @Composable LazyItemScope.() -> Unit = {
        SettingsClickItem(
            Icons.Default.Storage, "清除缓存", "点击清除缓存",
            onClick = { }
        )
    }

    internal val feedbackItem: @Composable LazyItemScope.() -> Unit = {
        SettingsClickItem(
            Icons.Default.Feedback, "意见反馈", "帮助我们改进产品",
            onClick = { }
        )
    }

    /**
     * With no tint argument, the material3 Icon uses the current content color, so it matches the
     * text that follows the 8dp gap.
     */
    internal val logoutButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ExitToApp, null,
            Modifier.size(24.dp)
        )
        Spacer(Modifier.width(8.dp))
        Text("退出登录", fontSize = 17.sp)
    }
}
