/*
 * Room entity for one time of day a medication is due; a medication may own several rows, and they
 * are deleted along with it.
 */
package com.tornevo.materia.data.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.time.LocalTime

/**
 * The medicationId index lets the cascade find child rows without scanning the whole table.
 */
@Entity(
    tableName = "dose_times",
    foreignKeys = [
        ForeignKey(
            entity = Medication::class,
            parentColumns = ["id"],
            childColumns = ["medicationId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("medicationId")],
)
data class DoseTime(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val medicationId: Long,
    val time: LocalTime,
)
