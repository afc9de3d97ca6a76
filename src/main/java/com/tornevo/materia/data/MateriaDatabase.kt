/*
 * Room database holding medications, dose times, interactions and dose logs, with Converters
 * supplying the column mappings and two DAOs giving access. get returns one process-wide instance,
 * created lazily on the first call.
 */
package com.tornevo.materia.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.tornevo.materia.data.dao.DoseLogDao
import com.tornevo.materia.data.dao.MedicationDao
import com.tornevo.materia.data.entity.DoseLog
import com.tornevo.materia.data.entity.DoseTime
import com.tornevo.materia.data.entity.Interaction
import com.tornevo.materia.data.entity.Medication

@Database(
    entities = [Medication::class, DoseTime::class, Interaction::class, DoseLog::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class MateriaDatabase : RoomDatabase() {

    abstract fun medicationDao(): MedicationDao
    abstract fun doseLogDao(): DoseLogDao

    companion object {
        /**
         * Volatile so that a thread reading outside the lock sees a fully published instance.
         */
        @Volatile
        private var INSTANCE: MateriaDatabase? = null

        fun get(context: Context): MateriaDatabase =
            INSTANCE ?: synchronized(this) {
                // Checked again inside the lock so that two threads racing past the first check
                // build only one database. Using applicationContext keeps the singleton from
                // holding on to an activity.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    MateriaDatabase::class.java,
                    "materia.db"
                )
                    // On a schema change, rebuild the database instead of crashing.
                    .fallbackToDestructiveMigration(true)
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
