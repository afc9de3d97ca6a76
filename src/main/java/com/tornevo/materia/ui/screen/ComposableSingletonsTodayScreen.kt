/*
 * Holds two button labels and a settings icon for the today screen, each built once and reused on
 * every recomposition.
 */
package com.tornevo.materia.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas for the today screen, held once as static instances.
 */
internal object ComposableSingletonsTodayScreenKt {
    internal val viewMedicineLabel: @Composable RowScope.() -> Unit = {
        Text(text = "View medicine")
    }

    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Close")
    }

    /**
     * The onSurfaceVariant tint keeps the icon muted. It has no text beside it, so it gets a
     * content description for screen readers.
     */
    internal val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Settings,
            contentDescription = "Settings",
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
