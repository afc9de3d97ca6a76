package com.tornevo.materia.data.entity

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

/**
 * A dose the user acted on: taken, or skipped when [skipped] is set.
 */
data class DoseLog(
    val id: Long = 0,
    val medicationId: Long,
    val date: LocalDate,
    val scheduledTime: LocalTime?,
    val takenAt: LocalDateTime = LocalDateTime.now(),
    val skipped: Boolean = false,
)
