package com.tornevo.materia.ui.screen

import com.tornevo.materia.data.relation.MedicationWithDetails

/** A medication card snapshot: the loaded details plus whether it carries any
 *  interaction warning. */
data class CabinetItem(
    val details: MedicationWithDetails,
    val hasWarning: Boolean,
)
