package com.tornevo.materia.data.relation

import androidx.room.Embedded
import androidx.room.Relation
import com.tornevo.materia.data.entity.DoseTime
import com.tornevo.materia.data.entity.Interaction
import com.tornevo.materia.data.entity.Medication

/**
 * A medication together with its dose times and drug interactions.
 */
data class MedicationWithDetails(
    @Embedded
    val medication: Medication,
    @Relation(parentColumn = "id", entityColumn = "medicationId")
    val times: List<DoseTime> = emptyList(),
    @Relation(parentColumn = "id", entityColumn = "medicationId")
    val interactions: List<Interaction> = emptyList()
)
