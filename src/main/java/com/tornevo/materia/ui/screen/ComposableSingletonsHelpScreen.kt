package com.tornevo.materia.ui.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas for the help screen, held once as static instances.
 */
internal object ComposableSingletonsHelpScreenKt {
    /**
     * AutoMirrored arrow, so it flips to point right in right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
