/*
 * Holds the date, dose slots and a loaded flag.
 */
package com.tornevo.materia.ui.screen

import java.time.LocalDate

/**
 * The default date is read each time an instance is built without one.
 */
data class TodayUiState(
    val date: LocalDate = LocalDate.now(),
    val slots: List<DoseSlot> = emptyList(),
    val loaded: Boolean = false,
)
