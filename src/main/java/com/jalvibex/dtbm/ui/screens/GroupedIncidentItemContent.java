/*
 * Renders one incident card for each position in the grouped lazy list by reading the incident at
 * that index from the captured items list. It remembers a no-argument action for the item-click,
 * suggestion and handling callbacks, and for the assign callback when one is given, each bound to
 * that incident. It then hands all of them to IncidentCard. A remembered action is rebuilt only
 * when its callback or the incident instance changes, so recomposing with the same inputs passes
 * the same action objects to the card.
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

public final class GroupedIncidentItemContent extends Lambda implements Function4 {
    private final List<Incident> items;
    private final Function1<? super Incident, Unit> onItemClick;
    private final Function1<? super Incident, Unit> onSuggestion;
    private final Function1<? super Incident, Unit> onHandling;
    private final Function1<? super Incident, Unit> onAssign;

    public GroupedIncidentItemContent(List<Incident> items, Function1<? super Incident, Unit> onItemClick,
            Function1<? super Incident, Unit> onSuggestion, Function1<? super Incident, Unit> onHandling,
            Function1<? super Incident, Unit> onAssign) {
        // The arity of four matches the four arguments accepted by the generic invoke below.
        super(4);
        this.items = items;
        this.onItemClick = onItemClick;
        this.onSuggestion = onSuggestion;
        this.onHandling = onHandling;
        this.onAssign = onAssign;
    }

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma");
        int dirty;
        // If the caller's flags leave the scope bits unset, the composer compares scope itself and
        // adds 4 when it changed or 2 when it did not; otherwise the caller's bits are kept.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(scope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        // The index bits follow the same rule: 32 when index changed, 16 when not, unless the
        // caller already set them.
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
        // The index is used directly, so it must lie within items.
        Incident incident = items.get(index);
        composer.startReplaceGroup(-2137453363);
        ComposerKt.sourceInformation(composer,
                "C*724@30589L25,725@30659L26,726@30728L24,722@30488L371:IncidentTabContent.kt#7jrik7");
        ComposerKt.sourceInformationMarkerStart(composer, -1592967876, "CC(remember):IncidentTabContent.kt#9igjgp");
        // The non-short-circuit | runs both checks so each records its current value. The action
        // is rebuilt when the callback or the incident instance changed, or when the slot is still
        // empty on first composition.
        boolean itemClickChanged = composer.changed(onItemClick) | composer.changedInstance(incident);
        Object itemClick = composer.rememberedValue();
        if (itemClickChanged || itemClick == Composer.Companion.getEmpty()) {
            itemClick = new GroupedIncidentItemClick(onItemClick, incident);
            composer.updateRememberedValue(itemClick);
        }
        Function0 onItemClickAction = (Function0) itemClick;
        ComposerKt.sourceInformationMarkerEnd(composer);
        ComposerKt.sourceInformationMarkerStart(composer, -1592965635, "CC(remember):IncidentTabContent.kt#9igjgp");
        // The same remember pattern binds the suggestion callback to this incident.
        boolean suggestionChanged = composer.changed(onSuggestion) | composer.changedInstance(incident);
        Object suggestionClick = composer.rememberedValue();
        if (suggestionChanged || suggestionClick == Composer.Companion.getEmpty()) {
            suggestionClick = new GroupedIncidentSuggestionClick(onSuggestion, incident);
            composer.updateRememberedValue(suggestionClick);
        }
        Function0 onSuggestionAction = (Function0) suggestionClick;
        ComposerKt.sourceInformationMarkerEnd(composer);
        ComposerKt.sourceInformationMarkerStart(composer, -1592963429, "CC(remember):IncidentTabContent.kt#9igjgp");
        // The same remember pattern binds the handling callback to this incident.
        boolean handlingChanged = composer.changed(onHandling) | composer.changedInstance(incident);
        Object handlingClick = composer.rememberedValue();
        if (handlingChanged || handlingClick == Composer.Companion.getEmpty()) {
            handlingClick = new GroupedIncidentHandlingClick(onHandling, incident);
            composer.updateRememberedValue(handlingClick);
        }
        Function0 onHandlingAction = (Function0) handlingClick;
        ComposerKt.sourceInformationMarkerEnd(composer);
        // The assign action is only offered when an assign handler is given.
        Function0 onAssignAction;
        if (onAssign == null) {
            // Each branch opens a replace group with its own key, so switching onAssign between
            // null and non-null replaces the group's contents instead of reusing the other
            // branch's remembered slot.
            composer.startReplaceGroup(-2137151456);
            composer.endReplaceGroup();
            onAssignAction = null;
        } else {
            composer.startReplaceGroup(-2137151455);
            ComposerKt.sourceInformation(composer, "*727@30815L16");
            ComposerKt.sourceInformationMarkerStart(composer, 519699705, "CC(remember):IncidentTabContent.kt#9igjgp");
            boolean assignChanged = composer.changed(onAssign) | composer.changedInstance(incident);
            Object assignClick = composer.rememberedValue();
            if (assignChanged || assignClick == Composer.Companion.getEmpty()) {
                assignClick = new GroupedIncidentAssignClick(onAssign, incident);
                composer.updateRememberedValue(assignClick);
            }
            onAssignAction = (Function0) assignClick;
            ComposerKt.sourceInformationMarkerEnd(composer);
            composer.endReplaceGroup();
        }
        // onAssignAction is null when no assign handler was given; the other three actions are
        // never null here.
        IncidentTabContentKt.IncidentCard(incident, onItemClickAction, onSuggestionAction, onHandlingAction,
                onAssignAction, composer, 0, 0);
        // Closes the replace group opened before the remember blocks; every start call above has
        // exactly one matching end call.
        composer.endReplaceGroup();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
