package com.tornevo.materia.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Today
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.tornevo.materia.Prefs
import com.tornevo.materia.ui.screen.CabinetScreen
import com.tornevo.materia.ui.screen.EditMedicationScreen
import com.tornevo.materia.ui.screen.HelpScreen
import com.tornevo.materia.ui.screen.MedicationDetailScreen
import com.tornevo.materia.ui.screen.SettingsScreen
import com.tornevo.materia.ui.screen.TodayScreen
import com.tornevo.materia.ui.theme.AppTheme

/** Whether times are shown on a 24-hour clock; MateriaRoot provides it from Prefs. */
val LocalUse24Hour = compositionLocalOf { false }

private const val TODAY = "today"
private const val CABINET = "cabinet"
private val medIdArgument = listOf(navArgument("medId") { type = NavType.LongType })

/** The app behind the disclaimer: Today and the Cabinet as tabs, and the pages they open. */
@Composable
fun MateriaRoot(theme: AppTheme, onThemeChange: (AppTheme) -> Unit) {
    val context = LocalContext.current
    var use24Hour by remember { mutableStateOf(Prefs.is24Hour(context)) }
    val nav = rememberNavController()
    val route = nav.currentBackStackEntryAsState().value?.destination?.route
    val onTab = route == TODAY || route == CABINET
    val openMedication = { id: Long -> nav.navigate("detail/$id") }

    CompositionLocalProvider(LocalUse24Hour provides use24Hour) {
        Scaffold(
            bottomBar = {
                if (onTab) {
                    NavigationBar {
                        Tab(nav, route, TODAY, "Today", Icons.Filled.Today)
                        Tab(nav, route, CABINET, "Cabinet", Icons.Filled.Inventory2)
                    }
                }
            },
            floatingActionButton = {
                if (onTab) {
                    FloatingActionButton(
                        onClick = { nav.navigate("edit") },
                        containerColor = MaterialTheme.colorScheme.primary,
                    ) { Icon(Icons.Filled.Add, contentDescription = "Add a medication") }
                }
            },
        ) { padding ->
            NavHost(nav, startDestination = TODAY, modifier = Modifier.padding(padding)) {
                composable(TODAY) {
                    TodayScreen(onOpenMedication = openMedication, onOpenSettings = { nav.navigate("settings") })
                }
                composable(CABINET) { CabinetScreen(onOpenMedication = openMedication) }
                composable("detail/{medId}", arguments = medIdArgument) {
                    MedicationDetailScreen(onBack = { nav.popBackStack() }, onEdit = { id -> nav.navigate("edit/$id") })
                }
                // A new entry has no medId.
                composable("edit") {
                    EditMedicationScreen(onDone = { nav.popBackStack() }, onCancel = { nav.popBackStack() })
                }
                composable("edit/{medId}", arguments = medIdArgument) {
                    EditMedicationScreen(onDone = { nav.popBackStack() }, onCancel = { nav.popBackStack() })
                }
                composable("settings") {
                    SettingsScreen(
                        theme = theme,
                        onThemeChange = onThemeChange,
                        use24Hour = use24Hour,
                        onUse24HourChange = { use24Hour = it; Prefs.setIs24Hour(context, it) },
                        onBack = { nav.popBackStack() },
                        onOpenHelp = { nav.navigate("help") },
                    )
                }
                composable("help") { HelpScreen(onBack = { nav.popBackStack() }) }
            }
        }
    }
}

@Composable
private fun RowScope.Tab(
    nav: NavHostController,
    route: String?,
    target: String,
    label: String,
    icon: ImageVector,
) {
    NavigationBarItem(
        selected = route == target,
        onClick = {
            nav.navigate(target) {
                popUpTo(TODAY) { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
        },
        icon = { Icon(icon, contentDescription = null) },
        label = { Text(label) },
    )
}
