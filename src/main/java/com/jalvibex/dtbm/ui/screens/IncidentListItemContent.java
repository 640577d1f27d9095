/*
 * Renders one incident card for each position in the flat lazy list, with item clicks as the only
 * supported action. It reads the incident at the given index, remembers an action that binds
 * onItemClick to it, and passes that action to IncidentCard with null suggestion, handling and
 * assign actions. The action is rebuilt only when the callback or the incident instance changes.
 */
package com.jalvibex.dtbm.ui.screens;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import com.jalvibex.dtbm.model.Incident;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

public final class IncidentListItemContent extends Lambda implements Function4 {
    private final List<Incident> items;
    private final Function1<? super Incident, Unit> onItemClick;

    public IncidentListItemContent(List<Incident> items, Function1<? super Incident, Unit> onItemClick) {
        super(4);
        this.items = items;
        this.onItemClick = onItemClick;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma");
        int dirty;
        // Scope gets bit 4 when it changed and bit 2 when it did not, unless the caller already
        // supplied those bits.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(scope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // Index gets bit 32 when it changed and bit 16 when it did not, under the same rule.
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // Skip when neither scope nor index changed since the last composition.
        if ((dirty & 0x93) == 146 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)");
        }
        Incident incident = items.get(index);
        composer.startReplaceGroup(1732114439);
        ComposerKt.sourceInformation(composer, "C*662@27940L25,662@27896L70:IncidentTabContent.kt#7jrik7");
        ComposerKt.sourceInformationMarkerStart(composer, 887160015, "CC(remember):IncidentTabContent.kt#9igjgp");
        // The non-short-circuit | records both values; the action is rebuilt on a new callback, a
        // new incident instance or an empty first slot.
        boolean itemClickChanged = composer.changed(onItemClick) | composer.changedInstance(incident);
        Object itemClick = composer.rememberedValue();
        if (itemClickChanged || itemClick == Composer.Companion.getEmpty()) {
            itemClick = new IncidentListItemClick(onItemClick, incident);
            composer.updateRememberedValue(itemClick);
        }
        Function0 onItemClickAction = (Function0) itemClick;
        ComposerKt.sourceInformationMarkerEnd(composer);
        // The null arguments leave the card without suggestion, handling or assign actions.
        IncidentTabContentKt.IncidentCard(incident, onItemClickAction, null, null, null, composer, 0, 28);
        composer.endReplaceGroup();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
