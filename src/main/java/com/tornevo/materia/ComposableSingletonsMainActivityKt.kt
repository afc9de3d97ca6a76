/*
 * Holds the activity's root composable as one lambda. It reads the saved theme from Prefs into
 * Compose state, wraps the tree in MateriaTheme and a full-size background Surface, and passes the
 * theme and a change callback down to RootGate.
 */
package com.tornevo.materia

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.tornevo.materia.ui.theme.MateriaTheme

internal object ComposableSingletonsMainActivityKt {
    /**
     * Kept as a val on an object, so the same lambda instance goes to setContent each time
     * MainActivity is created.
     */
    val rootContent: @Composable () -> Unit = {
        val context = LocalContext.current

        // The selected theme is held in state so a change recomposes the whole tree,
        // and is persisted to Prefs whenever it changes.
        var theme by remember { mutableStateOf(Prefs.theme(context)) }

        MateriaTheme(theme = theme) {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background,
            ) {
                // RootGate gets both the current theme and the setter, so screens below it can
                // show and change the choice.
                RootGate(theme = theme, onThemeChange = { selected ->
                    theme = selected
                    Prefs.setTheme(context, selected)
                })
            }
        }
    }
}
