/*
 * Shows a form for creating or editing a medication, where every field reads from and writes
 * straight to EditViewModel, so the model holds all the form state. Three local flags open the
 * time picker, the "do not take with" picker and the on-time reminders prompt. Saving goes through
 * model.save, whose callback either finishes the screen at once or first shows the reminders
 * prompt, which calls onDone on each way out. ChoiceGroup draws the one-of-many lists for food
 * timing and course, TimePickerDialog hands back an hour and minute, and AvoidWithDialog adds
 * interaction drafts from the cabinet or from typed text.
 */
package com.tornevo.materia.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.tornevo.materia.Format
import com.tornevo.materia.data.dao.InteractionDraft
import com.tornevo.materia.data.entity.Caution
import com.tornevo.materia.data.entity.CourseType
import com.tornevo.materia.data.entity.FoodTiming
import com.tornevo.materia.data.entity.Medication
import com.tornevo.materia.reminder.exactAlarmSettingsIntent
import com.tornevo.materia.ui.LocalUse24Hour
import com.tornevo.materia.ui.components.SectionLabel
import com.tornevo.materia.ui.components.SelectableCautionChip
import com.tornevo.materia.ui.components.StatusDisc
import com.tornevo.materia.ui.components.Fleuron
import java.time.LocalTime

/**
 * Create or edit a medication: name and dose, food timing, course, times of day,
 * "do not take with" pairings, cautions and notes.
 *
 * Times are added one at a time rather than from a fixed grid. An "as needed" course
 * has no times, so the times section is hidden for it.
 */
@Composable
fun EditMedicationScreen(
    onDone: () -> Unit,
    onCancel: () -> Unit,
    model: EditViewModel = viewModel(factory = EditViewModel.Factory),
) {
    // Kept for the settings intent launched from the on-time reminders prompt.
    val context = LocalContext.current
    // The dialog flags live in plain remember, so they last across recompositions but are not kept
    // in saved instance state.
    var showTimePicker by remember { mutableStateOf(false) }
    var showPickInteraction by remember { mutableStateOf(false) }
    // Shown after a save that reports times, to offer the exact-alarm settings.
    var showExactAlarm by remember { mutableStateOf(false) }
    // Used when formatting the listed times; TimePickerDialog reads the same local itself to set
    // its dial.
    val use24Hour = LocalUse24Hour.current
    val scrollState = rememberScrollState()

    // The header, a body weighted to fill the space left over, and a footer holding the save
    // button, so the button stays on screen while the body scrolls.
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(start = 20.dp, top = 18.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                // isNew picks the header label, the title and the save button text.
                SectionLabel(if (model.isNew) "New entry" else "Amend entry")
                Text(
                    if (model.isNew) "Enter a medication" else "Edit",
                    style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
            // Cancelling calls onCancel and nothing else; this screen does not save or reset the
            // model.
            IconButton(onClick = onCancel) { Text("✕") }
        }
        Fleuron(Modifier.fillMaxWidth().padding(horizontal = 20.dp))

        // weight(1f) comes before verticalScroll so the scrolling body gets a bounded height and
        // cannot push the footer off screen.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(scrollState)
                .padding(horizontal = 20.dp),
        ) {
            // ── Name & dose ──────────────────────────────────────────────────────
            OutlinedTextField(
                value = model.name,
                onValueChange = { model.name = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text("Name") },
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
            )
            Spacer(Modifier.height(10.dp))
            // Dose is free text; the field does not check its format.
            OutlinedTextField(
                value = model.dose,
                onValueChange = { model.dose = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                label = { Text("Dose") },
            )

            Spacer(Modifier.height(20.dp))
            SectionLabel("With food")
            Spacer(Modifier.height(8.dp))
            // Every FoodTiming entry is listed in declaration order, and the one equal to
            // model.foodTiming shows as selected.
            ChoiceGroup(
                items = FoodTiming.entries.toList(),
                selected = model.foodTiming,
                label = { Format.foodTiming(it) },
                onSelected = { model.foodTiming = it },
            )

            Spacer(Modifier.height(20.dp))
            SectionLabel("Course")
            Spacer(Modifier.height(8.dp))
            // Changing the course changes which sections appear below: FIXED shows the Days field
            // and AS_NEEDED hides the times.
            ChoiceGroup(
                items = CourseType.entries.toList(),
                selected = model.courseType,
                label = { Format.courseType(it) },
                onSelected = { model.courseType = it },
            )
            // Switching to another course only hides this field; this screen does not clear
            // courseLengthText.
            if (model.courseType == CourseType.FIXED) {
                Spacer(Modifier.height(10.dp))
                // Non-digits are dropped and only the first three digits are kept, so pasting
                // "1a2b34" stores "123"; the most that can be entered is 999 and an empty string
                // is allowed.
                OutlinedTextField(
                    value = model.courseLengthText,
                    onValueChange = { s -> model.courseLengthText = s.filter { it.isDigit() }.take(3) },
                    modifier = Modifier.width(180.dp),
                    singleLine = true,
                    label = { Text("Days") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
            }

            // ── Times ──────────────────────────────────────────────────────────
            if (model.courseType != CourseType.AS_NEEDED) {
                // Hiding the section for AS_NEEDED does not remove entries from model.times here.
                Spacer(Modifier.height(20.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SectionLabel("Times of day", Modifier.weight(1f))
                    // Only opens the picker; the time is added by the picker's confirm handler
                    // further down.
                    TextButton(onClick = { showTimePicker = true }) { Text("Add time") }
                }
                Text(
                    "Add a time for each dose — three times for a three-a-day tablet.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(6.dp))
                // With no times the hint tells the user that reminders need at least one.
                if (model.times.isEmpty()) {
                    Text(
                        "No times yet — add at least one to be reminded.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                } else {
                    // One row per entry in model.times, in the order the model keeps them.
                    model.times.forEach { t ->
                        Row(
                            Modifier.fillMaxWidth().padding(vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                Format.time(t, use24Hour),
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.titleMedium,
                                color = MaterialTheme.colorScheme.primary,
                            )
                            // Removes by the LocalTime value itself rather than by row position.
                            IconButton(onClick = { model.removeTime(t) }) { Text("✕") }
                        }
                        HorizontalDivider(color = MaterialTheme.colorScheme.outline)
                    }
                }
            }

            // ── Do not take with ───────────────────────────────────────────────
            Spacer(Modifier.height(20.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                SectionLabel("Do not take with", Modifier.weight(1f))
                // Opens AvoidWithDialog, which stays open until its Done or a dismiss.
                TextButton(onClick = { showPickInteraction = true }) { Text("Pick") }
            }
            if (model.interactions.isEmpty()) {
                Text(
                    "Optional. Pick one of your medications or type a name.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // One row per interaction draft, in the model's order.
                model.interactions.forEach { d ->
                    Row(
                        Modifier.fillMaxWidth().padding(vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A "◆ " prefix marks a draft tied to a cabinet medication
                        // (otherMedicationId set), and "— " marks a typed name.
                        Text(
                            (if (d.otherMedicationId != null) "◆ " else "— ") + d.label,
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.error,
                        )
                        // Removes by the draft object itself.
                        IconButton(onClick = { model.removeInteraction(d) }) { Text("✕") }
                    }
                }
            }

            // ── Cautions ───────────────────────────────────────────────────────
            Spacer(Modifier.height(20.dp))
            SectionLabel("Cautions")
            Spacer(Modifier.height(4.dp))
            Text(
                "Tap any that are on the box.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(8.dp))
            // FlowRow wraps the caution chips onto as many lines as the width needs.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Every Caution entry gets a chip, marked when it is in model.cautions; tapping
                // asks the model to toggle it.
                Caution.entries.forEach { c ->
                    SelectableCautionChip(c, c in model.cautions) { model.toggleCaution(c) }
                }
            }

            // ── Notes ────────────────────────────────────────────────────────────
            Spacer(Modifier.height(20.dp))
            SectionLabel("Notes")
            Spacer(Modifier.height(8.dp))
            // Notes can run to several lines, and the field is at least 90 dp tall.
            OutlinedTextField(
                value = model.notes,
                onValueChange = { model.notes = it },
                modifier = Modifier.fillMaxWidth().heightIn(min = 90.dp),
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                label = { Text("Anything else worth remembering") },
            )

            Spacer(Modifier.height(24.dp))
        }

        // Separates the pinned footer from the scrolling body.
        HorizontalDivider(color = MaterialTheme.colorScheme.outline)
        Box(Modifier.fillMaxWidth().padding(20.dp), contentAlignment = Alignment.TopStart) {
            // The button is disabled while model.canSave is false. The save callback gets
            // hasTimes: when it is true, say for a course with two times, onDone waits until the
            // reminders prompt is closed; when it is false, onDone runs at once.
            Button(
                onClick = {
                    model.save { hasTimes -> if (hasTimes) showExactAlarm = true else onDone() }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = model.canSave,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
            ) {
                Text(if (model.isNew) "Add to cabinet" else "Save changes")
            }
        }
    }

    // The dialog appears only while showTimePicker is true, so clearing the flag removes it.
    if (showTimePicker) {
        // The picker's hour and minute become a LocalTime, so 8 and 30 give 08:30, and the dialog
        // is closed after the time is added.
        TimePickerDialog(
            onDismiss = { showTimePicker = false },
            onConfirm = { h, m ->
                model.addTime(LocalTime.of(h, m))
                showTimePicker = false
            },
        )
    }

    // Picking a medication or adding a name leaves the dialog open so several can be added; only
    // onDone clears the flag.
    if (showPickInteraction) {
        AvoidWithDialog(
            pickable = model.pickable,
            current = model.interactions,
            onPickMedication = { model.addInteractionByMed(it) },
            onAddFreeText = { model.addInteractionByName(it) },
            onDone = { showPickInteraction = false },
        )
    }

    // Closing by outside tap, "Open settings" or "Not now" each calls onDone, so the screen
    // finishes whatever the choice; "Open settings" starts the settings activity first.
    if (showExactAlarm) {
        AlertDialog(
            onDismissRequest = { showExactAlarm = false; onDone() },
            title = { Text("Allow on-time reminders") },
            text = {
                Text(
                    "Your reminders will still arrive without this — but they may be a " +
                        "little late.\n\n" +
                        "This one permission lets them arrive on time (Settings → " +
                        "Apps → Special access → Alarms & reminders).",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    context.startActivity(exactAlarmSettingsIntent(context))
                    showExactAlarm = false
                    onDone()
                }) { Text("Open settings") }
            },
            dismissButton = {
                TextButton(onClick = { showExactAlarm = false; onDone() }) { Text("Not now") }
            },
        )
    }
}

// ─────────────────────────── choice group ───────────────────────────

@Composable
internal fun <T> ChoiceGroup(
    items: List<T>,
    selected: T,
    label: (T) -> String,
    onSelected: (T) -> Unit,
) {
    // One row per item, and selection is decided by equality with selected; the whole row is the
    // tap target and reports the item to onSelected.
    Column {
        items.forEach { item ->
            val on = item == selected
            Row(
                Modifier.fillMaxWidth().clickable { onSelected(item) }.padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The selected item's disc is drawn "on" with a check mark; the others have no
                // label.
                StatusDisc(
                    on = on,
                    color = MaterialTheme.colorScheme.primary,
                    label = if (on) "✓" else null,
                    size = 28.dp,
                )
                Spacer(Modifier.width(12.dp))
                // The selected item's text is also set in semibold.
                Text(
                    label(item),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = if (on) FontWeight.SemiBold else FontWeight.Normal,
                )
            }
        }
    }
}

// ─────────────────────────── dialogs ───────────────────────────

@Composable
private fun TimePickerDialog(onDismiss: () -> Unit, onConfirm: (Int, Int) -> Unit) {
    // The dial opens at the current hour with minute 0, so opening it at 14:47 shows 14:00.
    val initial = LocalTime.now()
    // The dial follows the same 12/24-hour choice as the rest of the app.
    val state = rememberTimePickerState(
        initialHour = initial.hour,
        initialMinute = 0,
        is24Hour = LocalUse24Hour.current,
    )
    // Confirm passes the dial's current hour and minute; both Cancel and a dismiss call onDismiss
    // without a value.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onConfirm(state.hour, state.minute) }) { Text("OK") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Choose a time") },
        text = { Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { TimePicker(state) } },
    )
}

/**
 * "Do not take with", picked from the cabinet as it stands or typed as a name. A
 * medication already added is shown greyed out and marked "added", and can't be
 * picked again.
 */
@Composable
private fun AvoidWithDialog(
    pickable: List<Medication>,
    current: List<InteractionDraft>,
    onPickMedication: (Medication) -> Unit,
    onAddFreeText: (String) -> Unit,
    onDone: () -> Unit,
) {
    // The typed text belongs to this dialog, so it starts empty each time the dialog opens.
    var typed by remember { mutableStateOf("") }
    // Done and a dismiss both just close the dialog, so text typed but not added is dropped.
    AlertDialog(
        onDismissRequest = onDone,
        confirmButton = { TextButton(onClick = onDone) { Text("Done") } },
        title = { Text("Do not take with") },
        text = {
            Column {
                // The cabinet section is shown only when pickable is non-empty; otherwise only the
                // free-text entry appears.
                if (pickable.isNotEmpty()) {
                    SectionLabel("From your cabinet")
                    Spacer(Modifier.height(4.dp))
                    // A medication counts as added when any current draft's otherMedicationId
                    // equals its id, and such a row is not clickable, so it cannot be picked
                    // twice.
                    pickable.forEach { m ->
                        val added = current.any { it.otherMedicationId == m.id }
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable(enabled = !added) { onPickMedication(m) }
                                .padding(vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Already-added rows use the muted colour for the mark and the name,
                            // while rows that can be picked show the mark in the error colour.
                            Text("◆", color = if (added) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error)
                            Spacer(Modifier.width(10.dp))
                            Text(
                                m.name,
                                style = MaterialTheme.typography.bodyLarge,
                                color = if (added) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
                            )
                            // The "added" tag is shown only on rows already linked.
                            if (added) {
                                Spacer(Modifier.width(8.dp))
                                Text("added", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    HorizontalDivider(color = MaterialTheme.colorScheme.outline)
                    Spacer(Modifier.height(12.dp))
                }
                // The typed entry is always shown, with or without the cabinet section.
                SectionLabel("Or type a name")
                Spacer(Modifier.height(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = typed,
                        onValueChange = { typed = it },
                        modifier = Modifier.weight(1f),
                        placeholder = { Text("Name") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                    )
                    Spacer(Modifier.width(8.dp))
                    // Add is disabled while the text is blank. The text is passed as typed,
                    // without trimming, so "  Aspirin " arrives with its spaces, and the field is
                    // then cleared. This dialog does not check for repeated names.
                    TextButton(
                        onClick = { onAddFreeText(typed); typed = "" },
                        enabled = typed.isNotBlank(),
                    ) { Text("Add") }
                }
            }
        },
    )
}
