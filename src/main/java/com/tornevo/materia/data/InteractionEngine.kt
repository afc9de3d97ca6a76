package com.tornevo.materia.data

import com.tornevo.materia.data.relation.MedicationWithDetails

/**
 * Runs over all medications passed in and only ever considers *active*
 * entries.
 *
 * An interaction row may live on either side of a pair; every hit adds a
 * warning to both medications, so the warning fires as long as either side
 * recorded the pair.
 *
 * A row with a linked id resolves to that exact saved instance (by id); a row
 * without one falls back to the first active medication with the same
 * (case-insensitive) name as the row's label.
 */
object InteractionEngine {

    /**
     * The result is keyed by medication id. Medications with no warnings are absent from the map.
     */
    fun warningsFor(all: List<MedicationWithDetails>): Map<Long, List<InteractionWarning>> {
        val active = all.filter { it.medication.active }
        val byId = active.associateBy { it.medication.id }
        // groupBy keeps input order, so firstOrNull picks the earliest active match in the list.
        val byName: Map<String, List<MedicationWithDetails>> =
            active.groupBy { it.medication.name.trim().lowercase() }

        val result = HashMap<Long, MutableList<InteractionWarning>>()

        for (mw in active) {
            val m = mw.medication
            for (ia in mw.interactions) {
                val otherId = ia.otherMedicationId
                // A linked id that is inactive or unknown resolves to null and the row is skipped.
                // It never falls back to the label.
                val other = if (otherId != null) byId[otherId]
                else ia.label.trim().lowercase().let { byName[it]?.firstOrNull() }
                // A medication resolving to itself is never counted.
                if (other == null || other.medication.id == m.id) continue

                val o = other.medication
                // Both sides resolved to active entries, so otherIsTracked is always true from
                // this caller.
                add(result, m.id, m.name, o.name, otherIsTracked = true)
                add(result, o.id, o.name, m.name, otherIsTracked = true)
            }
        }
        return result
    }

    private fun add(
        map: HashMap<Long, MutableList<InteractionWarning>>,
        medicationId: Long,
        medicationName: String,
        otherName: String,
        otherIsTracked: Boolean
    ) {
        val list = map.getOrPut(medicationId) { mutableListOf() }
        // Same pair can be reachable via more than one row; keep one.
        if (list.any { it.otherName.equals(otherName, ignoreCase = true) }) return
        list += InteractionWarning(medicationId, medicationName, otherName, otherIsTracked)
    }
}
