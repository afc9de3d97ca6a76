/*
 * Runs saveBackup on the IO dispatcher, then reports the result to the user in a short toast.
 */
package com.tornevo.materia.ui.screen

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.tornevo.materia.MateriaApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun exportBackup(context: Context, app: MateriaApp, uri: Uri) {
    val ok = withContext(Dispatchers.IO) { saveBackup(app, context, uri) }
    // This runs after withContext returns, back on the caller's dispatcher.
    Toast.makeText(context, if (ok) "Backup saved" else "Couldn't save the backup", Toast.LENGTH_SHORT).show()
}
