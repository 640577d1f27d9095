/*
 * Drives a multi-step evaluation flow from the state of one EvalViewModel. EvalTabContent collects
 * that state as s, picks the title and page from s.step, and sends both the top-bar back button
 * and the system back gesture through one goBack rule. Each page gets the same s and vm. Pages
 * draw lists and forms from the state and call vm methods for selections and submits. The
 * indicator form keeps its values in the view model. The water, event and reading forms keep
 * theirs in local remembered state, so those inputs are reset whenever the page leaves
 * composition.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalvibex.dtbm.constants.UserSession
import com.jalvibex.dtbm.model.EvalComponent
import com.jalvibex.dtbm.model.EvalIndicatorDef
import com.jalvibex.dtbm.model.EvalRun
import com.jalvibex.dtbm.model.enumOptions
import com.jalvibex.dtbm.viewmodel.EvalViewModel
import com.jalvibex.dtbm.viewmodel.EvalViewModel.Step
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * Shared with the indicator list cards and the run status chip, so changing it recolours both.
 */
val EvalBlue = Color(0xFF1565C0)
val EvalGreen = Color(0xFF2E7D32)

/**
 * Supplies the fixed icon, label and placeholder slots passed as content lambdas below.
 */
private val EvalSingletons = ComposableSingletonsEvalTabContent
private val EvalDecimal = KeyboardOptions(keyboardType = KeyboardType.Decimal)

/**
 * Formats the device's local time with a 24-hour clock and seconds. It is the starting text of the
 * event and reading time fields, which the user may overwrite.
 */
private fun evalNow(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

/** 批次卡片 onClick —— selectRun(run)。 */
class EvalRunClick(private val vm: EvalViewModel, private val run: EvalRun) : () -> Unit {
    // The run is fixed when the object is built, so each card's click selects the run it was
    // created for.
    override fun invoke() {
        vm.selectRun(run)
    }
}

/** 批次状态标签（AssistChip label）。 */
fun EvalRunChipLabel(run: EvalRun): @Composable () -> Unit = {
    Text(run.status, fontSize = 12.sp, color = if (run.status == "DRAFT") Color(0xFFE65100) else EvalGreen)
}

/**
 * The title stays on one line with an ellipsis. WindowInsets(0) stops the bar from adding inset
 * padding itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EvalTopBar(title: String, onBack: () -> Unit) {
    TopAppBar(
        title = { Text(title, fontSize = 17.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = { IconButton(onClick = onBack, content = EvalSingletons.backIcon) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
        windowInsets = WindowInsets(0),
    )
}

/**
 * Root of the flow: gets the view model, then shows loading, error, toast and the page for the
 * current step.
 */
@Composable
fun EvalTabContent(session: UserSession, onBack: () -> Unit) {
    // viewModel() returns the same instance across recompositions for the enclosing
    // ViewModelStoreOwner, so the state outlives recomposition.
    val vm: EvalViewModel = viewModel()
    val s by vm.state.collectAsState()
    // Keyed on vm, so it runs once per view model instance. It reads vm.state.value rather than s
    // and fetches only when no projects are loaded yet, so coming back to this screen does not
    // reload them.
    LaunchedEffect(vm) { if (vm.state.value.projects.isEmpty()) vm.loadProjects() }
    // 首层返回离开本页，其余逐层返回
    val goBack = { if (s.step == Step.PROJECT) onBack() else vm.back() }
    // Routes the system back gesture through the same goBack as the top bar. At the PROJECT step
    // it leaves via onBack; at every other step vm.back() handles it.
    BackHandler { goBack() }
    val snack = remember { SnackbarHostState() }
    // Keyed on the toast text, so a new message restarts the effect and shows it. A null toast
    // shows nothing. The same text set twice in a row does not change the key and is not shown
    // again.
    LaunchedEffect(s.toast) { s.toast?.let { snack.showSnackbar(it) } }
    // Every step has a title. A missing selection falls back to a fixed label, except INDICATOR,
    // which falls back to an empty title. For example, a selected unit with unitCode U3 gives "单元
    // U3".
    val title = when (s.step) {
        Step.PROJECT -> "健康等级评价"
        Step.RUN -> s.selectedProject?.name ?: "评定批次"
        Step.UNIT -> s.selectedUnit?.let { "单元 ${it.unitCode}" } ?: "评定单元"
        Step.INDICATOR -> s.selectedIndicator?.let { "${it.indicatorCode} ${it.name}" } ?: ""
        Step.WATER -> "水位上报"
        Step.EVENT -> "险情登记"
        Step.READING -> "测点读数"
    }
    // Content insets are set to zero, so only the top bar and snackbar slots shape the padding
    // pad.
    Scaffold(
        topBar = { EvalTopBar(title, goBack) },
        snackbarHost = { SnackbarHost(snack) },
        containerColor = Color(0xFFF5F5F5),
        contentWindowInsets = WindowInsets(0),
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            // The bar sits above the page instead of replacing it, so the current list stays
            // visible while a load runs.
            if (s.loading) LinearProgressIndicator(Modifier.fillMaxWidth())
            // A non-null error is shown above whatever page is active. It does not block that
            // page.
            s.error?.let { Text(it, Modifier.padding(horizontal = 16.dp, vertical = 6.dp), color = Color(0xFFCF1322), fontSize = 13.sp) }
            // The when covers every Step, so a new step value must get a page here and a title
            // above.
            when (s.step) {
                Step.PROJECT -> EvalProjectPage(s, vm)
                Step.RUN -> EvalRunPage(s, vm)
                Step.UNIT -> EvalUnitPage(s, vm)
                Step.INDICATOR -> EvalIndicatorPage(s, vm)
                Step.WATER -> EvalWaterPage(s, vm)
                Step.EVENT -> EvalEventPage(s, vm)
                Step.READING -> EvalReadingPage(s, vm)
            }
        }
    }
}

@Composable
private fun EvalHint(text: String) {
    // Placeholder line for empty or still-loading lists.
    Text(text, Modifier.fillMaxWidth().padding(24.dp), color = Color(0xFF999999), fontSize = 14.sp)
}

@Composable
private fun EvalLine(title: String, sub: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes before the outer padding. A clickable passed in therefore also
    // covers the 4dp vertical margin, not just the white box.
    Column(modifier.fillMaxWidth().padding(vertical = 4.dp).background(Color.White, RoundedCornerShape(8.dp)).padding(12.dp)) {
        Text(title, fontSize = 14.sp, color = Color(0xFF333333))
        Text(sub, fontSize = 12.sp, color = Color.Gray)
    }
}

@Composable
private fun EvalOutlinedButton(text: String, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick) { Text(text) }
}

@Composable
private fun EvalProjectPage(s: EvalViewModel.EvalUiState, vm: EvalViewModel) {
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp)) {
        // Keys must be unique within the LazyColumn, and duplicate project ids make it throw. Keys
        // also keep each card tied to its project when the list changes.
        items(s.projects, key = { it.id }) { p ->
            Card(Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable { vm.selectProject(p) }, shape = RoundedCornerShape(10.dp)) {
                Column(Modifier.padding(14.dp)) {
                    Text(p.name, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    p.director?.let { Text("负责人: $it", color = Color.Gray, fontSize = 13.sp) }
                }
            }
        }
        // Shown only for an empty list. The text tells "loading" apart from "no projects".
        if (s.projects.isEmpty()) item { EvalHint(if (s.loading) "加载中…" else "暂无工程") }
    }
}

@Composable
private fun EvalRunPage(s: EvalViewModel.EvalUiState, vm: EvalViewModel) {
    val run = s.selectedRun
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp)) {
        // Items are addressed by index so EvalRunItem gets the whole list plus a position. The key
        // still comes from the run id.
        items(s.runs.size, key = { s.runs[it].id }) { i -> EvalRunItem(s.runs, i, vm) }
        if (s.runs.isEmpty()) item { EvalHint(if (s.loading) "加载中…" else "该工程暂无评定批次") }
        // The chips, units button and record lists appear only after a run is selected.
        if (run != null) {
            item {
                Column(Modifier.padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("已选批次 #${run.id}", fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each chip count is the size of the list already held in state, so it
                        // shows 0 until that list has loaded.
                        AssistChip(onClick = vm::openWater, label = { Text("水位 ${s.waterLevels.size}") }, leadingIcon = EvalSingletons.waterIcon)
                        AssistChip(onClick = vm::openEvent, label = { Text("险情 ${s.events.size}") }, leadingIcon = EvalSingletons.eventIcon)
                        AssistChip(onClick = vm::openReadings, label = { Text("测点 ${s.instruments.size}") }, leadingIcon = EvalSingletons.readingIcon)
                    }
                    Button(onClick = vm::goUnits, modifier = Modifier.fillMaxWidth()) { Text("评定单元（${s.units.size}）") }
                    if (s.waterLevels.isNotEmpty()) Text("水位记录（${s.waterLevels.size}）", color = Color.Gray, fontSize = 13.sp)
                }
            }
            // The prefixes keep keys unique across the lists sharing this LazyColumn. Water level
            // 5 and event 5 become "w5" and "e5" instead of colliding.
            items(s.waterLevels, key = { "w${it.id}" }) { w ->
                EvalLine("${if (w.kind == "FORECAST") "预报水位" else "当前水位"} ${w.valueM ?: "-"} m",
                    "河温 ${w.riverWaterTempC ?: "-"} ℃ · 提前期 ${w.leadTimeH ?: "-"} h · ${w.reviewStatus}")
            }
            if (s.events.isNotEmpty()) item { Text("险情登记（${s.events.size}）", Modifier.padding(top = 8.dp), color = Color.Gray, fontSize = 13.sp) }
            // A major event adds " · 重大". Only handledState "HANDLED" reads as handled; any other
            // value reads as not handled.
            items(s.events, key = { "e${it.id}" }) { e ->
                EvalLine("${e.eventType}${if (e.isMajor) " · 重大" else ""} · ${if (e.handledState == "HANDLED") "已处置" else "未处置"}",
                    "${e.occurredAt} · 桩号 ${e.stakeStartM ?: "-"}~${e.stakeEndM ?: "-"} · ${e.reviewStatus}")
            }
        }
    }
}

@Composable
private fun EvalUnitPage(s: EvalViewModel.EvalUiState, vm: EvalViewModel) {
    // The page has two modes. With no unit selected it lists the units. With a unit selected it
    // shows that unit's indicators and submitted observations.
    val unit = s.selectedUnit
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp)) {
        if (unit == null) {
            items(s.units, key = { it.id }) { u ->
                Card(Modifier.fillMaxWidth().padding(vertical = 5.dp).clickable(onClick = remember(vm, u) { SelectUnitAction(vm, u) }),
                    shape = RoundedCornerShape(10.dp)) {
                    Column(Modifier.padding(14.dp)) {
                        Text("单元 ${u.unitCode}", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        Text("桩号 ${u.startStakeM}~${u.endStakeM} m · ${u.unitType} · 长 ${u.unitLengthM} m", color = Color.Gray, fontSize = 13.sp)
                    }
                }
            }
            if (s.units.isEmpty()) item { EvalHint(if (s.loading) "加载中…" else "该批次暂无评定单元") }
        } else {
            // The header's denominator and the indicator rows both come from this one list.
            val list = s.collectableIndicators
            item {
                Text("桩号 ${unit.startStakeM}~${unit.endStakeM} m · 已提交 ${s.submittedCodes.size}/${list.size}",
                    Modifier.padding(bottom = 4.dp), color = Color.Gray, fontSize = 13.sp)
            }
            // A new item-content object is built for each row on every composition and invoked at
            // once with this scope and index. Keys are the raw indicator codes, so the codes must
            // be unique in the list.
            items(list.size, key = { list[it].indicatorCode }) { i -> EvalIndicatorItemContent(list, s, vm)(this, i) }
            if (s.observations.isNotEmpty()) item { Text("已提交记录（${s.observations.size}）", Modifier.padding(top = 8.dp), color = Color.Gray, fontSize = 13.sp) }
            // The "o" prefix keeps observation keys apart from the indicator-code keys in the same
            // list.
            items(s.observations, key = { "o${it.id}" }) { o ->
                val def = s.dict.firstOrNull { it.indicatorCode == o.indicatorCode }
                EvalLine("${o.indicatorCode} · 桩号 ${o.stationM ?: "-"} · 初评 ${o.fieldPreliminaryGrade ?: "-"}",
                    "${o.reviewStatus} · 照片 ${o.photos.size} · ${o.createdAt ?: ""}",
                    if (def != null) Modifier.clickable(onClick = remember(vm, def) { OpenIndicatorClick(vm, def) }) else Modifier)
            }
        }
    }
}

/**
 * Draws one input for a component by its type: a switch for BOOL, an editable dropdown for ENUM,
 * and a decimal text field for anything else. Every value is stored as a string in the view model
 * under c.key.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EvalComponentField(ind: EvalIndicatorDef, c: EvalComponent, value: String, vm: EvalViewModel) {
    // For example, key depth with unit cm and required set gives "depth (cm) *". With no unit and
    // not required, it is just the key.
    val label = c.key + (c.unit?.let { " ($it)" } ?: "") + if (c.required) " *" else ""
    when (c.type) {
        "BOOL" -> Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(label, Modifier.weight(1f), fontSize = 15.sp)
            // The switch is on only when the stored text is exactly "true". An empty or missing
            // value shows as off, and toggling stores "true" or "false".
            Switch(checked = value == "true", onCheckedChange = { vm.setFormValue(c.key, it.toString()) })
        }
        "ENUM" -> {
            // Menu open state is local to this field and is not kept in the view model.
            var open by remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(expanded = open, onExpandedChange = { open = it }) {
                // The anchor stays editable, so a value can be typed freely as well as picked.
                // Picking an option stores it and closes the menu.
                OutlinedTextField(value, { vm.setFormValue(c.key, it) },
                    Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryEditable),
                    label = { Text(label) }, placeholder = EvalSingletons.enumPlaceholder,
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = open) }, singleLine = true)
                ExposedDropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                    ind.enumOptions(c.key).forEach { o ->
                        DropdownMenuItem(text = { Text(o) }, onClick = { vm.setFormValue(c.key, o); open = false })
                    }
                }
            }
        }
        else -> OutlinedTextField(value, { vm.setFormValue(c.key, it) }, Modifier.fillMaxWidth(),
            label = { Text(label) }, singleLine = true, keyboardOptions = EvalDecimal)
    }
}

@Composable
private fun EvalPhotoRow(name: String, tag: String, onRemove: () -> Unit) {
    // The name is cut to one line. Only the ✕ text is clickable for removal, not the whole row.
    Row(Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(6.dp)).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text("📷 $name", Modifier.weight(1f), fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(tag, color = Color.Gray, fontSize = 12.sp)
        Text("  ✕", Modifier.clickable(onClick = onRemove), color = Color(0xFFCF1322), fontSize = 15.sp)
    }
}

@Composable
private fun EvalIndicatorPage(s: EvalViewModel.EvalUiState, vm: EvalViewModel) {
    // With no indicator selected the page returns early and stays blank.
    val ind = s.selectedIndicator ?: return
    val ctx = LocalContext.current
    // 选取的图片复制到缓存目录，作为待传照片
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            // Each picked image gets a cache file named by the current time in milliseconds.
            val f = File(ctx.cacheDir, "eval_${System.currentTimeMillis()}.jpg")
            // use closes both streams. If the resolver returns no stream, nothing is copied and no
            // file is made.
            ctx.contentResolver.openInputStream(uri)?.use { input -> f.outputStream().use { input.copyTo(it) } }
            // The existence check means a pick with no readable stream adds nothing to the pending
            // photos.
            if (f.exists()) vm.addPhotoFile(f)
        }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("${ind.moduleCode} ${ind.indicatorCode} · ${ind.name}", fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
        // The weight is truncated, not rounded, so 12.7 shows as 12%.
        Text("单元 ${s.selectedUnit?.unitCode ?: ""} · 权重 ${ind.weightPct.toInt()}%", color = Color.Gray, fontSize = 13.sp)
        // A null components list draws no fields. A component with no stored value starts with an
        // empty string.
        ind.components.orEmpty().forEach { c -> EvalComponentField(ind, c, s.formValues[c.key].orEmpty(), vm) }
        OutlinedTextField(s.formStationM, vm::setFormStationM, Modifier.fillMaxWidth(),
            label = EvalSingletons.stationLabel, singleLine = true, keyboardOptions = EvalDecimal)
        Text("现场初评等级", fontSize = 14.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tapping the chip that is already selected clears the grade to null. Tapping another
            // chip selects that one.
            listOf("A", "B", "C").forEach { g ->
                FilterChip(selected = s.formPreliminary == g,
                    onClick = { vm.setFormPreliminary(if (s.formPreliminary == g) null else g) }, label = { Text(g) })
            }
        }
        // The count adds photos already uploaded to files still pending upload.
        Text("照片（${s.photoUrls.size + s.photoFiles.size}）", fontSize = 14.sp)
        // Only the text after the last slash of the URL is shown as the name.
        s.photoUrls.forEach { url -> EvalPhotoRow(url.substringAfterLast('/'), "已上传") { vm.removePhotoUrl(url) } }
        s.photoFiles.forEach { f -> EvalPhotoRow(f.name, "待上传") { vm.removePendingPhoto(f) } }
        EvalOutlinedButton("添加照片") { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
        TextButton(onClick = vm::newRecord, content = EvalSingletons.newRecordLabel)
        // Disabled while loading, so a second tap cannot start another submit until the state
        // clears loading.
        Button(onClick = vm::submitObservation, enabled = !s.loading, modifier = Modifier.fillMaxWidth().height(48.dp),
            content = EvalSingletons.submitObservationLabel)
    }
}

@Composable
private fun EvalWaterPage(s: EvalViewModel.EvalUiState, vm: EvalViewModel) {
    // All four fields live in local remembered state, so they reset when the page leaves
    // composition.
    var kind by remember { mutableStateOf("CURRENT") }
    var value by remember { mutableStateOf("") }
    var temp by remember { mutableStateOf("") }
    var lead by remember { mutableStateOf("") }
    // Parsed on every recomposition. For example, " 12.5 " gives 12.5, while blank or "abc" gives
    // null and disables the submit button.
    val v = value.trim().toDoubleOrNull()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("批次 #${s.selectedRun?.id ?: ""}", color = Color.Gray, fontSize = 13.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(selected = kind == "CURRENT", onClick = { kind = "CURRENT" }, label = EvalSingletons.currentLevelLabel)
            FilterChip(selected = kind == "FORECAST", onClick = { kind = "FORECAST" }, label = EvalSingletons.forecastLevelLabel)
        }
        OutlinedTextField(value, { value = it }, Modifier.fillMaxWidth(), label = EvalSingletons.waterLevelLabel, singleLine = true, keyboardOptions = EvalDecimal)
        OutlinedTextField(temp, { temp = it }, Modifier.fillMaxWidth(), label = EvalSingletons.riverTempLabel, singleLine = true, keyboardOptions = EvalDecimal)
        OutlinedTextField(lead, { lead = it }, Modifier.fillMaxWidth(), label = EvalSingletons.leadTimeLabel, singleLine = true, keyboardOptions = EvalDecimal)
        // The level is required. Temperature and lead time are optional, and blank or unparseable
        // text for either is sent as null.
        Button(onClick = { if (v != null) vm.submitWaterLevel(kind, v, temp.trim().toDoubleOrNull(), lead.trim().toDoubleOrNull()) },
            enabled = !s.loading && v != null, modifier = Modifier.fillMaxWidth().height(48.dp), content = EvalSingletons.submitWaterLevelLabel)
    }
}

@Composable
private fun EvalTypeField(value: String, label: String, onChange: (String) -> Unit) {
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun EvalEventPage(s: EvalViewModel.EvalUiState, vm: EvalViewModel) {
    // 险情类型可直接输入，或从指标字典的 eventTypes 中点选
    val types = remember(s.dict) { s.dict.flatMap { it.eventTypes.orEmpty() }.distinct() }
    var type by remember { mutableStateOf("") }
    var major by remember { mutableStateOf(false) }
    var handled by remember { mutableStateOf(false) }
    // Set to the current time once, on first composition, and not refreshed while the page stays
    // open.
    var at by remember { mutableStateOf(evalNow()) }
    var start by remember { mutableStateOf("") }
    var end by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        EvalTypeField(type, "险情类型 *") { type = it }
        // The chips appear only when the dictionary offers event types. A chip copies its text
        // into the type field, and typed text that exactly matches a type highlights that chip.
        if (types.isNotEmpty()) FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            types.forEach { t -> FilterChip(selected = type == t, onClick = { type = t }, label = { Text(t) }) }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = major, onCheckedChange = { major = it })
            Text("重大险情", fontSize = 14.sp)
            Checkbox(checked = handled, onCheckedChange = { handled = it })
            Text("已处置", fontSize = 14.sp)
        }
        OutlinedTextField(at, { at = it }, Modifier.fillMaxWidth(), label = EvalSingletons.occurredAtLabel, singleLine = true)
        OutlinedTextField(start, { start = it }, Modifier.fillMaxWidth(), label = EvalSingletons.stakeStartLabel, singleLine = true, keyboardOptions = EvalDecimal)
        OutlinedTextField(end, { end = it }, Modifier.fillMaxWidth(), label = EvalSingletons.stakeEndLabel, singleLine = true, keyboardOptions = EvalDecimal)
        // The time is sent trimmed and the stakes as numbers or null. The button needs a non-blank
        // type and time and no load in progress.
        Button(onClick = { vm.submitEvent(type, major, handled, at.trim(), start.trim().toDoubleOrNull(), end.trim().toDoubleOrNull()) },
            enabled = !s.loading && type.isNotBlank() && at.isNotBlank(), modifier = Modifier.fillMaxWidth().height(48.dp),
            content = EvalSingletons.submitEventLabel)
    }
}

@Composable
private fun EvalReadingForm(s: EvalViewModel.EvalUiState, vm: EvalViewModel, instId: Long) {
    // Keyed on instId, so choosing another instrument clears the value and code and resets the
    // time to now.
    var value by remember(instId) { mutableStateOf("") }
    var at by remember(instId) { mutableStateOf(evalNow()) }
    var code by remember(instId) { mutableStateOf("") }
    val v = value.trim().toDoubleOrNull()
    Column(Modifier.padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        OutlinedTextField(value, { value = it }, Modifier.fillMaxWidth(), label = EvalSingletons.readingValueLabel, singleLine = true, keyboardOptions = EvalDecimal)
        OutlinedTextField(at, { at = it }, Modifier.fillMaxWidth(), label = EvalSingletons.readAtLabel, singleLine = true)
        OutlinedTextField(code, { code = it }, Modifier.fillMaxWidth(), label = EvalSingletons.readingIndicatorLabel, singleLine = true)
        // A blank indicator code is sent as null rather than as an empty string.
        Button(onClick = { if (v != null) vm.submitReading(v, at.trim(), code.trim().ifBlank { null }) },
            enabled = !s.loading && v != null && at.isNotBlank(), modifier = Modifier.fillMaxWidth().height(48.dp),
            content = EvalSingletons.submitReadingLabel)
        // This is only the header. The reading rows come after the form as separate list items in
        // the caller.
        if (s.readings.isNotEmpty()) Text("历史读数（${s.readings.size}）", color = Color.Gray, fontSize = 13.sp)
    }
}

@Composable
private fun EvalReadingPage(s: EvalViewModel.EvalUiState, vm: EvalViewModel) {
    val inst = s.selectedInstrument
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp)) {
        items(s.instruments, key = { "i${it.id}" }) { i ->
            Card(Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { vm.selectInstrument(i) }, shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(containerColor = if (inst?.id == i.id) Color(0xFFE3F2FD) else Color.White)) {
                Column(Modifier.padding(14.dp)) {
                    Text("${i.instrCode} · ${i.type}", fontSize = 15.sp, fontWeight = FontWeight.Medium)
                    Text("桩号 ${i.stationM ?: "-"} m", color = Color.Gray, fontSize = 13.sp)
                }
            }
        }
        if (s.instruments.isEmpty()) item { EvalHint(if (s.loading) "加载中…" else "该评定段暂无测点") }
        if (inst != null) {
            // The form and reading history appear only once an instrument is selected. Prefixed
            // keys keep instrument and reading ids from colliding.
            item { EvalReadingForm(s, vm, inst.id) }
            items(s.readings, key = { "r${it.id}" }) { r ->
                EvalLine("${r.valueM} m${r.indicatorCode?.let { " · $it" } ?: ""}", "${r.readAt} · ${r.reviewStatus}")
            }
        }
    }
}
