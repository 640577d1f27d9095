/*
 * Builds the suspected-incident tab from the flows of one IncidentViewModel and from local Compose
 * state that picks the sub-tab, the map mode, the open page and the dialogs. Navigation and push
 * requests are applied by effects and then consumed. A non-null page replaces the whole tab with
 * IncidentPage. Otherwise the screen shows a header, a tab row, a pending-call panel and one
 * content branch per sub-tab, and each list goes through IncidentListOrEmpty. The card, chip and
 * picker-row composables render single entries, and the project picker and assign dialogs sit on
 * top.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalvibex.dtbm.constants.Roles
import com.jalvibex.dtbm.constants.UserSession
import com.jalvibex.dtbm.model.CallResponse
import com.jalvibex.dtbm.model.Incident
import com.jalvibex.dtbm.model.Project
import com.jalvibex.dtbm.navigation.HomeNavRequest
import com.jalvibex.dtbm.push.JPushManager
import com.jalvibex.dtbm.ui.components.EmptyView
import com.jalvibex.dtbm.ui.components.IncidentSeverityBadge
import com.jalvibex.dtbm.ui.components.IncidentStatusBadge
import com.jalvibex.dtbm.viewmodel.IncidentViewModel

/**
 * Each option pairs a filter value with its label. The first element is used as the lazy-row key,
 * so it must be unique within its list. In the map status row, the value "all" matches every
 * status.
 */
private val statusOptions = listOf("all" to "全部状态", "待处理" to "待处理", "处理中" to "处理中", "已处理" to "已处理", "已关闭" to "已关闭")
private val timeOptions = listOf("all" to "全部时间", "today" to "今天", "7d" to "近7天", "30d" to "近30天")
private val ownerOptions = listOf("all" to "全部归属", "none" to "未绑定工程", "project" to "工程")
/**
 * visibleCount starts at this value and grows by it on each load-more. For example, 45 filtered
 * incidents show 20, then 40, then 60; at 60, hasMore (45 > 60) is false.
 */
private const val PAGE_SIZE = 20

/** The hand-lowered key adapters return Any?; the lazy list accepts null keys at run time. */
@Suppress("UNCHECKED_CAST")
private fun incidentKeyOf(f: (Int) -> Any?) = f as (Int) -> Any

/** 疑似险情：全部（筛选 + 列表 / 地图）、我的上报、研判、指派给我；卡片动作打开详情 / 处置建议 / 疑似险情处置页。 */
@Composable
fun IncidentTabContent(session: UserSession, onBack: () -> Unit) {
    val vm: IncidentViewModel = viewModel()
    val allState by vm.allIncidentsState.collectAsState()
    val filtered by vm.filteredIncidents.collectAsState()
    val myState by vm.myIncidentsState.collectAsState()
    val assignedState by vm.assignedState.collectAsState()
    val projects by vm.projects.collectAsState()
    val mapPoints by vm.mapPoints.collectAsState()
    val focusId by vm.focusIncidentId.collectAsState()
    val pendingCalls by vm.pendingCalls.collectAsState()
    val respondError by vm.respondError.collectAsState()
    // These four are kept as State objects rather than delegated values, so the chip items receive
    // the State itself.
    val selectedStatus = vm.selectedStatus.collectAsState()
    val timeFilter = vm.timeFilter.collectAsState()
    val ownerFilter = vm.ownerFilter.collectAsState()
    val selectedProjectIds = vm.selectedProjectIds.collectAsState()
    // Only subTab and mapMode use rememberSaveable, so they survive recreation. The remembered
    // values below reset when this composable leaves composition.
    var subTab by rememberSaveable { mutableIntStateOf(0) }
    var mapMode by rememberSaveable { mutableStateOf(false) }
    // The map status filter is local and separate from vm.selectedStatus, so changing it in map
    // mode leaves the list filters untouched.
    val mapStatus = remember { mutableStateOf("all") }
    val showProjectPicker = remember { mutableStateOf(false) }
    // All this state is declared before the early return for an open page, so the filters, paging
    // and dialog targets are still there when the page is closed.
    var visibleCount by remember { mutableIntStateOf(PAGE_SIZE) }
    var page by remember { mutableStateOf<Pair<Long, IncidentPageMode>?>(null) }
    var assignTarget by remember { mutableStateOf<Incident?>(null) }
    // canAssign decides whether GroupedIncidentList gets an assign callback. IncidentCard shows
    // the assign button only when that callback is non-null.
    val canAssign = session.isSuperAdmin || session.role == Roles.PROJECT_ADMIN

    // Keyed on the view model, so polling is started once per view-model instance and not on every
    // recomposition.
    LaunchedEffect(vm) { vm.startCallPolling() }
    // Reloads the assigned list every time sub-tab 3 is entered, not only the first time.
    LaunchedEffect(subTab) { if (subTab == 3) vm.loadAssignedToMe() }
    // Map points are reloaded each time map mode is switched on.
    LaunchedEffect(mapMode) { if (mapMode) vm.loadMapPoints() }
    // 首页入口：状态筛选 / 子页签（2 = 研判）
    val navStatus by HomeNavRequest.incidentStatusFilter.collectAsState()
    // A null value means no request is pending. A request forces sub-tab 0 in list mode, because
    // the filter rows exist only there, and is consumed after the filter is applied.
    LaunchedEffect(navStatus) {
        val s = navStatus ?: return@LaunchedEffect
        subTab = 0; mapMode = false
        vm.setStatusFilter(s)
        HomeNavRequest.consumeIncidentStatusFilter()
    }
    val navSubTab by HomeNavRequest.incidentSubTab.collectAsState()
    LaunchedEffect(navSubTab) {
        // The elvis return inside the assignment leaves subTab unchanged when no sub-tab request
        // is pending.
        subTab = navSubTab ?: return@LaunchedEffect
        mapMode = false
        HomeNavRequest.consumeIncidentSubTab()
    }
    // 点击推送通知：打开该险情详情
    val pushId by JPushManager.pendingIncidentId.collectAsState()
    // A pending push incident id opens its page in INFO mode, ahead of any sub-tab, and is then
    // consumed.
    LaunchedEffect(pushId) {
        page = (pushId ?: return@LaunchedEffect) to IncidentPageMode.INFO
        JPushManager.consumePending()
    }

    // Remembered so both lambdas keep one identity across recompositions. They only write the page
    // state.
    val openPageFor: (Long, IncidentPageMode) -> Unit = remember { { id, mode -> page = id to mode } }
    val openDetail: (Incident) -> Unit = remember { { page = it.id to IncidentPageMode.INFO } }
    // Copied into a local val because a delegated var cannot be smart-cast to non-null.
    val current = page
    // While a page is open it is the only thing composed. The back handler, the header and both
    // dialogs below are skipped, and the page's onBack clears page to return here.
    if (current != null) {
        IncidentPage(current.first, current.second, onBack = { page = null }, session = session)
        return
    }
    // Enabled only in map mode, where Back returns to the list. In list mode, Back is left to
    // whatever handler sits further out.
    BackHandler(enabled = mapMode) { mapMode = false }

    Column(Modifier.fillMaxSize().background(Color(0xFFF5F6F8))) {
        Row(
            Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 8.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "‹ 返回", modifier = Modifier.clickable { onBack() }.padding(horizontal = 8.dp, vertical = 4.dp),
                color = Color(0xFF1890FF), fontSize = 15.sp,
            )
            Spacer(Modifier.width(4.dp))
            Text("疑似险情", color = Color(0xFF333333), fontSize = 17.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // The map/list switch exists only on sub-tab 0. The other tabs never read mapMode,
            // though it stays set until changed.
            if (subTab == 0) {
                Text(
                    if (mapMode) "列表" else "地图",
                    modifier = Modifier.clickable { mapMode = !mapMode }.padding(horizontal = 8.dp, vertical = 4.dp),
                    color = Color(0xFF1890FF), fontSize = 14.sp,
                )
            }
            // On sub-tab 3, the assigned list is reloaded in addition to vm.refresh().
            Text(
                "刷新", modifier = Modifier.clickable { vm.refresh(); if (subTab == 3) vm.loadAssignedToMe() }
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = Color(0xFF1890FF), fontSize = 14.sp,
            )
        }
        // The label order must match the subTab numbers tested in the when below: 0 all, 1 my
        // reports, 2 diagnosis, and every other index goes to the assigned list.
        TabRow(selectedTabIndex = subTab, containerColor = Color.White, contentColor = Color(0xFF1890FF)) {
            listOf("全部", "我的上报", "研判", "指派给我").forEachIndexed { i, label ->
                Tab(
                    selected = subTab == i, onClick = { subTab = i },
                    text = { Text(label, fontSize = 14.sp) },
                    selectedContentColor = Color(0xFF1890FF), unselectedContentColor = Color(0xFF666666),
                )
            }
        }
        // The pending-call panel appears above the content on every sub-tab, whenever there is at
        // least one pending call.
        if (pendingCalls.isNotEmpty()) PendingCallsPanel(pendingCalls, respondError, vm, openPageFor)

        // The three filter rows appear only in list mode of sub-tab 0. Map mode has its own status
        // row that writes mapStatus instead.
        if (subTab == 0 && !mapMode) {
            // 状态筛选
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(
                    statusOptions.size,
                    key = incidentKeyOf(StatusChipKey({ (it as Pair<*, *>).first }, statusOptions)),
                    contentType = StatusChipContentType(StatusChipNullContentType, statusOptions),
                ) { StatusChipItem(statusOptions, vm, selectedStatus).invoke(this, it, currentComposer, 0) }
            }
            // 时间筛选
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(
                    timeOptions.size,
                    key = incidentKeyOf(TimeChipKey({ (it as Pair<*, *>).first }, timeOptions)),
                    contentType = TimeChipContentType(TimeChipNullContentType, timeOptions),
                ) { TimeChipItem(timeOptions, vm, timeFilter).invoke(this, it, currentComposer, 0) }
            }
            // 归属筛选；「工程」打开工程多选
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(
                    ownerOptions.size,
                    key = incidentKeyOf(OwnerChipKey({ (it as Pair<*, *>).first }, ownerOptions)),
                    contentType = OwnerChipContentType(OwnerChipNullContentType, ownerOptions),
                ) {
                    // The owner chips also receive showProjectPicker, which is the flag that opens
                    // the project dialog further down.
                    OwnerChipItem(ownerOptions, vm, selectedProjectIds, ownerFilter, showProjectPicker)
                        .invoke(this, it, currentComposer, 0)
                }
            }
        }

        when {
            subTab == 0 && mapMode -> {
                // 地图模式：状态筛选 + 地图 + 下方列表
                LazyRow(contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(
                        statusOptions.size,
                        key = StatusItemKey({ it.first }, statusOptions),
                        contentType = StatusItemContentType(StatusItemNullContentType, statusOptions),
                    ) { MapStatusChipItem(statusOptions, mapStatus).invoke(this, it, currentComposer, 0) }
                }
                // With ms equal to "all", every point passes. Any other value keeps only exact
                // status matches; for example, "处理中" keeps only points whose status is "处理中".
                val ms = mapStatus.value
                val points = mapPoints.filter { ms == "all" || it.status == ms }
                // focusPoint is looked up in the unfiltered mapPoints, so the focused id is found
                // even when mapStatus hides that point from points.
                IncidentMapScreen(
                    points = points,
                    onOpenDetail = { openPageFor(it, IncidentPageMode.INFO) },
                    modifier = Modifier.fillMaxWidth().height(320.dp),
                    focusPoint = mapPoints.firstOrNull { it.id == focusId },
                    onFocusConsumed = { vm.clearFocus() },
                    onActionClick = { mapMode = false },
                )
                // The list under the map uses allState.incidents with only mapStatus applied. The
                // view-model filters that shape `filtered` are not used here.
                val list = allState.incidents.filter { ms == "all" || it.status == ms }
                if (list.isEmpty()) EmptyView("暂无疑似险情")
                else LazyColumn(Modifier.fillMaxSize().background(Color.White)) {
                    items(list.size, key = MapItemKey({ it.id }, list), contentType = MapItemContentType(MapItemNullContentType, list)) {
                        // A tap asks the view model to focus the map on that incident. The focus
                        // comes back through focusIncidentId and is cleared through
                        // onFocusConsumed.
                        MapIncidentListItem(list[it]) { inc -> vm.focusOnMap(inc.id) }
                    }
                }
            }
            // The empty check uses the filtered list, while loading and error come from allState.
            // So a loaded list that the filters empty out shows the plain empty view, not an
            // error.
            subTab == 0 -> IncidentListOrEmpty(allState.isLoading, allState.error, filtered.isEmpty(), vm::loadAllIncidents) {
                // Only the first visibleCount filtered incidents are passed on. hasMore stays true
                // while more remain, and loading more adds PAGE_SIZE to visibleCount.
                GroupedIncidentList(
                    filtered.take(visibleCount), openDetail,
                    { openPageFor(it.id, IncidentPageMode.SUGGESTION) },
                    { openPageFor(it.id, IncidentPageMode.HANDLING) },
                    if (canAssign) { inc -> assignTarget = inc } else null,
                    hasMore = filtered.size > visibleCount,
                ) { visibleCount += PAGE_SIZE }
            }
            subTab == 1 -> IncidentListOrEmpty(myState.isLoading, myState.error, myState.incidents.isEmpty(), vm::loadMyIncidents) {
                IncidentList(myState.incidents, openDetail)
            }
            subTab == 2 -> {
                // 研判：已下达处置决策的疑似险情
                val list = allState.incidents.filter { !it.handlingSuggestion.isNullOrBlank() }
                IncidentListOrEmpty(allState.isLoading, allState.error, list.isEmpty(), vm::loadAllIncidents) {
                    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        items(list.size, key = IncidentItemKey({ it.id }, list), contentType = IncidentItemContentType(IncidentItemNullContentType, list)) {
                            DiagnosisCardItem(list, openDetail).invoke(this, it, currentComposer, 0)
                        }
                    }
                }
            }
            else -> IncidentListOrEmpty(assignedState.isLoading, assignedState.error, assignedState.incidents.isEmpty(), vm::loadAssignedToMe) {
                val list = assignedState.incidents
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(list.size, key = IncidentItemKey({ it.id }, list), contentType = IncidentItemContentType(IncidentItemNullContentType, list)) {
                        with(IncidentItemContent(list, openPageFor)) { Item(it) }
                    }
                }
            }
        }
    }

    if (showProjectPicker.value) {
        // The remember sits inside the if, so each opening of the dialog starts from a fresh copy
        // of the current selection. Cancel or dismiss throws away the edits.
        val picked = remember { mutableStateListOf<Long>().apply { addAll(selectedProjectIds.value) } }
        AlertDialog(
            onDismissRequest = { showProjectPicker.value = false },
            title = { Text("选择工程") },
            text = {
                if (projects.isEmpty()) Text("暂无工程", color = Color(0xFF999999))
                else LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    items(
                        projects.size,
                        key = incidentKeyOf(ProjectPickerKey({ (it as Project).id }, projects)),
                        contentType = ProjectPickerContentType(ProjectPickerNullContentType, projects),
                    ) { ProjectPickerItem(projects, picked)(this, it) }
                }
            },
            confirmButton = {
                TextButton(onClick = { vm.setSelectedProjectIds(picked.toSet()); showProjectPicker.value = false }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { showProjectPicker.value = false }) { Text("取消") } },
        )
    }
    // The assign dialog stays up while assignTarget is non-null. Its close callback clears the
    // target.
    assignTarget?.let { IncidentAssignDialog(it, vm) { assignTarget = null } }
}

/** 加载中 / 出错 / 空列表占位，否则显示列表。 */
@Composable
private fun IncidentListOrEmpty(loading: Boolean, error: String?, empty: Boolean, onRetry: () -> Unit, content: @Composable () -> Unit) {
    // The order matters. Existing items stay visible during a reload or after an error, because a
    // non-empty list wins first. The spinner and the error appear only when there is nothing to
    // show, and the error view offers onRetry.
    when {
        !empty -> content()
        loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = Color(0xFF1890FF)) }
        error != null -> EmptyView(error, onRetry = onRetry)
        else -> EmptyView("暂无疑似险情")
    }
}

/** 联系人确认：待响应卡片，可填备注后确认。 */
@Composable
private fun PendingCallsPanel(calls: List<CallResponse>, error: String?, vm: IncidentViewModel, openPageFor: (Long, IncidentPageMode) -> Unit) {
    Column(
        Modifier.fillMaxWidth().heightIn(max = 260.dp).background(Color(0xFFFFF7E6)).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The header count is the number of calls passed in, which is never zero here because the
        // caller checks for that.
        Text("📞 联系人确认（${calls.size}）", color = Color(0xFFFA8C16), fontSize = 14.sp, fontWeight = FontWeight.Bold)
        error?.let { Text(it, color = Color(0xFFFF4D4F), fontSize = 12.sp) }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // These items have no keys, so rows are matched by position.
            items(calls.size) { i ->
                val call = calls[i]
                // Keyed on call.id, so when a different call lands at the same position its note
                // starts empty instead of keeping the previous text.
                var note by remember(call.id) { mutableStateOf("") }
                Column(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(8.dp)).padding(10.dp)) {
                    // The text falls back from instruction to triggerReason to a fixed prompt.
                    Text(call.instruction ?: call.triggerReason ?: "请确认收到", color = Color(0xFF333333), fontSize = 14.sp)
                    call.deadline?.let { Text("截止：$it", color = Color(0xFF999999), fontSize = 12.sp) }
                    OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), placeholder = { Text("备注（可选）") }, singleLine = true)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The view button appears only when the call has an incident id.
                        call.incidentId?.let { id -> OutlinedButton(onClick = { openPageFor(id, IncidentPageMode.INFO) }) { Text("查看") } }
                        // A call without an id does nothing when pressed. Otherwise the note is
                        // sent as typed, even if it is empty.
                        Button(
                            onClick = { call.id?.let { vm.respondCall(it, note) } },
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1890FF)),
                        ) { Text("确认收到") }
                    }
                }
            }
        }
    }
}

/** 我的上报：仅点击打开详情。 */
@Composable
private fun IncidentList(incidents: List<Incident>, onItemClick: (Incident) -> Unit) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        items(incidents.size, key = IncidentListKey({ it.id }, incidents), contentType = IncidentListContentType(IncidentListNullContentType, incidents)) {
            IncidentListItemContent(incidents, onItemClick).invoke(this, it, currentComposer, 0)
        }
    }
}

/** 按状态分组的列表（视图模型已按状态、时间排序），滚到底部时追加下一页。 */
@Composable
private fun GroupedIncidentList(
    incidents: List<Incident>,
    onItemClick: (Incident) -> Unit,
    onSuggestion: (Incident) -> Unit,
    onHandling: (Incident) -> Unit,
    onAssign: ((Incident) -> Unit)?,
    hasMore: Boolean,
    onLoadMore: () -> Unit,
) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // groupBy keeps statuses in order of first appearance and keeps the items' order inside
        // each group. A null status is grouped under "未知". Header keys are unique because the
        // group keys are distinct.
        incidents.groupBy { it.status ?: "未知" }.forEach { (status, group) ->
            item(key = "status-$status") {
                // The count is taken from the visible page only, so it can grow as more pages are
                // appended.
                Text("$status（${group.size}）", color = Color(0xFF666666), fontSize = 13.sp, fontWeight = FontWeight.Medium)
            }
            items(group.size, key = GroupedIncidentKey({ it.id }, group), contentType = GroupedIncidentContentType(GroupedIncidentNullContentType, group)) {
                GroupedIncidentItemContent(group, onItemClick, onSuggestion, onHandling, onAssign).invoke(this, it, currentComposer, 0)
            }
        }
        // The load-more item is composed only when the LazyColumn reaches it. Its effect is keyed
        // on incidents.size, so it restarts after each appended page and again while the item
        // stays in view.
        if (hasMore) item(key = "load-more") {
            LaunchedEffect(incidents.size, block = GroupedIncidentLoadMore(onLoadMore))
            Text("加载中…", Modifier.fillMaxWidth().padding(8.dp), color = Color(0xFF999999), fontSize = 12.sp)
        }
    }
}

/** 疑似险情卡片；处置建议 / 疑似险情处置 / 指派按钮仅在传入对应回调时显示。 */
@Composable
fun IncidentCard(
    incident: Incident,
    onClick: () -> Unit,
    onSuggestion: (() -> Unit)? = null,
    onHandling: (() -> Unit)? = null,
    onAssign: (() -> Unit)? = null,
) {
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                IncidentSeverityBadge(incident.severity)
                IncidentStatusBadge(incident.status)
            }
            // When there is no name, the card falls back to "疑似险情#" followed by the id.
            Text(incident.name ?: "疑似险情#${incident.id}", color = Color(0xFF333333), fontSize = 15.sp, fontWeight = FontWeight.Medium)
            incident.projectName?.let { Text("工程：$it", color = Color(0xFF666666), fontSize = 12.sp) }
            incident.startPos?.stake?.let { Text("📍 $it", color = Color(0xFF999999), fontSize = 12.sp) }
            // The reporter falls back to "-". The time falls back from promulgationTime to
            // createdAt and then to an empty string.
            Text(
                "上报：${incident.promulgatorName ?: "-"}  ${incident.promulgationTime ?: incident.createdAt ?: ""}",
                color = Color(0xFF999999), fontSize = 12.sp,
            )
            incident.assigneeName?.let { Text("受理人：$it", color = Color(0xFF666666), fontSize = 12.sp) }
            // The action row is composed only when at least one action callback was passed.
            if (onSuggestion != null || onHandling != null || onAssign != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A null suggestionCount is shown as 0.
                    onSuggestion?.let { OutlinedButton(onClick = it) { Text("处置建议 ${incident.suggestionCount ?: 0}", fontSize = 13.sp) } }
                    onHandling?.let {
                        Button(onClick = it, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFA8C16))) {
                            Text("疑似险情处置", fontSize = 13.sp)
                        }
                    }
                    onAssign?.let { TextButton(onClick = it) { Text("指派", fontSize = 13.sp) } }
                }
            }
        }
    }
}

/** 研判卡片：突出已下达的处置决策。 */
@JvmName("DiagnosisCardContent")
@Composable
fun DiagnosisCard(incident: Incident, onClick: () -> Unit) {
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                IncidentSeverityBadge(incident.severity)
                IncidentStatusBadge(incident.status)
            }
            Text(incident.name ?: "疑似险情#${incident.id}", color = Color(0xFF333333), fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Column(Modifier.fillMaxWidth().background(Color(0xFFFFF1F0), RoundedCornerShape(6.dp)).padding(8.dp)) {
                Text("🚩 处置决策", color = Color(0xFFCF1322), fontSize = 12.sp, fontWeight = FontWeight.Medium)
                // In the diagnosis list this is always non-blank, because the caller filters on
                // it. The empty-string fallback only matters for other callers.
                Text(incident.handlingSuggestion ?: "", color = Color(0xFF333333), fontSize = 13.sp)
            }
            Text(
                "💬 处置建议 ${incident.suggestionCount ?: 0}   ${incident.projectName ?: ""}",
                color = Color(0xFF999999), fontSize = 12.sp,
            )
        }
    }
}

/** Hand-lowered callers (DiagnosisCardItem) pass the composer themselves. */
fun DiagnosisCard(incident: Incident, onClick: () -> Unit, composer: Composer, changed: Int) =
    IncidentComposeBridge.diagnosisCard(incident, onClick, composer, changed)

/** 筛选胶囊（本应用自有，非 material3 FilterChip）。 */
@JvmName("FilterChipContent")
@Composable
fun FilterChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // The selected chip swaps its colors: a blue background with white text, against white with
    // grey text when not selected.
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = if (selected) Color(0xFF1890FF) else Color.White,
    ) {
        Text(
            label, Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
            color = if (selected) Color.White else Color(0xFF666666), fontSize = 13.sp,
        )
    }
}

/** Hand-lowered callers (StatusChipItem, TimeChipItem, OwnerChipItem) pass the composer themselves. */
fun FilterChip(label: String, selected: Boolean, onClick: () -> Unit, composer: Composer, changed: Int) =
    IncidentComposeBridge.filterChip(label, selected, onClick, composer, changed)

/** 工程多选的一行。 */
@Composable
fun ProjectPickRow(name: String, checked: Boolean, onClick: () -> Unit) {
    // Both the row click and the checkbox call onClick and ignore the new checked value. The
    // caller owns the toggle, so checked only changes when the caller updates it.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = { onClick() })
        Text(name, color = Color(0xFF333333), fontSize = 14.sp)
    }
    // The divider is drawn after every row, including the last one.
    HorizontalDivider(color = Color(0xFFF5F5F5))
}
