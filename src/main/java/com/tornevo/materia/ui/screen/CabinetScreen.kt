/*
 * Shows the medication cabinet as a Compose screen, fed by the list that CabinetViewModel exposes
 * as a state flow. An empty list shows a centred placeholder, while a non-empty one is split into
 * active and inactive groups inside one lazy list. Each entry is drawn by CabinetRow from its
 * medication details, schedule times and warning flag. Tapping a row passes that medication's id
 * up through onOpenMedication, so the caller owns navigation.
 */
package com.tornevo.materia.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.tornevo.materia.Format
import com.tornevo.materia.data.entity.CourseType
import com.tornevo.materia.ui.components.CautionIconStrip
import com.tornevo.materia.ui.components.Fleuron
import com.tornevo.materia.ui.components.PaperCard
import com.tornevo.materia.ui.components.SectionLabel
import com.tornevo.materia.ui.components.Tag
import com.tornevo.materia.ui.LocalUse24Hour

/** The cabinet — every medication you've entered, with its schedule and flagged cautions. */
@Composable
fun CabinetScreen(
    onOpenMedication: (Long) -> Unit,
    modifier: Modifier = Modifier,
    model: CabinetViewModel = viewModel(factory = CabinetViewModel.Factory),
) {
    // The list is collected only while the lifecycle is at least started, and every new emission
    // recomposes the screen with the latest items.
    val items by model.items.collectAsStateWithLifecycle()
    Column(modifier = modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 20.dp, end = 20.dp)) {
            SectionLabel("The cabinet")
            Spacer(Modifier.height(4.dp))
            Text(
                text = "Medications",
                style = MaterialTheme.typography.displaySmall,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Fleuron(Modifier.fillMaxWidth().padding(top = 8.dp))
        }
        // The placeholder takes the place of the whole list, so the header above is the only
        // shared part of both branches.
        if (items.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxSize().padding(40.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "The cabinet is bare.",
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    "Tap the + below to enter your first medication.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            // The two filters test the same flag, so each item lands in exactly one group and
            // keeps the order the model gave it.
            val active = items.filter { it.details.medication.active }
            val inactive = items.filter { !it.details.medication.active }
            // The large bottom content padding lets the last card scroll up past the lower edge
            // instead of stopping flush against it.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 88.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Rows are keyed only by index, and each click reads the id from the group list
                // captured in this composition.
                items(active.size) { index ->
                    CabinetRow(item = active[index], onClick = { onOpenMedication(active[index].details.medication.id) })
                }
                // The Inactive label is emitted only when at least one inactive item exists, so no
                // empty heading appears.
                if (inactive.isNotEmpty()) {
                    item {
                        Spacer(Modifier.height(4.dp))
                        SectionLabel("Inactive")
                    }
                    items(inactive.size) { index ->
                        CabinetRow(item = inactive[index], onClick = { onOpenMedication(inactive[index].details.medication.id) })
                    }
                }
            }
        }
    }
}

/**
 * CabinetRow draws one card, with a tinted error border and a ⚠ glyph both driven by hasWarning.
 */
@Composable
private fun CabinetRow(item: CabinetItem, onClick: () -> Unit) {
    // Time formatting follows the 12- or 24-hour choice provided through LocalUse24Hour higher in
    // the tree.
    val use24Hour = LocalUse24Hour.current
    PaperCard(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        borderColor = if (item.hasWarning) MaterialTheme.colorScheme.error.copy(alpha = 0.5f)
                    else MaterialTheme.colorScheme.outline,
    ) {
        val med = item.details.medication
        // Times are sorted before display, so stored times of 20:00 and 08:00 are shown as 08:00
        // then 20:00.
        val times = item.details.times.map { it.time }.sorted()
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = med.name,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                color = if (med.active) MaterialTheme.colorScheme.onSurface
                        else MaterialTheme.colorScheme.onSurfaceVariant,
            )
            if (item.hasWarning) Text("⚠", color = MaterialTheme.colorScheme.error)
        }
        // AS_NEEDED always reads "As needed", even if times are stored. Other course types list
        // their sorted times joined by a middle dot, or fall back to the course type label when
        // there are none.
        val schedule = when (med.courseType) {
            CourseType.AS_NEEDED -> "As needed"
            else -> if (times.isEmpty()) Format.courseType(med.courseType)
                    else times.joinToString("  ·  ") { Format.time(it, use24Hour) }
        }
        Spacer(Modifier.height(3.dp))
        Text(schedule, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(8.dp))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // A dose that is blank or only whitespace gets no tag.
            if (med.dose.isNotBlank()) Tag(med.dose)
            // The food timing tag appears only when Format.foodTimingShort returns a non-null
            // label for this value.
            Format.foodTimingShort(med.foodTiming)?.let { Tag(it) }
            // The course type tag is always shown, in the primary colour, so every card has at
            // least one tag.
            Tag(Format.courseType(med.courseType), color = MaterialTheme.colorScheme.primary)
        }
        // The caution strip and its spacer are skipped together when there are no cautions, so the
        // card ends without a gap.
        if (med.cautions.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            CautionIconStrip(med.cautions, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
