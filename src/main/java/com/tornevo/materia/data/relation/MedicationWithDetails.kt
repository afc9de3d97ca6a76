package com.tornevo.materia.data.relation

import com.tornevo.materia.data.entity.DoseTime
import com.tornevo.materia.data.entity.Interaction
import com.tornevo.materia.data.entity.Medication

/**
 * A medication together with its dose times and drug interactions.
 */
data class MedicationWithDetails(
    val medication: Medication,

    val times: List<DoseTime> = emptyList(),

    val interactions: List<Interaction> = emptyList()
)
