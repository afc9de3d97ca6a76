/*
 * Entry activity: it turns on edge-to-edge drawing, then installs the shared root composable, so
 * theming and gating stay outside the activity.
 */
package com.tornevo.materia

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent(content = ComposableSingletonsMainActivityKt.rootContent)
    }
}
