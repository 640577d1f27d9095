/*
 * Runs the project tab as a drill-down driven by a stack of ProjNav entries. open pushes an entry,
 * back pops one, and only the top entry is drawn. Data comes from three ProjectViewModel state
 * flows for projects, tasks and incidents. An effect keyed on the top entry starts the incident
 * loads. Every page is wrapped in a header with a back action, and every list in a shell that
 * shows a spinner, an error or empty text before falling through to a LazyColumn. A home-screen
 * request can cut the stack back to its root and pick a sub-tab, after which the request is
 * consumed.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalvibex.dtbm.constants.UserSession
import com.jalvibex.dtbm.model.Incident
import com.jalvibex.dtbm.model.IncidentMapPoint
import com.jalvibex.dtbm.model.Project
import com.jalvibex.dtbm.model.Task
import com.jalvibex.dtbm.navigation.HomeNavRequest
import com.jalvibex.dtbm.ui.components.EmptyView
import com.jalvibex.dtbm.ui.components.PriorityBadge
import com.jalvibex.dtbm.ui.components.TaskStatusBadge
import com.jalvibex.dtbm.viewmodel.ProjectViewModel

/**
 * 工程：项目列表 / 任务列表两个子页签，按 [ProjNav] 栈下钻
 * 项目 → 任务 → 疑似险情 → 详情 / 地图 / 处置 / 处置建议；项目 → 项目下疑似险情。
 * 列表 key 适配类声明为 (Int) -> Any?，传给 items 的 key 需要 (Int) -> Any，故做转换。
 * 条目类（ProjectsRootItem 等）按类型直接调用：它们作为 @Composable 函数类型实现时，编译出的接口桥方法
 * 不可用，整体交给 items 运行时会报 AbstractMethodError。
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun ProjectTabContent(session: UserSession, onBack: () -> Unit, viewModel: ProjectViewModel = viewModel()) {
    val projectsState by viewModel.projectsState.collectAsState()
    val tasksState by viewModel.tasksState.collectAsState()
    val incidentsState by viewModel.incidentsState.collectAsState()
    // The stack starts with Projects, and back never removes that last entry, so last() always has
    // something to return. The stack is held with remember rather than rememberSaveable, so the
    // path restarts at Projects if this composable is recreated, while subTab is restored.
    val stack = remember { mutableStateListOf<ProjNav>(ProjNav.Projects) }
    var subTab by rememberSaveable { mutableIntStateOf(0) }

    fun open(nav: ProjNav) { stack.add(nav) }
    // 返回：先逐级退出导航栈，栈底再交给外层
    fun back() { if (stack.size > 1) stack.removeAt(stack.lastIndex) else onBack() }
    // System back is intercepted only while there is an entry to pop. At the root, system back is
    // left to outer handlers, while the header arrow still calls onBack.
    BackHandler(enabled = stack.size > 1) { back() }

    // 首页快速入口：0 = 项目列表，1 = 任务列表
    val requestedSubTab by HomeNavRequest.projectSubTab.collectAsState()
    // A null value means there is no pending request. The stack is cut to its root before the tab
    // is set, so a request for 1 made while viewing a task's incidents lands on the task list. The
    // request is consumed only after both updates.
    LaunchedEffect(requestedSubTab) {
        val tab = requestedSubTab ?: return@LaunchedEffect
        while (stack.size > 1) stack.removeAt(stack.lastIndex)
        subTab = tab
        HomeNavRequest.consumeProjectSubTab()
    }

    // The effect below restarts whenever the top entry changes by equality, which also covers
    // popping back to an incident list.
    val nav = stack.last()
    // 进入（或返回到）疑似险情列表时加载
    LaunchedEffect(nav) {
        // Returning from IncidentDetail makes Incidents the top entry again, so the list reloads.
        // Projects and tasks are never loaded by this effect, only by the retry actions.
        when (nav) {
            is ProjNav.Incidents -> viewModel.loadIncidentsByTask(nav.task.id)
            is ProjNav.ProjectIncidents -> viewModel.loadIncidentsByProject(nav.project.id)
            else -> Unit
        }
    }
    // Both task-list routes share this lambda, so an opened task always carries its owning project
    // into the incidents entry.
    val openTask: (Project, Task) -> Unit = { p, t -> open(ProjNav.Incidents(p, t)) }

    when (nav) {
        ProjNav.Projects -> ProjPage("工程", ::back) {
            // The indicator indexes the tab positions with subTab, so subTab must stay 0 or 1 to
            // match the two tabs built below.
            TabRow(
                selectedTabIndex = subTab,
                containerColor = Color.White,
                contentColor = Color(0xFF1890FF),
                indicator = { TabRowDefaults.SecondaryIndicator(Modifier.tabIndicatorOffset(it[subTab]), color = Color(0xFF1890FF)) },
            ) {
                listOf("项目列表", "任务列表").forEachIndexed { i, label ->
                    Tab(
                        selected = subTab == i, onClick = { subTab = i },
                        text = { Text(label, fontSize = 14.sp) },
                        selectedContentColor = Color(0xFF1890FF), unselectedContentColor = Color(0xFF666666),
                    )
                }
            }
            // Sub-tab 0 lists projects; any other value lists all tasks. In the all-tasks list, a
            // click on a task whose projectId matches no loaded project does nothing, because
            // openTask needs the Project.
            if (subTab == 0) {
                val projects = projectsState.projects
                ProjList(projectsState.isLoading, projectsState.error, projects.isEmpty(), "暂无项目", viewModel::loadProjects) {
                    // The first callback opens the project's tasks and the second opens its
                    // incidents directly.
                    val itemContent = ProjectsRootItem(projects, { open(ProjNav.Tasks(it)) }, { open(ProjNav.ProjectIncidents(it)) })
                    // Keys are project ids, and LazyColumn rejects duplicate keys, so ids must be
                    // unique within the list.
                    items(
                        count = projects.size,
                        key = ProjectsRootKey({ (it as Project).id }, projects) as (Int) -> Any,
                        contentType = ProjectsRootContentType(ProjectsRootNullContentType, projects),
                    ) { index -> itemContent(this, index) }
                }
            } else {
                // 全部任务：点击时按 projectId 找到所属项目再下钻
                TaskList(tasksState.tasks, tasksState.isLoading, tasksState.error, viewModel::loadTasks) { task ->
                    projectsState.projects.firstOrNull { it.id == task.projectId }?.let { openTask(it, task) }
                }
            }
        }
        is ProjNav.Tasks -> ProjPage("${nav.project.name} · 任务", ::back) {
            // Tasks are filtered locally by project id from the full task list. No per-project
            // request is made here, so the list shows whatever loadTasks last fetched.
            val tasks = tasksState.tasks.filter { it.projectId == nav.project.id }
            TaskList(tasks, tasksState.isLoading, tasksState.error, viewModel::loadTasks) { openTask(nav.project, it) }
        }
        is ProjNav.Incidents -> ProjPage("${nav.task.name} · 疑似险情", ::back) {
            // Both incident routes read the same incidentsState. Until the reload started by the
            // nav effect completes, this list can still show the previous route's incidents.
            val incidents = incidentsState.incidents
            ProjList(incidentsState.isLoading, incidentsState.error, incidents.isEmpty(), "暂无疑似险情",
                { viewModel.loadIncidentsByTask(nav.task.id) }) {
                // The task is carried into the detail entry so that the map route can later
                // rebuild the same path.
                val itemContent = TaskIncidentsItem(incidents) { open(ProjNav.IncidentDetail(nav.project, nav.task, it)) }
                items(
                    count = incidents.size,
                    key = TaskIncidentsKey({ (it as Incident).id }, incidents) as (Int) -> Any,
                    contentType = TaskIncidentsContentType(TaskIncidentsNullContentType, incidents),
                ) { index -> itemContent(this, index) }
            }
        }
        is ProjNav.ProjectIncidents -> ProjPage("${nav.project.name} · 疑似险情", ::back) {
            val incidents = incidentsState.incidents
            ProjList(incidentsState.isLoading, incidentsState.error, incidents.isEmpty(), "暂无疑似险情",
                { viewModel.loadIncidentsByProject(nav.project.id) }) {
                // The task is null here because these incidents were reached from the project
                // rather than from a task.
                val itemContent = ProjectDirectIncidentsItem(incidents) { open(ProjNav.IncidentDetail(nav.project, null, it)) }
                items(
                    count = incidents.size,
                    key = ProjectDirectIncidentsKey({ (it as Incident).id }, incidents) as (Int) -> Any,
                    contentType = ProjectDirectIncidentsContentType(ProjectDirectIncidentsNullContentType, incidents),
                ) { index -> itemContent(this, index) }
            }
        }
        is ProjNav.IncidentMap -> ProjPage(nav.incident.name ?: "疑似险情#${nav.incident.id}", ::back) {
            // The title falls back to the id, for example 疑似险情#42, when the incident has no name.
            // A missing startPos leaves the centre longitude, the centre latitude and the start
            // marker all null.
            val inc = nav.incident
            val point = IncidentMapPoint(
                id = inc.id, name = inc.name, severity = inc.severity, status = inc.status,
                centerLon = inc.startPos?.lon, centerLat = inc.startPos?.lat, startMarker = inc.startPos?.stake,
            )
            // 地图由详情页打开，点击点位回到详情
            IncidentMapScreen(points = listOf(point), onOpenDetail = { back() }, focusPoint = point)
        }
        // 详情 / 处置建议 / 疑似险情处置：复用疑似险情页签的页面，标题栏右侧加「地图」入口
        is ProjNav.IncidentDetail -> ProjIncidentPage(session, nav.incident, IncidentPageMode.INFO, ::back) {
            // Every detail mode pushes IncidentMap with the same project, task and incident, so
            // back from the map returns to the page that opened it.
            open(ProjNav.IncidentMap(nav.project, nav.task, nav.incident))
        }
        is ProjNav.IncidentSuggestion -> ProjIncidentPage(session, nav.incident, IncidentPageMode.SUGGESTION, ::back) {
            // No open call in this function pushes IncidentSuggestion or IncidentHandling. They
            // are drawn only if such an entry is already on the stack.
            open(ProjNav.IncidentMap(nav.project, nav.task, nav.incident))
        }
        is ProjNav.IncidentHandling -> ProjIncidentPage(session, nav.incident, IncidentPageMode.HANDLING, ::back) {
            open(ProjNav.IncidentMap(nav.project, nav.task, nav.incident))
        }
    }
}

@Composable
private fun ProjIncidentPage(session: UserSession, incident: Incident, mode: IncidentPageMode, onBack: () -> Unit, onOpenMap: () -> Unit) {
    // IncidentPage fills the box, and the map link is drawn over its top-end corner. The outer
    // padding positions the link, and the inner padding enlarges its touch area.
    Box(Modifier.fillMaxSize()) {
        IncidentPage(incident.id, mode, onBack = onBack, session = session)
        Text(
            "地图",
            modifier = Modifier.align(Alignment.TopEnd).padding(top = 12.dp, end = 8.dp)
                .clickable { onOpenMap() }.padding(horizontal = 8.dp, vertical = 4.dp),
            color = Color(0xFF1890FF), fontSize = 14.sp,
        )
    }
}

@Composable
private fun ProjPage(title: String, onBack: () -> Unit, content: @Composable () -> Unit) {
    // The header is placed above the content. The content itself must fill the remaining height,
    // as the list shell does with fillMaxSize.
    Column(Modifier.fillMaxSize().background(Color(0xFFF5F6F8))) {
        ScreenBackHeader(title, onBack)
        content()
    }
}

@Composable
private fun TaskList(tasks: List<Task>, loading: Boolean, error: String?, onRetry: () -> Unit, onTaskClick: (Task) -> Unit) {
    // The item content object is rebuilt only when the task list or the click callback changes
    // between recompositions.
    val itemContent = remember(tasks, onTaskClick) { TaskListItemContent(tasks, onTaskClick) }
    ProjList(loading, error, tasks.isEmpty(), "暂无任务", onRetry) {
        items(
            count = tasks.size,
            key = TaskListKey({ it.id }, tasks),
            contentType = TaskListContentType(TaskListDefaultContentType, tasks),
        ) { index -> itemContent(this, index) }
    }
}

// 列表外壳：加载中 / 错误（可重试）/ 空 / 列表
@Composable
private fun ProjList(loading: Boolean, error: String?, empty: Boolean, emptyText: String, onRetry: () -> Unit, content: LazyListScope.() -> Unit) {
    // Branch order matters. A non-empty list is always shown, even while loading or after an
    // error, so refreshes keep the old rows visible. An empty list shows the spinner first, then
    // the error with retry, then the empty text.
    when {
        empty && loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color(0xFF1890FF))
        }
        empty && error != null -> EmptyView(error, onRetry = onRetry)
        empty -> EmptyView(emptyText)
        else -> LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 12.dp),
            contentPadding = PaddingValues(vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = content,
        )
    }
}

@Composable
fun ProjectCard(project: Project, onTasksClick: () -> Unit, onIncidentsClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(10.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            project.name, color = Color(0xFF333333), fontSize = 15.sp, fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // A missing director or creator is shown as "-".
        Text("负责人：${project.director ?: "-"}    创建人：${project.creatorName ?: "-"}", color = Color(0xFF666666), fontSize = 13.sp)
        if (project.startTime != null || project.endTime != null) {
            // take(10) keeps the leading date part of a timestamp such as yyyy-MM-dd HH:mm:ss. The
            // row appears when either end is set, and the missing side shows "-".
            Text(
                "工期：${project.startTime?.take(10) ?: "-"} ~ ${project.endTime?.take(10) ?: "-"}",
                color = Color(0xFF999999), fontSize = 12.sp,
            )
        }
        // Null and blank memos are both skipped, so whitespace-only text never takes up a row.
        project.memo?.takeIf { it.isNotBlank() }?.let {
            Text(it, color = Color(0xFF999999), fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Equal weights split the row evenly between the two buttons.
            OutlinedButton(
                onClick = onTasksClick, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp),
                border = BorderStroke(1.dp, Color(0xFF1890FF)),
            ) { Text("任务", color = Color(0xFF1890FF), fontSize = 14.sp) }
            OutlinedButton(
                onClick = onIncidentsClick, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp),
                border = BorderStroke(1.dp, Color(0xFFFA8C16)),
            ) { Text("疑似险情", color = Color(0xFFFA8C16), fontSize = 14.sp) }
        }
    }
}

@Composable
fun TaskCard(task: Task, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(10.dp)).clickable { onClick() }.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                task.name, color = Color(0xFF333333), fontSize = 15.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
            )
            PriorityBadge(task.priority)
            Spacer(Modifier.width(6.dp))
            TaskStatusBadge(task.status)
        }
        // Null parts are dropped before joining, so a task without a project name reads as type ·
        // operator. operaterName is preferred over operatorName when both are set.
        Text(
            listOfNotNull(task.taskType, task.projectName, task.operaterName ?: task.operatorName).joinToString(" · "),
            color = Color(0xFF666666), fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        task.startTime?.let { Text("开始：$it", color = Color(0xFF999999), fontSize = 12.sp) }
        // progress is treated as a percentage: 45 becomes 0.45 for the bar and is printed as 45%.
        // Values outside 0 to 100 are passed on unchanged.
        task.progress?.let { p ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                LinearProgressIndicator(
                    progress = { p / 100f }, modifier = Modifier.weight(1f).height(4.dp),
                    color = Color(0xFF1890FF), trackColor = Color(0xFFF0F0F0),
                )
                Spacer(Modifier.width(8.dp))
                Text("$p%", color = Color(0xFF999999), fontSize = 12.sp)
            }
        }
    }
}
