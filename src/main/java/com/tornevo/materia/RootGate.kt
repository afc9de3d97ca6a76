/*
 * Keeps the main UI behind the disclaimer. Until Prefs records acceptance, only DisclaimerScreen
 * shows. Once accepted, it requests notification permission on Android 13 and later if it has not
 * been granted, then shows MateriaRoot with the theme passed through. Acceptance is also held in
 * local state, so tapping accept switches screens at once without rereading Prefs.
 */
package com.tornevo.materia

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.tornevo.materia.ui.MateriaRoot
import com.tornevo.materia.ui.screen.DisclaimerScreen
import com.tornevo.materia.ui.theme.AppTheme

@Composable
internal fun RootGate(theme: AppTheme, onThemeChange: (AppTheme) -> Unit) {
    val context = LocalContext.current

    var accepted by remember { mutableStateOf(Prefs.hasAcceptedDisclaimer(context)) }

    // Registered before the early return, so the launcher exists whenever the permission effect
    // below runs.
    val notificationPermission = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) {
        // Either answer is acceptable: the user may decline, and the app must still work.
    }

    if (!accepted) {
        DisclaimerScreen(onAccept = {
            Prefs.setDisclaimerAccepted(context)
            accepted = true
        })
        return
    }

    // Keyed on Unit, so it runs once when this branch first enters composition, not on every
    // recomposition. After a fresh acceptance it fires on the recomposition that follows.
    LaunchedEffect(Unit) {
        maybeAskForNotifications(context, notificationPermission)
    }

    MateriaRoot(theme = theme, onThemeChange = onThemeChange)
}

private fun maybeAskForNotifications(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
) {
    // Below Android 13 no runtime permission is needed, so nothing is requested. On 13 and later
    // the prompt is skipped when the permission is already granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
        PackageManager.PERMISSION_GRANTED
    ) {
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}
