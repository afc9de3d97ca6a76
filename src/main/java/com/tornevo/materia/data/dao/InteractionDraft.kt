package com.tornevo.materia.data.dao

/** A "do not take with" row being edited; [otherMedicationId] links a medication from the cabinet. */
data class InteractionDraft(
    val label: String,
    val otherMedicationId: Long?,
)
