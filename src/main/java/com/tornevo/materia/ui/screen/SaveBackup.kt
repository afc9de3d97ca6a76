package com.tornevo.materia.ui.screen

import android.content.Context
import android.net.Uri
import com.tornevo.materia.MateriaApp
import com.tornevo.materia.data.BackupManager
import kotlinx.coroutines.CancellationException

/** Export the whole inventory to a user-chosen file (SAF). */
suspend fun saveBackup(app: MateriaApp, context: Context, uri: Uri): Boolean = try {
    // Any failure here, in serialising, or in opening or writing the stream turns into false
    // rather than propagating. Cancellation still propagates.
    val items = app.container.repository.exportAll()
    val json = BackupManager.toJson(items)
    context.contentResolver.openOutputStream(uri)?.use {
        it.write(json.toByteArray(Charsets.UTF_8))
    }
    true
} catch (e: CancellationException) {
    throw e
} catch (_: Throwable) {
    false
}
