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
    internal val lambda_1: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }

    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Text(text = "Edit")
    }

    /**
     * lambda_3 and lambda_4 draw the same Delete label. The error colour marks the action as
     * destructive.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        Text(text = "Delete", color = MaterialTheme.colorScheme.error)
    }

    internal val lambda_4: @Composable RowScope.() -> Unit = {
        Text(text = "Delete", color = MaterialTheme.colorScheme.error)
    }

    internal val lambda_5: @Composable RowScope.() -> Unit = {
        Text(text = "Keep")
    }

    internal val lambda_6: @Composable () -> Unit = {
        Text(text = "Delete this entry?")
    }

    /**
     * Contrasts deleting, which drops the history too, with archiving, which keeps the record and
     * only stops reminders.
     */
    internal val lambda_7: @Composable () -> Unit = {
        Text(text = "This removes the medication and its history for good. Archiving keeps the record but " +
                "stops reminders.")
    }
}
