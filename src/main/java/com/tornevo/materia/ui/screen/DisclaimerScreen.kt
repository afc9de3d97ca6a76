/*
 * Shows a full-screen notice that the app is a reminder book and not a source of medical advice.
 * It hands control back through onAccept when the user taps Continue. The outer column fills the
 * screen inside the system bars. An inner column takes all the leftover height and scrolls, so
 * longer text or a larger font scale never pushes the button away. The only state kept is the
 * scroll position, so anything that happens after acceptance depends on the caller's onAccept.
 */
package com.tornevo.materia.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.tornevo.materia.ui.components.Fleuron
import com.tornevo.materia.ui.components.SectionLabel

@Composable
fun DisclaimerScreen(onAccept: () -> Unit) {
    // Remembering the scroll state keeps the reader's position across recompositions.
    val scroll = rememberScrollState()
    Column(
        Modifier.fillMaxSize().systemBarsPadding().padding(28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // weight(1f) gives this column all the height left once the button is measured, so on
        // short screens the text scrolls instead of pushing Continue off screen, and
        // Arrangement.Center centres it only when it fits.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(scroll),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("❦", color = MaterialTheme.colorScheme.tertiary, style = MaterialTheme.typography.displaySmall)
            Spacer(Modifier.height(12.dp))
            SectionLabel("Materia")
            Spacer(Modifier.height(8.dp))
            Text("A reminder book,\nnot a physician.",
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.headlineMedium,
            )
            Fleuron(Modifier.fillMaxWidth().padding(vertical = 16.dp))
            Text(
                "Materia keeps your medications, their times and your own notes in one place, and reminds you when a dose is due — all kept privately on this device.",
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(Modifier.height(14.dp))
            Text(
                "It does not give medical advice and does not know how medicines interact. " +
                    "The “do not take with” notes are only the reminders you enter yourself. " +
                    "Always follow the guidance of your doctor or pharmacist, and read the leaflet that comes with each medicine.",
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The button sits outside the scrolling column, so it stays visible at every scroll
        // position, and onClick calls onAccept directly with no extra check.
        Button(
            onClick = onAccept,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
        ) { Text("Continue") }
    }
}
