package com.tornevo.materia.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas for the disclaimer screen, held once as static instances.
 */
internal object ComposableSingletonsDisclaimerScreenKt {
    /**
     * Button content only. The click handler is supplied by the caller, so this lambda says
     * nothing about what acceptance does.
     */
    internal val acceptLabel: @Composable RowScope.() -> Unit = {
        Text(text = "I understand")
    }
}
