package com.tornevo.materia.data

/** App-wide co-occurrence warning for two medicines taken together. */
data class InteractionWarning(
    val medicationId: Long,
    val medicationName: String,
    val otherName: String,
    val otherIsTracked: Boolean
)
