package com.tornevo.materia.ui.screen

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.tornevo.materia.MateriaApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Restore from a backup file and report the restored count, or a failure for a negative count. */
suspend fun restoreFromFile(context: Context, uri: Uri, app: MateriaApp) {
    // The restore runs on the IO dispatcher so reading the file stays off the calling thread; the
    // Toast is shown only after control returns to the caller's context.
    val count = withContext(Dispatchers.IO) { importBackup(context, uri, app) }
    // A negative count means failure. Zero still counts as success and shows "Restored 0
    // medicine(s)".
    val msg = if (count >= 0) "Restored $count medicine(s)" else "Couldn't read that file"
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
