/*
 * Drives the whole app through MainActivity under Robolectric and checks the results in the
 * repository and in the alarm manager. Each test seeds data straight through the repository, which
 * sets no alarm unless saveScheduled is used, then launches past the disclaimer and waits for
 * Room-backed text before acting. Exact alarms are refused in setUp, so every save from the form
 * shows the on-time reminders offer, which the tests dismiss with Not now.
 */
package com.tornevo.materia.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.tornevo.materia.MateriaApp
import com.tornevo.materia.Prefs
import com.tornevo.materia.awaitCondition
import com.tornevo.materia.closeDatabase
import com.tornevo.materia.data.dao.InteractionDraft
import com.tornevo.materia.data.entity.Caution
import com.tornevo.materia.data.entity.CourseType
import com.tornevo.materia.data.entity.Medication
import com.tornevo.materia.launchApp
import com.tornevo.materia.scheduledAlarmMinutes
import com.tornevo.materia.waitForText
import java.time.LocalDate
import java.time.LocalTime
import kotlin.math.abs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlarmManager

/** Adding, listing, reading, editing, archiving and deleting medications, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MedicationFlowTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<MateriaApp>()
    private val repo = app.container.repository

    @Before
    fun setUp() {
        // The 24-hour clock makes times read as 08:00 and 20:00 in the assertions.
        Prefs.setIs24Hour(app, true)
        // Reminders can't be exact: saving offers the settings page.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
    }

    @After
    fun tearDown() = closeDatabase()

    /**
     * Finds an editable field by a text it shows, here its label.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun all() = runBlocking { repo.observeAll().first() }

    /**
     * Writes straight to the repository, so no alarm is set and the screens see the entry only
     * through Room.
     */
    private fun save(med: Medication, vararg times: LocalTime, interactions: List<InteractionDraft> = emptyList()) =
        runBlocking { repo.saveMedication(med, times.toList(), interactions) }

    /** Saved with an alarm at [time], as the edit screen leaves it. */
    private fun saveScheduled(med: Medication, time: LocalTime): Long =
        save(med, time).also { app.container.alarmScheduler.scheduleMedication(med.copy(id = it), listOf(time)) }

    /**
     * The wait covers the list arriving from Room after the tab switch.
     */
    private fun openFromCabinet(name: String) {
        compose.onNodeWithText("Cabinet").performClick()
        compose.waitForText(name)
        compose.onNodeWithText(name).performClick()
    }

    @Test
    fun addsAMedicationFromTheFormAndSchedulesItsAlarm() {
        // Aspirin exists first so that the interaction picker has an entry to offer.
        save(Medication(name = "Aspirin"))
        launchApp().use {
            compose.onNodeWithContentDescription("Add a medication").performClick()
            // The picker dialog adds Aspirin from its list and Grapefruit as text typed into the
            // dialog's own field.
            compose.onNodeWithText("Pick").performScrollTo().performClick()
            compose.onNodeWithText("Aspirin").performClick()
            compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Grapefruit")
            compose.onNodeWithText("Add").performClick()
            compose.onNodeWithText("Done").performClick()
            field("Name").performTextInput("Amoxicillin")
            field("Dose").performTextInput("500 mg")
            compose.onNodeWithText("Take with food").performScrollTo().performClick()
            compose.onNodeWithText("Course of a set length").performScrollTo().performClick()
            // Replacement rather than input, so the field ends up holding exactly 5 whatever it
            // showed before.
            field("Days").performScrollTo().performTextReplacement("5")
            compose.onNodeWithText("Add time").performScrollTo().performClick()
            // OK accepts the time picker as it opens.
            compose.onNodeWithText("OK").performClick()
            compose.onNodeWithText("Swallow whole").performScrollTo().performClick()
            field("Anything else worth remembering").performScrollTo().performTextInput("Keep in the box")
            // Saving with exact alarms refused raises the reminders offer, and Not now returns to
            // the list.
            compose.onNodeWithText("Add to cabinet").performClick()
            compose.waitForText("Allow on-time reminders")
            compose.onNodeWithText("Not now").performClick()
            compose.waitForText("Amoxicillin")
        }
        val added = all().single { it.medication.name == "Amoxicillin" }
        val med = added.medication
        assertEquals(listOf("500 mg", "WITH_FOOD", "FIXED", "5", "[SWALLOW_WHOLE]", "Keep in the box"),
            listOf(med.dose, med.foodTiming.name, med.courseType.name, "${med.courseLengthDays}", "${med.cautions}", med.notes))
        assertEquals(listOf("Aspirin", "Grapefruit"), added.interactions.map { it.label })
        // The test expects the picker's time to fall on the hour, so its alarm minute is hour ×
        // 60; for example, 14:00 gives 840.
        assertEquals(listOf(added.times.single().time.hour * 60), scheduledAlarmMinutes())
    }

    @Test
    fun theCabinetListsActiveThenInactiveWithTheirWarningsAndOpensTheDetail() {
        // The times are saved out of order, yet the row must list them as 08:00 then 20:00.
        val warfarin = save(Medication(name = "Warfarin", dose = "5 mg"), LocalTime.of(20, 0), LocalTime.of(8, 0))
        // Only Aspirin records the link, yet the two ⚠ marks below show that both sides are
        // warned.
        save(Medication(name = "Aspirin", cautions = listOf(Caution.WITH_WATER)), LocalTime.of(9, 0),
            interactions = listOf(InteractionDraft("Warfarin", warfarin)))
        val zinc = save(Medication(name = "Zinc", courseType = CourseType.AS_NEEDED))
        runBlocking { repo.setActive(zinc, false) }
        launchApp().use {
            compose.onNodeWithText("Cabinet").performClick()
            compose.waitForText("Zinc")
            // Compares on-screen tops: active entries in name order, then the Inactive heading,
            // then the archived Zinc.
            val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
            assertTrue(top("Aspirin") < top("Warfarin") && top("Warfarin") < top("Inactive") && top("Inactive") < top("Zinc"))
            compose.onNodeWithText("08:00  ·  20:00").assertExists()
            compose.onNodeWithText("As needed").assertExists()
            compose.onAllNodesWithText("⚠").assertCountEquals(2)
            // The caution appears as an icon with a content description rather than as text.
            compose.onNodeWithContentDescription("With plenty of water").assertExists()
            compose.onNodeWithText("Zinc").performClick()
            compose.waitForText("Archived")
            compose.onNodeWithText("Restore").assertExists()
        }
    }

    @Test
    fun theDetailShowsEverythingAndArchivesRestoresAndDeletes() {
        val aspirin = save(Medication(name = "Aspirin"), LocalTime.of(9, 0))
        // Its ten-day course ends nine days after the start, and the detail shows that date after
        // Runs until.
        val amoxicillin = Medication(
            name = "Amoxicillin", dose = "500 mg", courseType = CourseType.FIXED, courseLengthDays = 10,
            startDate = LocalDate.of(2026, 12, 1), cautions = listOf(Caution.FINISH_COURSE), notes = "Keep in the box",
        )
        val id = saveScheduled(amoxicillin, LocalTime.of(8, 0))
        // Resaving through the repository adds a time and interactions without touching the alarm
        // set at 08:00.
        runBlocking {
            repo.saveMedication(
                amoxicillin.copy(id = id),
                listOf(LocalTime.of(20, 0), LocalTime.of(8, 0)),
                listOf(InteractionDraft("Aspirin", aspirin), InteractionDraft("Grapefruit", null)),
            )
        }
        launchApp().use {
            openFromCabinet("Amoxicillin")
            compose.waitForText("Runs until")
            for (text in listOf("500 mg", "Any time", "Course of a set length", "10 December 2026",
                "08:00  ·  20:00", "Finish the course", "◆ Aspirin", "— Grapefruit", "Keep in the box",
                "Noted not to be taken with: Aspirin")) {
                compose.onNodeWithText(text).assertExists()
            }

            // Archiving returns to the list, marks the entry inactive and cancels its alarm.
            compose.onNodeWithText("Archive").performScrollTo().performClick()
            compose.waitForText("Medications")
            assertEquals(false, runBlocking { repo.getMedication(id) }!!.medication.active)
            assertEquals(listOf<Int>(), scheduledAlarmMinutes())
            // The archived entry is still listed, and reopening it offers Restore.
            compose.onNodeWithText("Amoxicillin").performClick()
            compose.waitForText("Restore")
            compose.onNodeWithText("Restore").performScrollTo().performClick()
            compose.waitForText("Archive")
            assertEquals(true, runBlocking { repo.getMedication(id) }!!.medication.active)

            compose.onNodeWithText("Delete").performScrollTo().performClick()
            compose.onNodeWithText("Delete this entry?").assertExists()
            // Two Delete nodes exist once the dialog opens, and the dialog ancestor picks the
            // confirming one.
            compose.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
            compose.waitForText("Medications")
        }
        assertNull(runBlocking { repo.getMedication(id) })
        assertEquals(listOf<Int>(), scheduledAlarmMinutes())
    }

    @Test
    fun editingLoadsTheEntrySavesItAndMovesItsAlarms() {
        // Starts with one alarm at 08:15, which is minute 495 of the day.
        val id = saveScheduled(Medication(name = "Warfarin", dose = "5 mg"), LocalTime.of(8, 15))
        launchApp().use {
            openFromCabinet("Warfarin")
            compose.waitForText("Edit")
            compose.onNodeWithText("Edit").performClick()
            compose.waitForText("Amend entry")
            // Waits for the stored time to load into the form before editing it.
            compose.waitForText("08:15")
            field("Dose").performTextReplacement("3 mg")
            compose.onNodeWithText("Add time").performScrollTo().performClick()
            compose.onNodeWithText("OK").performClick()
            // The ✕ on the row of 08:15 removes it.
            val row = compose.onNodeWithText("08:15").performScrollTo().fetchSemanticsNode().boundsInRoot.center.y
            val removes = compose.onAllNodesWithText("✕")
            // Picks the ✕ whose vertical centre lies within 2 px of the 08:15 row, since every
            // time row has its own ✕.
            removes[removes.fetchSemanticsNodes().indexOfFirst { abs(it.boundsInRoot.center.y - row) < 2f }].performClick()
            compose.onNodeWithText("08:15").assertDoesNotExist()
            compose.onNodeWithText("Save changes").performClick()
            compose.waitForText("Allow on-time reminders")
            compose.onNodeWithText("Not now").performClick()
            compose.waitForText("3 mg")
        }
        val saved = runBlocking { repo.getMedication(id) }!!
        val time = saved.times.single().time
        // Only the added time is left, and the alarm has moved to it: minute 495 for 08:15 is
        // gone.
        assertEquals(0, time.minute)
        assertEquals(listOf(time.hour * 60), scheduledAlarmMinutes())
    }
}
