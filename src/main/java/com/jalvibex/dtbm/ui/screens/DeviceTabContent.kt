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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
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
import com.jalvibex.dtbm.model.GroundPenetratingRadar
import com.jalvibex.dtbm.model.TransientElectromagnetic
import com.jalvibex.dtbm.model.Vehicle
import com.jalvibex.dtbm.model.VehicleLiveStatus
import com.jalvibex.dtbm.ui.components.EmptyView
import com.jalvibex.dtbm.ui.components.EquipmentStatusBadge
import com.jalvibex.dtbm.viewmodel.DeviceViewModel

/**
 * 设备：车辆 / 瞬变电磁仪 / 地质雷达 三个列表，车辆可打开地图详情。
 * 条目类按类型直接调用（见 ProjectTabContent 的说明）。
 */
@Composable
fun DeviceTabContent(onBack: () -> Unit, viewModel: DeviceViewModel = viewModel()) {
    val vehiclesState by viewModel.vehiclesState.collectAsState()
    val temState by viewModel.temState.collectAsState()
    val gprState by viewModel.gprState.collectAsState()
    val liveStatusMap by viewModel.liveStatusMap.collectAsState()
    var subTab by rememberSaveable { mutableIntStateOf(0) }
    var openVehicle by remember { mutableStateOf<Vehicle?>(null) }
    // 弹窗展示仪器信息：标题 + 各行
    var infoDialog by remember { mutableStateOf<Pair<String, List<String>>?>(null) }

    // 实时状态仅在请求时加载：进入本页加载一次
    LaunchedEffect(Unit) { viewModel.loadVehicleLiveStatus() }

    val vehicle = openVehicle
    if (vehicle != null) {
        VehicleDetail(vehicle, vehicle.deviceNo?.let { liveStatusMap[it] }, viewModel) { openVehicle = null }
        return
    }

    Column(Modifier.fillMaxSize().background(Color(0xFFF5F6F8))) {
        ScreenBackHeader("设备", onBack)
        TabRow(
            selectedTabIndex = subTab,
            containerColor = Color.White,
            contentColor = Color(0xFF1890FF),
            indicator = { TabRowDefaults.SecondaryIndicator(Modifier.tabIndicatorOffset(it[subTab]), color = Color(0xFF1890FF)) },
        ) {
            listOf("车辆", "瞬变电磁仪", "地质雷达").forEachIndexed { i, label ->
                Tab(
                    selected = subTab == i, onClick = { subTab = i },
                    text = { Text(label, fontSize = 14.sp) },
                    selectedContentColor = Color(0xFF1890FF), unselectedContentColor = Color(0xFF666666),
                )
            }
        }
        when (subTab) {
            0 -> DeviceList(vehiclesState.isLoading, vehiclesState.error, vehiclesState.vehicles.size, "暂无车辆",
                { viewModel.loadVehicles(); viewModel.loadVehicleLiveStatus() }) {
                val vehicles = vehiclesState.vehicles
                val itemContent = VehicleListItem(vehicles, { openVehicle = it }, liveStatusMap)
                items(
                    count = vehicles.size,
                    key = VehicleListKey({ (it as Vehicle).id }, vehicles),
                    contentType = VehicleListContentType({ it?.let(VehicleListNullContentType) }, vehicles),
                ) { index -> itemContent(this, index) }
            }
            1 -> DeviceList(temState.isLoading, temState.error, temState.temList.size, "暂无瞬变电磁仪", viewModel::loadTEM) {
                val list = temState.temList
                val itemContent = TemListItem(list) { infoDialog = (it.name ?: "瞬变电磁仪") to instrumentLines(it.info, it.admin, it.adminContactInfo, it.totalUsageTime, it.createdAt) }
                items(
                    count = list.size,
                    key = TemListKey({ (it as TransientElectromagnetic).id }, list),
                    contentType = TemListContentType({ it?.let(TemListNullContentType) }, list),
                ) { index -> itemContent(this, index) }
            }
            else -> DeviceList(gprState.isLoading, gprState.error, gprState.gprList.size, "暂无地质雷达", viewModel::loadGPR) {
                val list = gprState.gprList
                val itemContent = GprListItem(list) { infoDialog = (it.name ?: "地质雷达") to instrumentLines(it.info, it.admin, it.adminContactInfo, it.totalUsageTime, it.createdAt) }
                items(
                    count = list.size,
                    key = GprListKey({ (it as GroundPenetratingRadar).id }, list),
                    contentType = GprListContentType({ it?.let(GprListNullContentType) }, list),
                ) { index -> itemContent(this, index) }
            }
        }
    }

    infoDialog?.let { (title, lines) ->
        AlertDialog(
            onDismissRequest = { infoDialog = null },
            title = { Text(title) },
            text = { Column(verticalArrangement = Arrangement.spacedBy(6.dp)) { lines.forEach { Text(it, fontSize = 14.sp) } } },
            confirmButton = { TextButton(onClick = { infoDialog = null }) { Text("关闭") } },
        )
    }
}

private fun instrumentLines(info: String?, admin: String?, contact: String?, usage: Int?, createdAt: String?) = listOfNotNull(
    info?.let { "说明：$it" }, admin?.let { "负责人：$it" }, contact?.let { "联系方式：$it" },
    usage?.let { "累计使用时长：$it" }, createdAt?.let { "创建时间：${it.replace('T', ' ').take(19)}" },
)

// 列表外壳：加载中 / 错误（可重试）/ 空 / 列表
@Composable
private fun DeviceList(
    loading: Boolean,
    error: String?,
    size: Int,
    emptyText: String,
    onRetry: () -> Unit,
    content: LazyListScope.() -> Unit,
) {
    when {
        size == 0 && loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color(0xFF1890FF))
        }
        size == 0 && error != null -> EmptyView(error, onRetry = onRetry)
        size == 0 -> EmptyView(emptyText)
        else -> LazyColumn(
            Modifier.fillMaxSize().padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            contentPadding = PaddingValues(vertical = 10.dp),
            content = content,
        )
    }
}

// 车辆详情：地图（实时位置 + 历史轨迹）+ 实时数据
@Composable
private fun VehicleDetail(vehicle: Vehicle, liveStatus: VehicleLiveStatus?, viewModel: DeviceViewModel, onBack: () -> Unit) {
    val track by viewModel.vehicleTrack.collectAsState()
    LaunchedEffect(vehicle.deviceNo) { vehicle.deviceNo?.let { viewModel.loadVehicleTrack(it) } }
    BackHandler { onBack() }
    Column(Modifier.fillMaxSize().background(Color(0xFFF5F6F8))) {
        ScreenBackHeader(vehicle.name ?: "车辆详情", onBack)
        VehicleMapView(vehicle.name ?: "", liveStatus, track, Modifier.fillMaxWidth().weight(1f))
        Column(
            Modifier.fillMaxWidth().background(Color.White).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("设备号：${vehicle.deviceNo ?: "-"}", color = Color(0xFF333333), fontSize = 14.sp, modifier = Modifier.weight(1f))
                EquipmentStatusBadge(vehicle.status)
            }
            Text("速度：${liveStatus?.speed?.let { "$it km/h" } ?: "-"}", color = Color(0xFF666666), fontSize = 13.sp)
            Text("定位时间：${liveStatus?.gpsReportTime?.replace('T', ' ')?.take(19) ?: "-"}", color = Color(0xFF666666), fontSize = 13.sp)
            Text("轨迹点：${track.size}", color = Color(0xFF666666), fontSize = 13.sp)
        }
    }
}

@Composable
fun VehicleCard(vehicle: Vehicle, liveStatus: VehicleLiveStatus?, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(10.dp)).clickable { onClick() }.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                vehicle.name ?: "车辆#${vehicle.id}", color = Color(0xFF333333), fontSize = 15.sp,
                fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
            )
            EquipmentStatusBadge(vehicle.status)
        }
        Text("设备号：${vehicle.deviceNo ?: "-"}", color = Color(0xFF666666), fontSize = 13.sp)
        Row {
            Text("速度：${liveStatus?.speed?.let { "$it km/h" } ?: "-"}", color = Color(0xFF666666), fontSize = 13.sp)
            Spacer(Modifier.width(16.dp))
            Text(
                "上报：${liveStatus?.gpsReportTime?.replace('T', ' ')?.take(19) ?: "-"}",
                color = Color(0xFF999999), fontSize = 13.sp, maxLines = 1,
            )
        }
    }
}

@Composable
fun TEMCard(item: TransientElectromagnetic, onClick: () -> Unit) {
    InstrumentCard(item.name ?: "瞬变电磁仪#${item.id}", item.status, item.admin, item.totalUsageTime, onClick)
}

@Composable
fun GPRCard(item: GroundPenetratingRadar, onClick: () -> Unit) {
    InstrumentCard(item.name ?: "地质雷达#${item.id}", item.status, item.admin, item.totalUsageTime, onClick)
}

@Composable
private fun InstrumentCard(name: String, status: String?, admin: String?, usage: Int?, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(10.dp)).clickable { onClick() }.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                name, color = Color(0xFF333333), fontSize = 15.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
            )
            EquipmentStatusBadge(status)
        }
        Text("负责人：${admin ?: "-"}    累计使用：${usage ?: 0}", color = Color(0xFF666666), fontSize = 13.sp)
    }
}

/** 页面顶部：「‹ 返回」+ 标题（与历史消息页一致）。 */
@Composable
internal fun ScreenBackHeader(title: String, onBack: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 8.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "‹ 返回",
            modifier = Modifier.clickable { onBack() }.padding(horizontal = 8.dp, vertical = 4.dp),
            color = Color(0xFF1890FF), fontSize = 15.sp,
        )
        Spacer(Modifier.width(4.dp))
        Text(
            title, color = Color(0xFF333333), fontSize = 17.sp, fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
    HorizontalDivider(color = Color(0xFFECECEC))
}
