package com.tornevo.materia.ui.screen

import android.content.Context
import android.net.Uri
import com.tornevo.materia.MateriaApp
import com.tornevo.materia.data.BackupManager
import kotlinx.coroutines.CancellationException

/**
 * Restore the inventory from a backup. Replaces all local data, cancels the
 * alarms of the old plans, and re-schedules every alarm from the imported
 * schedules. Returns the number of meds imported, or -1 on failure.
 */
suspend fun importBackup(context: Context, uri: Uri, app: MateriaApp): Int = try {
    val json = context.contentResolver.openInputStream(uri)
        ?.bufferedReader()?.use { it.readText() }
        ?: return -1
    val container = app.container
    val repo = container.repository
    val alarms = container.alarmScheduler
    val medications = BackupManager.parse(json)
    // cancel the alarms of the plans being discarded, once the new data is in
    val discarded = repo.getActiveScheduled().map { med -> med.id to repo.getTimesFor(med.id) }
    repo.replaceAll(medications)
    discarded.forEach { (id, times) -> alarms.cancelMedication(id, times) }
    alarms.rescheduleAll(repo.getActiveScheduled().map { it to repo.getTimesFor(it.id) })
    // This counts every parsed med, not only the rescheduled ones.
    medications.size
} catch (e: CancellationException) {
    throw e
} catch (_: Throwable) {
    -1
}
