package com.tornevo.materia.data.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Something to watch out for with [medicationId], described by [label].
 *
 * [otherMedicationId] optionally links it to another medication.
 */
@Entity(
    tableName = "interactions",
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
data class Interaction(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val medicationId: Long,
    val label: String,
    val otherMedicationId: Long? = null,
)
