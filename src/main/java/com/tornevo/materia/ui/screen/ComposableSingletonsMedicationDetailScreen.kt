/*
 * Supplies the fixed texts and icons for the medication detail screen: a back icon, Edit and
 * Delete actions, and a confirmation dialog offering Delete or Keep. The dialog text explains that
 * deleting removes the history while archiving keeps the record. Each lambda is created once and
 * shared across recompositions.
 */
package com.tornevo.materia.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas for the medication detail screen, held once as static instances.
 */
internal object ComposableSingletonsMedicationDetailScreenKt {
    internal val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }

    internal val editLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Edit")
    }

    /**
     * deleteLabel and confirmDeleteLabel draw the same Delete label. The error colour marks the
     * action as destructive.
     */
    internal val deleteLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Delete", color = MaterialTheme.colorScheme.error)
    }

    internal val confirmDeleteLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Delete", color = MaterialTheme.colorScheme.error)
    }

    /**
     * Keep uses the default text colour, so the harmless choice looks different from the
     * error-coloured Delete.
     */
    internal val keepLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Keep")
    }

    internal val deleteTitle: @Composable () -> Unit = {
        Text(text = "Delete this entry?")
    }

    internal val deleteText: @Composable () -> Unit = {
        Text(text = "This removes the medication and its history for good. Archiving keeps the record but " +
                "stops reminders.")
    }
}
