package com.tornevo.materia.ui.screen

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tornevo.materia.MateriaApp
import com.tornevo.materia.ui.components.Fleuron
import com.tornevo.materia.ui.components.SectionLabel
import com.tornevo.materia.ui.theme.AppTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Theme, clock, backup and restore, and the way to the help page. */
@Composable
fun SettingsScreen(
    theme: AppTheme,
    onThemeChange: (AppTheme) -> Unit,
    use24Hour: Boolean,
    onUse24HourChange: (Boolean) -> Unit,
    onBack: () -> Unit,
    onOpenHelp: () -> Unit,
) {
    val context = LocalContext.current
    val app = context.applicationContext as MateriaApp
    val scope = rememberCoroutineScope()
    // Backup and restore toast on the dispatcher that launches them, so that is the main thread.
    var confirmRestore by remember { mutableStateOf(false) }
    val backupFile = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) scope.launch(Dispatchers.Main) { exportBackup(context, app, uri) }
    }
    val restoreFile = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch(Dispatchers.Main) { restoreFromFile(context, uri, app) }
    }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(start = 8.dp, top = 14.dp, end = 8.dp)) {
            IconButton(onClick = onBack, content = ComposableSingletonsSettingsScreenKt.backIcon)
        }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            SectionLabel("Settings")
            Spacer(Modifier.height(4.dp))
            Text("Preferences", style = MaterialTheme.typography.displaySmall, color = MaterialTheme.colorScheme.onSurface)
            Fleuron(Modifier.fillMaxWidth().padding(vertical = 10.dp))

            SectionLabel("Theme")
            ChoiceGroup(
                items = AppTheme.entries.toList(),
                selected = theme,
                label = { it.name.lowercase().replaceFirstChar { c -> c.uppercase() } },
                onSelected = onThemeChange,
            )

            Spacer(Modifier.height(16.dp))
            SectionLabel("Clock")
            Row(
                Modifier.fillMaxWidth().clickable { onUse24HourChange(!use24Hour) }.padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "24-hour clock",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Switch(checked = use24Hour, onCheckedChange = onUse24HourChange)
            }

            Spacer(Modifier.height(16.dp))
            SectionLabel("Backup")
            SettingsRow({ backupFile.launch("materia-backup.json") }, ComposableSingletonsSettingsScreenKt.backupRow)
            SettingsRow({ confirmRestore = true }, ComposableSingletonsSettingsScreenKt.restoreRow)

            Spacer(Modifier.height(16.dp))
            SectionLabel("Help")
            SettingsRow(onOpenHelp, ComposableSingletonsSettingsScreenKt.helpRow)
            Spacer(Modifier.height(24.dp))
        }
    }

    if (confirmRestore) {
        AlertDialog(
            onDismissRequest = { confirmRestore = false },
            confirmButton = {
                TextButton(
                    onClick = { confirmRestore = false; restoreFile.launch(arrayOf("application/json")) },
                    content = ComposableSingletonsSettingsScreenKt.chooseFileLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { confirmRestore = false }, content = ComposableSingletonsSettingsScreenKt.cancelLabel)
            },
            title = ComposableSingletonsSettingsScreenKt.restoreTitle,
            text = ComposableSingletonsSettingsScreenKt.restoreText,
        )
    }
}

@Composable
private fun SettingsRow(onClick: () -> Unit, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp)) { content() }
}

/** A backup action: its icon, then its title over a line that says what it does. */
@Composable
internal fun BackupRow(icon: ImageVector, title: String, subtitle: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(
                title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Medium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Spacer(Modifier.height(2.dp))
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
