package com.jalvibex.dtbm.ui.screens;

import androidx.compose.runtime.Composer;
import com.jalvibex.dtbm.model.Incident;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Lets the hand-lowered Kotlin callers, which pass the composer themselves, reach the real
 * FilterChip and DiagnosisCard composables through their compiled (composer, changed) form.
 */
final class IncidentComposeBridge {
    private IncidentComposeBridge() {}

    static void filterChip(String label, boolean selected, Function0<Unit> onClick, Composer composer, int changed) {
        IncidentTabContentKt.FilterChipContent(label, selected, onClick, composer, changed);
    }

    static void diagnosisCard(Incident incident, Function0<Unit> onClick, Composer composer, int changed) {
        IncidentTabContentKt.DiagnosisCardContent(incident, onClick, composer, changed);
    }
}
