/*
 * Shows one medication's stored entry from DetailViewModel state, which is collected as Compose
 * state and redrawn whenever it changes. A fixed header row with back and edit sits above either a
 * not-found message or a scrolling body. The body holds the details card, cautions, interactions,
 * notes and the archive and delete buttons. The archive and delete actions pass onBack into the
 * model instead of calling it here. Deleting first needs confirming in a dialog, whose open flag
 * is local remembered state.
 */
package com.tornevo.materia.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.tornevo.materia.Format
import com.tornevo.materia.data.entity.CourseType
import com.tornevo.materia.ui.components.PaperCard
import com.tornevo.materia.ui.components.Fleuron
import com.tornevo.materia.ui.components.SectionLabel
import com.tornevo.materia.ui.components.Tag
import com.tornevo.materia.ui.components.WarningBanner
import com.tornevo.materia.ui.components.cautionIcon
import com.tornevo.materia.ui.LocalUse24Hour

import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The full entry for one medication, with its warnings, cautions and
 * interactions. The entry can be archived, restored or deleted from here.
 */
@Composable
fun MedicationDetailScreen(
    onBack: () -> Unit,
    onEdit: (Long) -> Unit,
    model: DetailViewModel = viewModel(factory = DetailViewModel.Factory),
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen only follows state
    // changes while it is visible.
    val state by model.state.collectAsStateWithLifecycle()
    // Details is null both while loading and when loading found no entry; state.loaded tells these
    // two cases apart.
    val details = state.details
    val use24Hour = LocalUse24Hour.current
    // Plain remember, not rememberSaveable, so an open delete dialog closes again after a
    // configuration change.
    var confirmDelete by remember { mutableStateOf(false) }
    val scrollState = rememberScrollState()

    Column(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 14.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Rounded.ArrowBack,
                    contentDescription = "Go back to my entries",
                )
            }
            Spacer(Modifier.weight(1f))
            // Edit appears only once details exist, since the id it passes comes from the loaded
            // medication.
            if (details != null) {
                TextButton(onClick = { onEdit(details.medication.id) }) { Text("Edit") }
            }
        }

        // Only a finished load with no details counts as missing; while loading, this branch is
        // skipped and the guard below handles it.
        if (state.loaded && details == null) {
            // Loading finished but the entry was not found.
            Column(
                modifier = Modifier.fillMaxSize().padding(40.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "This entry is no longer here.",
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            // Leaves only the Column's content lambda, so the dialog block after the Column is
            // still evaluated.
            return@Column
        }

        // Still loading: only the header row is drawn; past this line details is smart-cast to
        // non-null.
        details ?: return@Column

        val medication = details.medication
        // The times are sorted before display, so a stored order of 20:00 then 08:00 shows as
        // 08:00 first.
        val times = details.times.map { it.time }.sorted()

        // weight(1f) gives the body the height left under the header, which bounds verticalScroll
        // so it can scroll rather than grow.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .verticalScroll(scrollState)
                    .padding(horizontal = 20.dp),
        ) {
            // The label changes with the active flag, so an archived entry is marked as such above
            // its name.
            SectionLabel(if (medication.active) "Materia medica" else "Archived")
            Spacer(Modifier.height(4.dp))
            Text(
                medication.name,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.displaySmall,
            )
            // A blank dose, including whitespace only, is left out rather than shown as an empty
            // line.
            if (medication.dose.isNotBlank()) {
                Text(
                    medication.dose,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleMedium,
                )
            }

            Fleuron(Modifier.fillMaxWidth().padding(vertical = 10.dp))

            // Any warnings for this entry, shown above the details.
            if (state.warnings.isNotEmpty()) {
                WarningBanner(state.warnings, Modifier.fillMaxWidth())
                Spacer(Modifier.height(16.dp))
            }

            PaperCard(Modifier.fillMaxWidth()) {
                DetailLine("With food", Format.foodTiming(medication.foodTiming))
                DetailLine("Course", Format.courseType(medication.courseType))
                // Shown only when an end date is set; the UK locale keeps English month names
                // whatever the device locale.
                medication.endDate?.let {
                    DetailLine(
                        "Runs until",
                        it.format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.UK)),
                    )
                }
                // As-needed courses have no times row at all; other course types show "None set"
                // when no times are stored.
                if (medication.courseType != CourseType.AS_NEEDED) {
                    DetailLine(
                        "Times",
                        if (times.isEmpty()) {
                            "None set"
                        } else {
                            // Each time follows the 12 or 24 hour setting from LocalUse24Hour, and
                            // the times are joined by a spaced middle dot.
                            times.joinToString("  ·  ") { Format.time(it, use24Hour) }
                        },
                    )
                }
            }

            if (medication.cautions.isNotEmpty()) {
                Spacer(Modifier.height(16.dp))
                SectionLabel("Cautions")
                Spacer(Modifier.height(8.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    medication.cautions.forEach { caution ->
                        Tag(caution.label, icon = cautionIcon(caution))
                    }
                }
            }

            if (details.interactions.isNotEmpty()) {
                Spacer(Modifier.height(16.dp))
                SectionLabel("Noted to avoid")
                Spacer(Modifier.height(6.dp))
                details.interactions.forEach {
                    // A diamond marks interactions that carry another medication's id; a dash
                    // marks those whose otherMedicationId is null.
                    val mark = if (it.otherMedicationId != null) "◆ " else "— "
                    Text(
                        text = mark + it.label,
                        modifier = Modifier.padding(vertical = 1.dp),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }

            if (medication.notes.isNotBlank()) {
                Spacer(Modifier.height(16.dp))
                SectionLabel("Notes")
                Spacer(Modifier.height(6.dp))
                Text(
                    medication.notes,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }

            // Archive/restore and delete actions.
            Spacer(Modifier.height(24.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The label and the action both follow medication.active; onBack goes to the
                // model, which decides when to call it.
                OutlinedButton(
                    onClick = { model.toggleArchive(onBack) },
                    modifier = Modifier.weight(1f),
                ) {
                    Text(if (medication.active) "Archive" else "Restore")
                }
                // Delete only opens the confirmation dialog; nothing is removed until the dialog's
                // confirm button is pressed.
                OutlinedButton(
                    onClick = { confirmDelete = true },
                    modifier = Modifier.weight(1f),
                ) { Text("Delete") }
            }
            Spacer(Modifier.height(24.dp))
        }
    }

    // Placed outside the Column, so the dialog can still show after the body has returned early.
    if (confirmDelete) {
        // The flag is cleared before model.delete runs, so the dialog closes whatever the delete
        // then does. Dismissing it or pressing Cancel only clears the flag.
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmDelete = false
                        model.delete(onBack)
                    },
                ) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) { Text("Cancel") }
            },
            title = { Text("Delete this entry?") },
            text = {
                Text(
                    "It leaves the list and the daily plan. Archiving keeps it for your " +
                        "weekly summary instead — and remains the choice to reconsider.",
                )
            },
        )
    }
}

/**
 * Draws one label and value pair inside the details card. The label has a fixed 110 dp width, so
 * values in every row start at the same x position, and long values wrap in the space left over.
 */
@Composable
private fun DetailLine(
    label: String,
    value: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            modifier = Modifier.width(110.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            value,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.Medium,
        )
    }
}
