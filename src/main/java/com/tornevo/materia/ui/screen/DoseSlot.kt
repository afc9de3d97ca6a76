package com.tornevo.materia.ui.screen

import java.time.LocalTime

/** A single dose of a medication at a given time, with its status. */
data class DoseSlot(
    val medId: Long,
    val name: String,
    val dose: String,
    val time: LocalTime,
    val foodShort: String?,
    val status: DoseStatus,
    val hasWarning: Boolean,
)
