/*
 * Plain JUnit checks, run without Robolectric, of the pure rules in the data layer. They cover
 * which days a medication's schedule covers, which active pairs get interaction warnings, how a
 * backup survives a JSON round trip and how a malformed one is read, and how the converters store
 * times, dates and cautions.
 */
package com.tornevo.materia.data

import com.tornevo.materia.data.entity.Caution
import com.tornevo.materia.data.entity.CourseType
import com.tornevo.materia.data.entity.FoodTiming
import com.tornevo.materia.data.entity.Interaction
import com.tornevo.materia.data.entity.Medication
import com.tornevo.materia.data.relation.MedicationWithDetails
import java.time.LocalDate
import java.time.LocalTime
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that Today, the Cabinet, reminders and backups rest on. */
class RulesTest {

    private val start = LocalDate.of(2026, 3, 1)

    @Test
    fun aScheduleRunsFromItsStartThroughTheLastDayOfASetCourse() {
        // endDate counts the start as day one: a seven-day course ends six days after its start,
        // and that last day is still scheduled.
        val course = Medication(name = "Amoxicillin", courseType = CourseType.FIXED, courseLengthDays = 7, startDate = start)
        assertEquals(LocalDate.of(2026, 3, 7), course.endDate)
        assertFalse(course.isScheduledOn(start.minusDays(1)))
        assertTrue(course.isScheduledOn(start))
        assertTrue(course.isScheduledOn(LocalDate.of(2026, 3, 7)))
        assertFalse(course.isScheduledOn(LocalDate.of(2026, 3, 8)))
        // Without a length a set course runs on, like an ongoing one.
        assertTrue(course.copy(courseLengthDays = null).isScheduledOn(start.plusYears(1)))
        assertFalse(course.copy(active = false).isScheduledOn(start))
        assertFalse(course.copy(courseType = CourseType.AS_NEEDED).isScheduledOn(start))
    }

    private fun med(id: Long, name: String, active: Boolean = true, vararg interactions: Interaction) =
        MedicationWithDetails(Medication(id = id, name = name, active = active), interactions = interactions.toList())

    /**
     * With no other id, the link carries only a name.
     */
    private fun link(from: Long, label: String, other: Long? = null) = Interaction(medicationId = from, label = label, otherMedicationId = other)

    @Test
    fun interactionWarningsGoToBothSidesOfAnActivePair() {
        // The inputs repeat the same pair on purpose. Warfarin names Aspirin by id and again as a
        // padded upper-case name, and Aspirin names Warfarin in lower case, yet each side expects
        // exactly one warning, so matching ignores case and surrounding spaces and duplicates
        // collapse. Zinc is inactive, id 99 matches no entry, and Warfarin also names itself.
        val warnings = InteractionEngine.warningsFor(
            listOf(
                med(1, "Warfarin", true, link(1, "Aspirin", 2), link(1, " ASPIRIN "), link(1, "Zinc", 3), link(1, "Warfarin")),
                med(2, "Aspirin", true, link(2, "warfarin")),
                med(3, "Zinc", false),
                med(4, "Ibuprofen", true, link(4, "Gone", 99)),
            )
        )
        // Linked by id or by name, recorded on either side: one warning each way.
        assertEquals(listOf("Aspirin"), warnings[1L]!!.map { it.otherName })
        assertEquals(listOf("Warfarin"), warnings[2L]!!.map { it.otherName })
        // An inactive, unknown or own entry warns nobody.
        assertEquals(setOf(1L, 2L), warnings.keys)
    }

    @Test
    fun aBackupRoundTripsAndABadEntryFallsBackFieldByField() {
        val details = MedicationWithDetails(
            Medication(
                id = 5, name = "Warfarin", dose = "5 mg", foodTiming = FoodTiming.WITH_FOOD, notes = "Evening",
                courseType = CourseType.FIXED, startDate = start, courseLengthDays = 10, active = false,
                cautions = listOf(Caution.AVOID_ALCOHOL),
            ),
            times = listOf(com.tornevo.materia.data.entity.DoseTime(medicationId = 5, time = LocalTime.of(8, 0))),
            interactions = listOf(link(5, "Aspirin", 6), link(5, "Grapefruit")),
        )
        // parse returns the imported form: med, plain times, and interactions that carry an
        // otherName instead of an id.
        val back = BackupManager.parse(BackupManager.toJson(listOf(details))).single()
        // The id comes back as 0, so an import creates new rows, and every other field survives.
        assertEquals(details.medication.copy(id = 0), back.med)
        assertEquals(listOf(LocalTime.of(8, 0)), back.times)
        // Aspirin is not in this backup, so its link leaves only the label.
        assertEquals(listOf("Aspirin" to null, "Grapefruit" to null), back.interactions.map { it.label to it.otherName })

        // Each bad field falls back on its own. The blank-named entry is dropped entirely, as
        // single() proves. An unknown or non-string enum gives the default, an unreadable date
        // gives today, and a zero length gives none. Unreadable cautions, unreadable times and
        // blank interaction labels are skipped, and a blank otherName is read as none.
        val lenient = BackupManager.parse(
            """{"medications": [
                {"name": "  "},
                {"name": "Zinc", "foodTiming": "SOMETIMES", "courseType": 3, "startDate": "soon",
                 "courseLengthDays": 0, "cautions": ["WITH_WATER", "GLOW"], "times": ["09:00", "noon"],
                 "interactions": [{"label": " "}, {"label": "Iron", "otherName": " "}]}
            ]}"""
        ).single()
        assertEquals("Zinc", lenient.med.name)
        assertEquals(FoodTiming.NO_PREFERENCE, lenient.med.foodTiming)
        assertEquals(CourseType.ONGOING, lenient.med.courseType)
        assertEquals(LocalDate.now(), lenient.med.startDate)
        assertNull(lenient.med.courseLengthDays)
        assertEquals(listOf(Caution.WITH_WATER), lenient.med.cautions)
        assertEquals(listOf(LocalTime.of(9, 0)), lenient.times)
        assertEquals(listOf("Iron" to null), lenient.interactions.map { it.label to it.otherName })

        // A top-level array in place of an object is an error, not an empty import.
        assertTrue(runCatching { BackupManager.parse("[1, 2]") }.exceptionOrNull() is JSONException)
    }

    @Test
    fun storedValuesConvertBackAndUnknownCautionsAreDropped() {
        val converters = Converters()
        // The minute of the day drops seconds: 07:30:45 gives 7 × 60 + 30 = 450, and 1439 is 23 ×
        // 60 + 59.
        assertEquals(450, converters.timeToMinuteOfDay(LocalTime.of(7, 30, 45)))
        assertEquals(LocalTime.of(23, 59), converters.minuteOfDayToTime(1439))
        assertEquals(start, converters.epochDayToDate(converters.dateToEpochDay(start)))
        assertEquals("SWALLOW_WHOLE,WITH_WATER", converters.cautionsToString(listOf(Caution.SWALLOW_WHOLE, Caution.WITH_WATER)))
        // Parsing trims around the commas and drops names that match no Caution, and a blank
        // string gives an empty list.
        assertEquals(listOf(Caution.WITH_WATER), converters.stringToCautions("GONE, WITH_WATER"))
        assertEquals(emptyList<Caution>(), converters.stringToCautions(" "))
    }
}
