/*
 * Tests EditViewModel directly, with no UI, against the app's real repository and alarm scheduler.
 * The model built with -1L starts unable to save, and the tests fill it field by field. Saving is
 * asynchronous and reports through the callback passed to save, so tests wait on a flag before
 * reading back through exportAll. A second model built with a saved id also loads asynchronously,
 * hence the wait for its name.
 */
package com.tornevo.materia.ui.screen

import androidx.test.core.app.ApplicationProvider
import com.tornevo.materia.MateriaApp
import com.tornevo.materia.awaitCondition
import com.tornevo.materia.closeDatabase
import com.tornevo.materia.data.entity.CourseType
import com.tornevo.materia.data.entity.Medication
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The form's rules: what may be saved, and how times, pairings and course lengths are kept. */
@RunWith(RobolectricTestRunner::class)
class EditViewModelTest {

    private val app = ApplicationProvider.getApplicationContext<MateriaApp>()
    /**
     * JUnit makes a new test instance for each test, so every test gets its own model.
     */
    private val model = EditViewModel(app.container.repository, app.container.alarmScheduler, -1L)

    @After
    fun tearDown() = closeDatabase()

    /**
     * single() also asserts that exactly one medication is stored.
     */
    private fun saved() = runBlocking { app.container.repository.exportAll() }.single()

    @Test
    fun aNameAndATimeAreNeededUnlessTakenAsNeeded() {
        assertFalse(model.canSave)
        model.name = "Zinc"
        assertFalse(model.canSave)
        model.courseType = CourseType.AS_NEEDED
        // Taken as needed, the medication can be saved with a name and no time.
        assertTrue(model.canSave)
    }

    @Test
    fun timesStaySortedAndSingleAndPairingsAreNotRepeated() {
        model.addTime(LocalTime.of(20, 0))
        model.addTime(LocalTime.of(8, 0))
        model.addTime(LocalTime.of(20, 0))
        // Adding 20:00, 08:00, 20:00 leaves [08:00, 20:00]: sorted, with the repeat dropped.
        assertEquals(listOf(LocalTime.of(8, 0), LocalTime.of(20, 0)), model.times.toList())

        model.addInteractionByName("  Grapefruit ")
        model.addInteractionByName("grapefruit")
        model.addInteractionByName(" ")
        model.addInteractionByMed(Medication(id = 7, name = "Aspirin"))
        model.addInteractionByMed(Medication(id = 7, name = "Aspirin"))
        // Names are trimmed and matched without case, blanks are ignored, a medication is paired
        // once per id, and pairings by name carry a null id.
        assertEquals(listOf("Grapefruit" to null, "Aspirin" to 7L), model.interactions.map { it.label to it.otherMedicationId })
    }

    @Test
    fun aSetCourseKeepsAtLeastOneDayAndAsNeededKeepsNoTimes() {
        model.name = " Amoxicillin "
        model.courseType = CourseType.FIXED
        // A length of "0" is saved as 1, the least a set course keeps.
        model.courseLengthText = "0"
        model.addTime(LocalTime.of(8, 0))
        var done = false
        model.save { done = true }
        awaitCondition { done }
        // The name is stored trimmed.
        assertEquals("Amoxicillin" to 1, saved().medication.name to saved().medication.courseLengthDays)

        val edit = EditViewModel(app.container.repository, app.container.alarmScheduler, saved().medication.id)
        awaitCondition { edit.name == "Amoxicillin" }
        edit.courseType = CourseType.AS_NEEDED
        done = false
        edit.save { done = true }
        awaitCondition { done }
        // Switching to as-needed clears both the course length and the times on save.
        assertEquals(null to emptyList<LocalTime>(), saved().medication.courseLengthDays to saved().times.map { it.time })
    }
}
