/*
 * Renders the home tab from the HomeViewModel stats flow. A header shows the session's role name,
 * then the body shows one of three things chosen by the stats state: an error view with retry, a
 * spinner, or the dashboard. The dashboard holds the incident total, per-status counts, shortcut
 * counts for projects, tasks and decisions, and the latest incidents. Clickable tiles and the
 * total header never navigate directly; they call HomeNavRequest, so this file keeps no navigation
 * state. The private helpers HomeSection, StatBox and RecentIncidentRow only lay out the values
 * they are given.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalvibex.dtbm.constants.IncidentStatusConst
import com.jalvibex.dtbm.constants.UserSession
import com.jalvibex.dtbm.model.Incident
import com.jalvibex.dtbm.navigation.HomeNavRequest
import com.jalvibex.dtbm.ui.components.EmptyView
import com.jalvibex.dtbm.ui.components.IncidentSeverityBadge
import com.jalvibex.dtbm.ui.components.IncidentStatusBadge
import com.jalvibex.dtbm.viewmodel.HomeViewModel

/** 首页：疑似险情统计、工程/任务/研判数、最新 5 条疑似险情与快速入口。 */
@Composable
fun HomeTabContent(session: UserSession, viewModel: HomeViewModel = viewModel()) {
    // Collected as state, so each new stats value recomposes the whole tab, including the branch
    // chosen below.
    val stats by viewModel.stats.collectAsState()
    // 再次进入首页时刷新统计（首次由 ViewModel init 加载，此时 loading 为 true 不重复加载）
    LaunchedEffect(Unit) { if (!stats.loading) viewModel.load() }

    Column(Modifier.fillMaxSize().background(Color(0xFFF5F6F8))) {
        Row(
            Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("首页", color = Color(0xFF333333), fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // The role name is drawn as a rounded pill at the right end of the header, pushed
            // there by the weighted Spacer before it.
            session.roleDisplayName.let {
                Text(
                    it, color = Color(0xFF1890FF), fontSize = 12.sp,
                    modifier = Modifier.background(Color(0xFFE6F7FF), RoundedCornerShape(12.dp))
                        .padding(horizontal = 10.dp, vertical = 3.dp),
                )
            }
        }
        HorizontalDivider(color = Color(0xFFECECEC))

        // Order matters here: an error takes precedence over loading, so a failed load shows the
        // retry view. The dashboard is drawn only when there is no error and loading is false.
        when {
            stats.error != null -> EmptyView(stats.error!!, onRetry = { viewModel.load() })
            stats.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = Color(0xFF1890FF))
                    Spacer(Modifier.height(12.dp))
                    Text("加载中…", color = Color(0xFF999999), fontSize = 13.sp)
                }
            }
            else -> Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The header row opens the full incident list with the filter key "all", and its
                // extra text carries the total count.
                HomeSection("疑似险情统计", "共 ${stats.totalIncidents} 条") { HomeNavRequest.openIncidentList("all") }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each status constant is both the tile label and, through StatBox's default
                    // onClick, the filter passed to openIncidentList. Four weight-1 tiles split
                    // the row width equally, a quarter each.
                    StatBox(IncidentStatusConst.PENDING, stats.pending, Color(0xFFFF4D4F))
                    StatBox(IncidentStatusConst.PROCESSING, stats.processing, Color(0xFFFA8C16))
                    StatBox(IncidentStatusConst.PROCESSED, stats.processed, Color(0xFF52C41A))
                    StatBox(IncidentStatusConst.CLOSED, stats.closed, Color(0xFF999999))
                }
                // Passing null for both extra and onClick gives a plain title that does not
                // respond to taps.
                HomeSection("快速入口", null, null)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // These tiles pass their own onClick, so their labels are never sent as
                    // incident filters; three weighted tiles split the width in thirds.
                    StatBox("工程项目", stats.projectCount, Color(0xFF1890FF)) { HomeNavRequest.openProjectList() }
                    StatBox("任务", stats.taskCount, Color(0xFF13A8A8)) { HomeNavRequest.openTaskList() }
                    StatBox("已研判", stats.decisionCount, Color(0xFFCF1322)) { HomeNavRequest.openIncidentDiagnosis() }
                }
                HomeSection("最新疑似险情", null, null)
                // An empty recent list shows a placeholder, and the forEach below then draws
                // nothing, so the placeholder and rows never appear together.
                if (stats.recent.isEmpty()) {
                    Text("暂无疑似险情", color = Color(0xFF999999), fontSize = 13.sp, modifier = Modifier.padding(8.dp))
                }
                stats.recent.forEach { RecentIncidentRow(it) }
            }
        }
    }
}

@Composable
private fun HomeSection(title: String, extra: String?, onClick: (() -> Unit)?) {
    Row(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable { onClick() } else Modifier),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = Color(0xFF333333), fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.weight(1f))
        if (extra != null) Text("$extra ›", color = Color(0xFF1890FF), fontSize = 13.sp)
    }
}

// 状态计数卡片：点击默认跳转到按该状态筛选的疑似险情列表
@Composable
private fun RowScope.StatBox(
    label: String,
    count: Int,
    color: Color,
    onClick: () -> Unit = { HomeNavRequest.openIncidentList(label) },
) {
    // weight(1f) needs the RowScope receiver, which is why StatBox can only be placed inside a
    // Row. clickable comes before padding, so the padded area also takes taps.
    Column(
        Modifier.weight(1f).background(Color.White, RoundedCornerShape(10.dp)).clickable { onClick() }
            .padding(vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("$count", color = color, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(label, color = Color(0xFF666666), fontSize = 12.sp)
    }
}

/**
 * One card per recent incident: the title and status badge on the first line, then the severity
 * badge and a metadata line on the second.
 */
@Composable
private fun RecentIncidentRow(incident: Incident) {
    Column(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(10.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A missing name falls back to "疑似险情#" plus the id. The weight lets a long title
            // ellipsize instead of squeezing the status badge.
            Text(
                incident.name ?: "疑似险情#${incident.id}", color = Color(0xFF333333), fontSize = 14.sp,
                fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            IncidentStatusBadge(incident.status)
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            IncidentSeverityBadge(incident.severity)
            // Joins the project name and discovery time with " · " and drops whichever is null; an
            // empty line results when both are null. The time is cut to minutes, e.g.
            // "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm" after replacing T and taking 16
            // characters.
            Text(
                listOfNotNull(incident.projectName, incident.discoveryTime?.replace('T', ' ')?.take(16))
                    .joinToString(" · "),
                color = Color(0xFF999999), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
