package com.tornevo.materia.data.entity

import java.time.LocalTime

/**
 * Ties a time of day to a medication by medicationId; it carries no date.
 */
data class DoseTime(
    val id: Long = 0,
    val medicationId: Long,
    val time: LocalTime,
)
