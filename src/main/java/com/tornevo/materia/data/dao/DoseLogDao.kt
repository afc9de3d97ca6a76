package com.tornevo.materia.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tornevo.materia.data.entity.DoseLog
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.Flow

@Dao
interface DoseLogDao {

    /** Replaces the row of the same medication, date and scheduled time. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(log: DoseLog)

    @Query("SELECT * FROM dose_log WHERE date = :date")
    fun observeForDate(date: LocalDate): Flow<List<DoseLog>>

    @Query("DELETE FROM dose_log WHERE medicationId = :medId AND date = :date AND scheduledTime = :time")
    suspend fun delete(medId: Long, date: LocalDate, time: LocalTime)
}
