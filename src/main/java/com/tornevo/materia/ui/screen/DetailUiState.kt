/*
 * Detail screen state, whose defaults describe the screen before anything has loaded.
 */
package com.tornevo.materia.ui.screen

import com.tornevo.materia.data.relation.MedicationWithDetails

data class DetailUiState(
    val details: MedicationWithDetails? = null,
    val warnings: List<String> = emptyList(),
    val loaded: Boolean = false,
)
