package com.tornevo.materia.data.dao

import com.tornevo.materia.data.entity.Medication
import java.time.LocalTime

/** A medication read from a backup, before it has an id of its own. */
data class ImportedMed(
    val med: Medication,
    val times: List<LocalTime>,
    val interactions: List<ImportedInteraction>,
)

/** A "do not take with" row from a backup; [otherName] names the linked medication, if any. */
data class ImportedInteraction(
    val label: String,
    val otherName: String?,
)
