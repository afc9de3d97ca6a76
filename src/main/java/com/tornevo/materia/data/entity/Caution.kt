/*
 * Fixed set of medication warnings, each with display text and an onReminder flag; Medication
 * keeps a list of them.
 */
package com.tornevo.materia.data.entity

/**
 * Only SWALLOW_WHOLE and WITH_WATER set onReminder to true.
 */
enum class Caution(val label: String, val onReminder: Boolean) {
    SWALLOW_WHOLE("Swallow whole", onReminder = true),
    WITH_WATER("With plenty of water", onReminder = true),
    SPACE_EVENLY("Space doses evenly", onReminder = false),
    FINISH_COURSE("Finish the course", onReminder = false),
    DROWSINESS("May cause drowsiness", onReminder = false),
    AVOID_ALCOHOL("Avoid alcohol", onReminder = false),
    KEEP_REFRIGERATED("Keep in the fridge", onReminder = false),
}
