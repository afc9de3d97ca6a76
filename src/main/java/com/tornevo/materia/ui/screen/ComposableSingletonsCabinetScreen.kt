/*
 * Builds the header placed above archived entries in a lazy list once, so every use shares the
 * same lambda.
 */
package com.tornevo.materia.ui.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tornevo.materia.ui.components.SectionLabel

/**
 * Shared composable lambdas for the cabinet screen, held once as static instances.
 */
internal object ComposableSingletonsCabinetScreenKt {
    /**
     * The LazyItemScope receiver means this can only be passed as lazy list item content. The 8 dp
     * spacer plus 8 dp top padding put 16 dp of space above the label.
     */
    internal val archivedHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(8.dp))
        SectionLabel(
            text = "Archived",
            modifier = Modifier
                .padding(top = 8.dp, start = 4.dp, bottom = 4.dp),
        )
    }
}
