/*
 * Shows the day's medication doses, drawn from the `TodayViewModel` state. `TodayScreen` re-reads
 * the notification and exact-alarm permissions on each composition, shows a warning banner for
 * each one missing, then lists the doses or shows an empty-day message. Tapping a row stores that
 * slot in `selectedSlot`, which opens `DoseActionDialog`. There, choosing a status calls
 * `model.setStatus`, and opening the medication hands the id to `onOpenMedication`. Both close the
 * dialog. Tapping a row's disc calls `model.toggleTaken` directly, and every dose time is
 * formatted by `Format.time` using `LocalUse24Hour`.
 */
package com.tornevo.materia.ui.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tornevo.materia.Format
import com.tornevo.materia.reminder.AlarmScheduler
import com.tornevo.materia.reminder.appNotificationSettingsIntent
import com.tornevo.materia.reminder.exactAlarmSettingsIntent
import com.tornevo.materia.ui.LocalUse24Hour
import com.tornevo.materia.ui.components.Fleuron
import com.tornevo.materia.ui.components.PaperCard
import com.tornevo.materia.ui.components.SectionLabel
import com.tornevo.materia.ui.components.StatusDisc
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Today: the day's doses, with banners when reminders may not reach the user. */
@Composable
fun TodayScreen(
    onOpenMedication: (Long) -> Unit,
    onOpenSettings: () -> Unit,
    modifier: Modifier = Modifier,
    model: TodayViewModel = viewModel(factory = TodayViewModel.Factory),
) {
    // `collectAsStateWithLifecycle` collects the flow only while the lifecycle is at least
    // STARTED, so the screen stops receiving updates when it is in the background.
    val state by model.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Re-checked on every composition so the banners clear after returning from settings.
    val canExact = AlarmScheduler(context).canScheduleExact()
    // Unlike the exact-alarm check, this reads the app-wide notification switch through
    // `NotificationManagerCompat`, so it reflects the user turning notifications off in system
    // settings.
    val notificationsOn = NotificationManagerCompat.from(context).areNotificationsEnabled()
    // Null means no dialog is shown. The state is kept with `remember`, so it lasts across
    // recompositions but not across recreation of the activity.
    var selectedSlot by remember { mutableStateOf<DoseSlot?>(null) }
    Column(modifier.fillMaxSize()) {
        DayHeading(state.date, onOpenSettings)
        // Both banners need at least one slot, so a day with no doses shows no warnings. When both
        // conditions hold, the two banners stack, notifications first.
        if (!notificationsOn && state.slots.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            WarnBanner("Notifications are off", "Tap to turn reminders back on for Materia.") {
                context.startActivity(appNotificationSettingsIntent(context))
            }
        }
        if (!canExact && state.slots.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            WarnBanner("Reminders may be delayed", "Tap to let Materia set exact alarms.") {
                context.startActivity(exactAlarmSettingsIntent(context))
            }
        }
        // While `state.loaded` is false, an empty slot list goes to the `LazyColumn` branch and
        // draws nothing. The empty-day message appears only once loading has finished and there
        // are still no slots.
        if (state.loaded && state.slots.isEmpty()) {
            EmptyDay()
        } else {
            // The bottom padding is 88 dp, against 16 dp on the other sides, which leaves extra
            // space after the last row.
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 88.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Each key is `medId` followed by the string form of `time`. `LazyColumn` requires
                // unique keys, so each slot in the list needs a distinct pair of medication and
                // time.
                items(state.slots, key = { it.medId.toString() + it.time }) { slot ->
                    DoseRow(
                        slot = slot,
                        onToggle = { model.toggleTaken(slot) },
                        onOpen = { selectedSlot = slot },
                    )
                }
            }
        }
    }
    // The dialog sits outside the `Column`, so it overlays the whole screen. Every callback sets
    // `selectedSlot` back to null; opening the medication clears it before navigating, so the
    // dialog is gone when the medication screen is reached.
    selectedSlot?.let { slot ->
        DoseActionDialog(
            slot = slot,
            onStatus = { model.setStatus(slot, it); selectedSlot = null },
            onOpenMedication = { selectedSlot = null; onOpenMedication(slot.medId) },
            onDismiss = { selectedSlot = null },
        )
    }
}

/**
 * Offers the three statuses as choices, with the slot's current status marked. The confirm button
 * opens the medication rather than applying a choice, because a choice applies the moment it is
 * tapped.
 */
@Composable
private fun DoseActionDialog(
    slot: DoseSlot,
    onStatus: (DoseStatus) -> Unit,
    onOpenMedication: () -> Unit,
    onDismiss: () -> Unit,
) {
    val use24 = LocalUse24Hour.current
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(slot.name) },
        text = {
            Column {
                // The subtitle shows only the slot's time, formatted in 12- or 24-hour style by
                // `LocalUse24Hour`, followed by the word "dose".
                Text(
                    "${Format.time(slot.time, use24)} dose",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(12.dp))
                // Each choice is marked checked when it matches `slot.status`. Tapping the current
                // status still calls `onStatus` with the same value and closes the dialog.
                DoseChoice("Taken", "✓", slot.status == DoseStatus.TAKEN) { onStatus(DoseStatus.TAKEN) }
                DoseChoice("Skipped", "–", slot.status == DoseStatus.SKIPPED) { onStatus(DoseStatus.SKIPPED) }
                // `PENDING` has no glyph, so its disc is blank unless it is the current status, in
                // which case `DoseChoice` shows a check.
                DoseChoice("Not taken yet", null, slot.status == DoseStatus.PENDING) { onStatus(DoseStatus.PENDING) }
            }
        },
        confirmButton = { TextButton(onOpenMedication) { Text("Open medication") } },
        dismissButton = { TextButton(onDismiss) { Text("Close") } },
    )
}

/**
 * The whole row is clickable, with 10 dp of vertical padding inside the click area. A checked
 * option is drawn in semibold.
 */
@Composable
private fun DoseChoice(label: String, icon: String?, checked: Boolean, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When checked, the check mark replaces the choice's own glyph. For example, a skipped
        // dose shows "✓" on the Skipped row instead of "–".
        StatusDisc(checked, colors.primary, Modifier, if (checked) "✓" else icon, 26.dp)
        Spacer(Modifier.width(12.dp))
        Text(
            label,
            style = MaterialTheme.typography.bodyLarge,
            color = colors.onSurface,
            fontWeight = if (checked) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

@Composable
private fun DayHeading(date: LocalDate, onOpenSettings: () -> Unit) {
    // `Locale.UK` is fixed, so weekday and month names are English whatever the device locale.
    // `EEEE` gives the full weekday, and `d MMMM` gives the unpadded day of the month followed by
    // the full month name.
    val day = date.format(DateTimeFormatter.ofPattern("EEEE", Locale.UK))
    val rest = date.format(DateTimeFormatter.ofPattern("d MMMM", Locale.UK))
    Column(Modifier.fillMaxWidth().padding(start = 20.dp, top = 14.dp, end = 8.dp)) {
        Row(verticalAlignment = Alignment.Top) {
            // `weight(1f)` gives the text column all the width left after the settings button, so
            // the button stays at the end of the row.
            Column(Modifier.weight(1f).padding(top = 6.dp)) {
                SectionLabel("Today's regimen")
                Spacer(Modifier.height(4.dp))
                Text(
                    day,
                    style = MaterialTheme.typography.displaySmall,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    rest,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            IconButton(onClick = onOpenSettings) {
                Icon(
                    Icons.Filled.Settings,
                    contentDescription = "Settings",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        Fleuron(Modifier.fillMaxWidth().padding(top = 8.dp, end = 12.dp))
    }
}

/**
 * The whole banner is one click target. Its fill is the error colour at 6% alpha and its border
 * the same colour at 40%, so it reads as a warning without covering the list in colour.
 */
@Composable
private fun WarnBanner(title: String, message: String, onClick: () -> Unit) {
    Surface(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clickable(onClick = onClick),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.error.copy(alpha = 0.06f),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.error.copy(alpha = 0.4f)),
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.Alarm,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.error,
            )
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    title,
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    message,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Fills the space under the heading and centres a short prompt both ways.
 */
@Composable
private fun EmptyDay() {
    Column(
        Modifier.fillMaxSize().padding(40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            "❦",
            style = MaterialTheme.typography.displaySmall,
            color = MaterialTheme.colorScheme.tertiary,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            "Nothing to take today.",
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "Tap the + below to add a medication, and its doses will appear here.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Draws one dose as a card. Tapping the card calls `onOpen`, and tapping the status disc calls
 * `onToggle`.
 */
@Composable
internal fun DoseRow(slot: DoseSlot, onToggle: () -> Unit, onOpen: () -> Unit) {
    val use24 = LocalUse24Hour.current
    PaperCard(
        Modifier.fillMaxWidth().clickable(onClick = onOpen),
        borderColor = if (slot.hasWarning) MaterialTheme.colorScheme.error.copy(alpha = 0.5f) else MaterialTheme.colorScheme.outline,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The time column has a fixed 64 dp width, so medication names line up across rows
            // whatever the length of the formatted time.
            Column(Modifier.width(64.dp)) {
                Text(
                    Format.time(slot.time, use24),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    slot.name,
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    textDecoration = if (slot.status == DoseStatus.SKIPPED) TextDecoration.LineThrough else null,
                )
                // The separator is added only when a dose was appended first. For example, dose "1
                // tablet" with `foodShort` "with food" gives "1 tablet  ·  with food"; a blank
                // dose with "with food" gives just "with food"; and a blank dose with null
                // `foodShort` gives an empty string.
                val detail = buildString {
                    if (slot.dose.isNotBlank()) append(slot.dose)
                    slot.foodShort?.let {
                        if (isNotEmpty()) append("  ·  ")
                        append(it)
                    }
                }
                // When there is neither a dose nor a food note, no line is drawn, so the row gets
                // no empty gap.
                if (detail.isNotBlank()) {
                    Text(
                        detail,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                if (slot.hasWarning) {
                    Text(
                        "⚠ Check interactions",
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            // The disc shows only taken or not taken. A skipped dose draws the same empty disc as
            // a pending one and is marked only by its struck-through name.
            val taken = slot.status == DoseStatus.TAKEN
            // The disc has its own click handler inside the clickable card, so a tap on it marks
            // the dose taken, or undoes that, instead of opening the dialog.
            StatusDisc(
                taken,
                MaterialTheme.colorScheme.secondary,
                Modifier.clickable(onClick = onToggle),
                if (taken) "✓" else null,
            )
        }
    }
}
