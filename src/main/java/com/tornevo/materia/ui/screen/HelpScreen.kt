/*
 * Shows a static, scrollable help page made of fixed text, with a back control that hands
 * navigation to the caller through onBack. HelpScreen stacks a pinned top row over a scrolling
 * column that holds the heading, a Fleuron divider and a run of heading-and-body entries drawn by
 * the private Entry helper. The only state is the scroll position; every string is a literal, so
 * the page never changes at runtime.
 */
package com.tornevo.materia.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tornevo.materia.ui.components.Fleuron
import com.tornevo.materia.ui.components.SectionLabel

/**
 * A plain, written-out guide to the app — the "how does it work?" a pharmacy
 * leaflet would give you.
 */
@Composable
fun HelpScreen(onBack: () -> Unit) {
    // The remembered scroll state keeps its offset across recompositions instead of jumping back
    // to the top.
    val scroll = rememberScrollState()
    Column(Modifier.fillMaxSize()) {
        // This row sits outside the scrolling column, so the back button stays pinned at the top
        // while the text scrolls beneath it.
        Row(
            Modifier.fillMaxWidth().padding(start = 8.dp, top = 14.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, null) }
        }
        // verticalScroll comes before padding, so the 20dp side inset lies inside the scrolled
        // content rather than around the viewport.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(scroll)
                .padding(horizontal = 20.dp),
        ) {
            SectionLabel("Help")
            Spacer(Modifier.height(4.dp))
            Text(
                "How it works",
                style = MaterialTheme.typography.displaySmall,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // The 10dp vertical padding around Fleuron, plus the 16dp spacer each Entry adds
            // first, gives the gap between the title block and the first entry.
            Fleuron(Modifier.fillMaxWidth().padding(vertical = 10.dp))

            // Entries are drawn in source order, so reordering these calls reorders the guide on
            // screen.
            Entry(
                "Today",
                "The doses due today, in order. Tap the circle beside a dose once you've " +
                    "taken it — tap again to undo.",
            )
            Entry(
                "The Cabinet",
                "Every medicine you've entered. Tap the + button to add a new one, or tap " +
                    "any medicine to see or change its details.",
            )
            Entry(
                "Adding times",
                "Give each medicine a time for every dose in the day — add three times for " +
                    "a three-times-a-day tablet. A reminder arrives at each one.",
            )
            Entry(
                "For a set course or as needed",
                "Choose “a course of a set length” for something like a week of antibiotics, " +
                    "“ongoing” for a repeat prescription, or “as needed” for something with " +
                    "no fixed times (no reminders).",
            )
            Entry(
                "Cautions",
                "Tick any that appear on the box — with food, swallow whole, avoid alcohol, " +
                    "and so on. They show on the medicine and the most relevant appear on " +
                    "the reminder.",
            )
            Entry(
                "Do not take with",
                "Note another medicine to keep apart. If both are in your cabinet and " +
                    "active, the app flags the clash for you.",
            )
            Entry(
                "Reminders on time",
                "If reminders seem late, open your phone's settings for Materia and allow " +
                    "“alarms & reminders” so they arrive to the minute.",
            )
            Entry(
                "A reminder, not advice",
                "Materia only shows back what you enter from your own labels. It isn't " +
                    "medical advice — check with your pharmacist or doctor if you're unsure.",
            )

            // This spacer lets the last entry scroll clear of the bottom edge.
            Spacer(Modifier.height(28.dp))
        }
    }
}

/**
 * Entry has no layout of its own, so its spacer, label and text go straight into the caller's
 * Column. It should only be called from inside a Column.
 */
@Composable
private fun Entry(heading: String, body: String) {
    // The gap comes before each heading rather than after the body, so entries are 16dp apart and
    // nothing trails the last one.
    Spacer(Modifier.height(16.dp))
    SectionLabel(heading)
    Spacer(Modifier.height(6.dp))
    Text(body, style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurface)
}
