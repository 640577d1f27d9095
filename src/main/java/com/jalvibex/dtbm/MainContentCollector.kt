/*
 * Routes each incident-bus event for MainContent: app-update events start a manual update check
 * and show a snackbar, while other events raise the alert dialog unless the current user caused
 * them. It reads the user id and writes the dialog through Compose State objects owned by
 * MainContent, so it sees current values throughout the collection.
 */
package com.jalvibex.dtbm

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jalvibex.dtbm.model.IncidentEvent
import com.jalvibex.dtbm.viewmodel.UpdateViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class MainContentCollector(
    private val updateViewModel: UpdateViewModel,
    private val snackbarHostState: SnackbarHostState,
    private val myUserId: State<Long?>,
    private val alertEvent: MutableState<IncidentEvent?>
) : FlowCollector<IncidentEvent> {

    override suspend fun emit(value: IncidentEvent) {
        when (value.type) {
            "app-update" -> {
                updateViewModel.check(manual = true)
                snackbarHostState.showSnackbar(value.name ?: "发现新版本")
            }
            "incident-created" -> {
                // A null user id or null promulgatorId counts as someone else's; e.g. user 7 with
                // promulgator 7 is skipped, 7 with 9 alerts. The else branch applies the same test
                // to operatorId.
                if (myUserId.value == null ||
                    value.promulgatorId == null ||
                    value.promulgatorId != myUserId.value
                ) {
                    alert(value)
                }
            }
            else -> {
                if (myUserId.value == null ||
                    value.operatorId == null ||
                    value.operatorId != myUserId.value
                ) {
                    alert(value)
                }
            }
        }
    }

    private suspend fun alert(value: IncidentEvent) {
        // The dialog opens at once; the snackbar beside it holds the next event until it closes.
        alertEvent.value = value
        snackbarHostState.showSnackbar("外异提醒：${value.name ?: "疑似险情#${value.incidentId ?: ""}"}")
    }
}
