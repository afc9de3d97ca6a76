/*
 * Provides the settings screen's back icon, the rows for the help guide, backing up and restoring,
 * and the labels and texts of the dialog that confirms a restore. The backup and restore rows pass
 * an icon, title and subtitle to BackupRow. The help row lays out its own title, subtitle and
 * trailing chevron. Each lambda is built once and reused on every recomposition.
 */
package com.tornevo.materia.ui.screen

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.SaveAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Shared composable lambdas for the settings screen, held once as static instances.
 */
internal object ComposableSingletonsSettingsScreenKt {
    internal val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }

    internal val helpRow: @Composable () -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the text column take all the width the chevron leaves, which pushes
            // the chevron to the row's end. This resolves because the Row's content lambda has a
            // RowScope receiver.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "How it works",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Medium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // The small 2 dp gap keeps the title and subtitle reading as one block.
                Spacer(modifier = Modifier.height(2.dp))
                Text(
                    text = "A quick guide to adding medicines and reminders.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The chevron is decoration, and the texts already describe the row, so its content
            // description is null.
            Icon(
                imageVector = Icons.Filled.ChevronRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }

    internal val backupRow: @Composable () -> Unit = {
        BackupRow(
            icon = Icons.Filled.SaveAlt,
            title = "Back up to a file",
            subtitle = "Save all your medicines and reminders.",
        )
    }

    internal val restoreRow: @Composable () -> Unit = {
        BackupRow(
            icon = Icons.Filled.FolderOpen,
            title = "Restore from a file",
            subtitle = "Replace everything with a saved backup.",
        )
    }

    /**
     * Both labels take a RowScope receiver, so they can only be placed where that scope is
     * provided, such as button content.
     */
    internal val chooseFileLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Choose file")
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }

    /**
     * This is the restore warning. Its text states that restoring replaces everything and cannot
     * be undone.
     */
    internal val restoreTitle: @Composable () -> Unit = {
        Text(text = "Restore from a backup?")
    }

    internal val restoreText: @Composable () -> Unit = {
        Text(text = "This replaces everything currently in Materia with the backup's contents. It can't be " +
                "undone.")
    }
}
