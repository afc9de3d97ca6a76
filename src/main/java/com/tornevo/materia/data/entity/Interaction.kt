package com.tornevo.materia.data.entity

/**
 * Something to watch out for with [medicationId], described by [label].
 *
 * [otherMedicationId] optionally links it to another medication.
 */
data class Interaction(
    val id: Long = 0,
    val medicationId: Long,
    val label: String,
    val otherMedicationId: Long? = null,
)
