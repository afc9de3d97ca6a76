package com.tornevo.materia

import android.content.Context
import com.tornevo.materia.data.MateriaDatabase
import com.tornevo.materia.data.MedicationRepository
import com.tornevo.materia.reminder.AlarmScheduler

/**
 * Simple dependency container, created once in [MateriaApp].
 *
 * Wires the repository to its DAOs and the alarm scheduler to the application context.
 */
class AppContainer(context: Context) {

    /**
     * Uses the context as given, while the scheduler below gets the application context.
     */
    private val database = MateriaDatabase.get(context)

    val repository = MedicationRepository(
        dao = database.medicationDao(),
        doseLogDao = database.doseLogDao(),
    )

    /**
     * The application context keeps a scheduler built from an activity context from holding that
     * activity alive.
     */
    val alarmScheduler = AlarmScheduler(context.applicationContext)
}
