/*
 * Exercises the repository that the app's container builds, over a real Room database that
 * closeDatabase resets after each test. It covers saving, reading, updating, archiving and
 * deleting entries, replacing everything from a backup, and recording dose marks. Each test calls
 * suspend functions inside runBlocking and reads each flow through its first emission.
 */
package com.tornevo.materia.data

import androidx.test.core.app.ApplicationProvider
import com.tornevo.materia.MateriaApp
import com.tornevo.materia.closeDatabase
import com.tornevo.materia.data.dao.InteractionDraft
import com.tornevo.materia.data.entity.CourseType
import com.tornevo.materia.data.entity.Medication
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The data layer as the app reaches it: AppContainer's repository over Room. */
@RunWith(RobolectricTestRunner::class)
class MedicationRepositoryTest {

    private val repo = ApplicationProvider.getApplicationContext<MateriaApp>().container.repository
    private val today = LocalDate.now()
    private val eight = LocalTime.of(8, 0)
    private val eightPm = LocalTime.of(20, 0)

    @After
    fun tearDown() = closeDatabase()

    @Test
    fun savesReadsUpdatesArchivesAndDeletesAMedication() = runBlocking {
        // saveMedication returns the stored id, which is used below to link interactions and to
        // reopen the entry.
        val ibuprofen = repo.saveMedication(Medication(name = "Ibuprofen"), listOf(eight), emptyList())
        repo.saveMedication(Medication(name = "Antacid", courseType = CourseType.AS_NEEDED), emptyList(), emptyList())
        // Times are passed out of order, and one interaction points at an id while the other
        // carries only a label.
        val id = repo.saveMedication(
            Medication(name = "Warfarin", dose = "5 mg"),
            listOf(eightPm, eight),
            listOf(InteractionDraft("Ibuprofen", ibuprofen), InteractionDraft("Grapefruit", null)),
        )

        val saved = repo.getMedication(id)!!
        assertEquals("5 mg", saved.medication.dose)
        // getTimesFor returns times in clock order, whatever order they were saved in: 20:00,
        // 08:00 go in and 08:00, 20:00 come out.
        assertEquals(listOf(eight, eightPm), repo.getTimesFor(id))
        assertEquals(listOf(ibuprofen, null), saved.interactions.map { it.otherMedicationId })
        assertEquals(saved, repo.observeMedication(id).first())
        // observeAll orders by name, not by insertion: Ibuprofen was saved first but sorts second.
        assertEquals(listOf("Antacid", "Ibuprofen", "Warfarin"), repo.observeAll().first().map { it.medication.name })

        // Saving again updates the row and replaces its times and interactions.
        assertEquals(id, repo.saveMedication(saved.medication.copy(dose = "3 mg"), listOf(LocalTime.of(7, 0)), emptyList()))
        val updated = repo.getMedication(id)!!
        assertEquals("3 mg", updated.medication.dose)
        assertEquals(listOf(LocalTime.of(7, 0)), updated.times.map { it.time })
        assertTrue(updated.interactions.isEmpty())

        // Archived and as-needed medications are not active-scheduled.
        repo.setActive(id, false)
        // observeActive drops the archived Warfarin but keeps the as-needed Antacid;
        // getActiveScheduled drops both, leaving only Ibuprofen.
        assertEquals(listOf("Antacid", "Ibuprofen"), repo.observeActive().first().map { it.medication.name })
        assertEquals(listOf(ibuprofen), repo.getActiveScheduled().map { it.id })

        // A log is written first, so the checks below show that deleting an entry also removes its
        // dose times and its logs.
        repo.markTaken(id, today, LocalTime.of(7, 0))
        repo.deleteMedication(updated.medication)
        assertNull(repo.getMedication(id))
        assertTrue(repo.getTimesFor(id).isEmpty())
        assertTrue(repo.observeLogs(today).first().isEmpty())
    }

    @Test
    fun backupRoundTripReplacesEverythingAndRelinksInteractionsByName() = runBlocking {
        val aspirin = repo.saveMedication(Medication(name = "Aspirin"), listOf(eight), emptyList())
        repo.saveMedication(
            Medication(name = "Warfarin", courseType = CourseType.FIXED, courseLengthDays = 10, active = false),
            listOf(eightPm, eight),
            listOf(InteractionDraft("Aspirin", aspirin), InteractionDraft("Alcohol", null)),
        )
        // The backup is taken before Left over is saved, so replaceAll must remove an entry that
        // the backup never held.
        val json = BackupManager.toJson(repo.exportAll())
        repo.saveMedication(Medication(name = "Left over"), listOf(eight), emptyList())

        repo.replaceAll(BackupManager.parse(json))

        val all = repo.exportAll()
        assertEquals(listOf("Aspirin", "Warfarin"), all.map { it.medication.name })
        // Destructuring relies on exportAll's name order putting Aspirin first.
        val (newAspirin, warfarin) = all
        // Imported rows get fresh ids rather than the ids they were backed up with.
        assertTrue(newAspirin.medication.id != aspirin)
        assertEquals(listOf(eight, eightPm), warfarin.times.map { it.time }.sorted())
        assertEquals(10, warfarin.medication.courseLengthDays)
        assertEquals(false, warfarin.medication.active)
        // Warfarin's link is rebuilt by name against the new Aspirin id, while the label-only
        // Alcohol stays unlinked.
        assertEquals(
            listOf("Aspirin" to newAspirin.medication.id, "Alcohol" to null),
            warfarin.interactions.map { it.label to it.otherMedicationId },
        )
    }

    @Test
    fun aSecondMarkOfADoseReplacesTheFirstAndClearingRemovesIt() = runBlocking {
        val id = repo.saveMedication(Medication(name = "Aspirin"), listOf(eight), emptyList())
        repo.markTaken(id, today, eight)
        // Marking the same dose again leaves one log that carries the later mark, rather than
        // adding a second log.
        repo.markSkipped(id, today, eight)
        assertEquals(listOf(true), repo.observeLogs(today).first().map { it.skipped })
        // Logs are kept per date, so the day before shows none.
        assertTrue(repo.observeLogs(today.minusDays(1)).first().isEmpty())
        repo.clearMark(id, today, eight)
        assertTrue(repo.observeLogs(today).first().isEmpty())
    }
}
