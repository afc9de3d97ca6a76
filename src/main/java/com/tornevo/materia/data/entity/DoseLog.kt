package com.tornevo.materia.data.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

/**
 * A dose the user acted on: taken, or skipped when [skipped] is set.
 */
@Entity(
    tableName = "dose_log",
    foreignKeys = [
        ForeignKey(
            entity = Medication::class,
            parentColumns = ["id"],
            childColumns = ["medicationId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    // One row per dose: a second mark of the same dose replaces the first.
    indices = [Index(value = ["medicationId", "date", "scheduledTime"], unique = true)],
)
data class DoseLog(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val medicationId: Long,
    val date: LocalDate,
    val scheduledTime: LocalTime?,
    val takenAt: LocalDateTime = LocalDateTime.now(),
    val skipped: Boolean = false,
)
