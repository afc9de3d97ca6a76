/*
 * Supplies the fixed labels, icons and dialog texts for the medication editing form. These cover
 * field labels and placeholders, add and remove buttons for times and for items to avoid, a time
 * picker dialog and an exact-alarm permission prompt. Each lambda is built once and shared.
 * Lambdas with a RowScope receiver can only go where that scope is provided, such as button
 * content, while the plain ones fit icon, title, text, label or placeholder slots.
 */
package com.tornevo.materia.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shared composable lambdas for the edit medication screen, held once as static instances.
 */
internal object ComposableSingletonsEditMedicationScreenKt {
    /**
     * This icon has nothing beside it to name the action, so it carries a content description for
     * screen readers.
     */
    internal val cancelIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Cancel")
    }

    /**
     * The icon's content description is null because the Add text beside it already names the
     * action. The 18 dp width keeps the icon small next to the text.
     */
    internal val addInteractionContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Add, contentDescription = null, modifier = Modifier.width(18.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "Add")
    }

    /**
     * Remove icon for a list entry, muted with onSurfaceVariant so it reads as secondary.
     * removeTimeIcon renders the same thing.
     */
    internal val removeInteractionIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Remove",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val notesPlaceholder: @Composable () -> Unit = {
        Text(text = "Anything from the leaflet")
    }

    /**
     * These two labels, the title and the text below form one permission prompt. The text says the
     * entry is saved either way, so declining only risks late reminders.
     */
    internal val exactAlarmOpenSettingsLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Open settings")
    }

    internal val exactAlarmNotNowLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Not now")
    }

    internal val exactAlarmTitle: @Composable () -> Unit = {
        Text(text = "Let reminders arrive on time?")
    }

    internal val exactAlarmText: @Composable () -> Unit = {
        Text(text = "For reminders to fire at the exact minute, Materia needs permission to set exact alarms. " +
                "Without it they may be delayed. Saved either way.")
    }

    /**
     * These are the time picker dialog pieces. Its title uses titleLarge, like the avoid-with
     * dialog title further down.
     */
    internal val timePickerAddLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Add")
    }

    internal val timePickerCancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    internal val timePickerTitle: @Composable () -> Unit = {
        Text(text = "Choose a time", style = MaterialTheme.typography.titleLarge)
    }

    internal val nameLabel: @Composable () -> Unit = {
        Text(text = "Name")
    }

    /**
     * These are the labels for the dialog that collects the names of things not to take with this
     * medication.
     */
    internal val avoidWithDoneLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Done")
    }

    internal val avoidWithTitle: @Composable () -> Unit = {
        Text(text = "Do not take with", style = MaterialTheme.typography.titleLarge)
    }

    internal val avoidWithPlaceholder: @Composable () -> Unit = {
        Text(text = "e.g. Ibuprofen")
    }

    internal val avoidWithAddLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Add")
    }

    /**
     * The examples are part of the label text itself rather than a separate placeholder.
     */
    internal val doseLabel: @Composable () -> Unit = {
        Text(text = "Dose (e.g. 1 tablet, 5 ml)")
    }

    internal val courseLengthLabel: @Composable () -> Unit = {
        Text(text = "Length in days")
    }

    /**
     * Same 18 dp icon and 4 dp gap as addInteractionContent, so both add buttons line up and read
     * alike.
     */
    internal val addTimeContent: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Add, contentDescription = null, modifier = Modifier.width(18.dp))
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "Add time")
    }

    /**
     * Change this together with removeInteractionIcon, or the two remove buttons will stop looking
     * alike.
     */
    internal val removeTimeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Remove",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
