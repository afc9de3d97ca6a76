/*
 * Converts a list of medications, with their dose times and interactions, to and from a
 * pretty-printed JSON document. toJson writes one object per medication inside an envelope that
 * holds a format tag, a version and the export instant. parse reads the medications array back
 * into ImportedMed values, where each interaction keeps only its label and the other medication's
 * name. Parsing is lenient field by field: bad or unknown entries are skipped or replaced by
 * defaults instead of failing the whole import.
 */
package com.tornevo.materia.data

import com.tornevo.materia.data.dao.ImportedInteraction
import com.tornevo.materia.data.dao.ImportedMed
import com.tornevo.materia.data.entity.Caution
import com.tornevo.materia.data.entity.CourseType
import com.tornevo.materia.data.entity.FoodTiming
import com.tornevo.materia.data.entity.Medication
import com.tornevo.materia.data.relation.MedicationWithDetails
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import org.json.JSONArray
import org.json.JSONObject

/**
 * Human-readable JSON backup. Times are ISO strings and interactions carry the
 * other medication's *name* (not a local DB id).
 */
object BackupManager {

    /**
     * Written to the format and version keys of the envelope in each export.
     */
    private const val FORMAT = "materia-backup"
    private const val VERSION = 1

    fun toJson(meds: List<MedicationWithDetails>): String {
        // Maps local id to name over the whole input list, so a link is written by name only when
        // its target is also being exported. For example, with {5 to "X"}, a link to id 5 becomes
        // otherName "X" and a link to id 9 becomes JSON null.
        val nameById = meds.associate { it.medication.id to it.medication.name }
        val arr = JSONArray()
        for (mw in meds) {
            val m = mw.medication
            // Enum fields are stored by constant name and dates as ISO strings. Dose times are
            // sorted ascending before printing, so repeated exports list them in the same order.
            arr.put(
                JSONObject()
                    .put("name", m.name)
                    .put("dose", m.dose)
                    .put("foodTiming", m.foodTiming.name)
                    .put("notes", m.notes)
                    .put("courseType", m.courseType.name)
                    .put("startDate", m.startDate.toString())
                    .put("courseLengthDays", m.courseLengthDays ?: JSONObject.NULL)
                    .put("active", m.active)
                    .put("cautions", JSONArray(m.cautions.map { it.name }))
                    .put(
                        "times",
                        JSONArray(mw.times.sortedBy { it.time }.map { it.time.toString() })
                    )
                    .put(
                        "interactions",
                        JSONArray().also { ja ->
                            for (ia in mw.interactions) {
                                // An unlinked interaction and a link to a medication outside the
                                // list both export with otherName null.
                                ja.put(
                                    JSONObject()
                                        .put("label", ia.label)
                                        .put(
                                            "otherName",
                                            ia.otherMedicationId?.let { nameById[it] }
                                                ?: JSONObject.NULL
                                        )
                                )
                            }
                        }
                    )
            )
        }
        // toString(2) indents nested values by two spaces, and exportedAt is the current UTC
        // instant in ISO-8601 form.
        return JSONObject()
            .put("format", FORMAT)
            .put("version", VERSION)
            .put("exportedAt", Instant.now().toString())
            .put("medications", arr)
            .toString(2)
    }

    /**
     * Throws JSONException when text is not a JSON object, while any other problem is absorbed
     * entry by entry. A missing medications array yields an empty list.
     */
    fun parse(text: String): List<ImportedMed> {
        val root = JSONObject(text)
        val arr = root.optJSONArray("medications") ?: JSONArray()
        val out = mutableListOf<ImportedMed>()
        for (i in 0 until arr.length()) {
            // Entries that are not objects, and (below) entries whose trimmed name is blank, are
            // skipped silently.
            val o = arr.optJSONObject(i) ?: continue
            val name = o.optString("name").trim()
            if (name.isEmpty()) continue
            out += ImportedMed(
                med = Medication(
                    name = name,
                    dose = o.optString("dose", ""),
                    foodTiming = o.optString("foodTiming").enumOr(FoodTiming.NO_PREFERENCE) {
                        // A missing or unknown name falls back to NO_PREFERENCE through enumOr.
                        FoodTiming.valueOf(
                            it
                        )
                    },
                    notes = o.optString("notes", ""),
                    courseType = o.optString("courseType").enumOr(CourseType.ONGOING) {
                        // A missing or unknown course type becomes ONGOING. A missing or malformed
                        // startDate becomes today's date. courseLengthDays is null when it is
                        // absent, JSON null, non-numeric or not positive, because optInt gives 0
                        // and takeIf rejects it. active defaults to true.
                        CourseType.valueOf(
                            it
                        )
                    },
                    startDate = runCatching { LocalDate.parse(o.optString("startDate")) }
                        .getOrDefault(LocalDate.now()),
                    courseLengthDays = if (o.isNull("courseLengthDays")) null
                    else o.optInt("courseLengthDays").takeIf { it > 0 },
                    active = o.optBoolean("active", true),
                    cautions = o.optJSONArray("cautions").let { ja ->
                        buildList {
                            // Each caution name is parsed on its own, so one unknown name drops
                            // only that entry and not the whole list.
                            if (ja != null) for (k in 0 until ja.length()) runCatching {
                                Caution.valueOf(
                                    ja.optString(k)
                                )
                            }.getOrNull()?.let { add(it) }
                        }
                    }
                ),
                times = o.optJSONArray("times")?.let { ja ->
                    buildList {
                        // Times that are not ISO local times are dropped, and file order is kept;
                        // for example, ["08:00","bad","20:00"] gives 08:00 and 20:00.
                        for (k in 0 until ja.length()) runCatching { LocalTime.parse(ja.optString(k)) }
                            .getOrNull()?.let { add(it) }
                    }
                }.orEmpty(),
                interactions = o.optJSONArray("interactions")?.let { ja ->
                    buildList {
                        for (k in 0 until ja.length()) {
                            // Each interaction needs a non-blank label. otherName becomes null
                            // when it is missing, JSON null, or blank after trimming.
                            val e = ja.optJSONObject(k) ?: continue
                            val label = e.optString("label").trim()
                            if (label.isEmpty()) continue
                            add(
                                ImportedInteraction(
                                    label = label,
                                    otherName = if (e.isNull("otherName")) null
                                    else e.optString("otherName").trim().ifEmpty { null }
                                )
                            )
                        }
                    }
                }.orEmpty()
            )
        }
        return out
    }

    /**
     * Shared fallback for enum fields: any exception from parse, such as valueOf rejecting an
     * unknown name, yields default. crossinline lets the lambda be called inside runCatching's
     * lambda.
     */
    private inline fun <E> String.enumOr(default: E, crossinline parse: (String) -> E): E =
        runCatching { parse(this) }.getOrDefault(default)
}
