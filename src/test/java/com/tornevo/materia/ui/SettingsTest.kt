/*
 * Robolectric tests that launch the app with the real repository and preferences, tap through
 * Settings with the Compose test rule, and check the results in preferences, window insets, files,
 * toasts and scheduled alarms. Each test saves medications through the repository before
 * launching, so the screens open on known data. A file picker is answered by taking the activity
 * the last tap started for a result from the activity's shadow and returning a file Uri to it, so
 * every pick must follow the tap that opened its picker. The database is closed after each test.
 */
package com.tornevo.materia.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.view.WindowCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tornevo.materia.MainActivity
import com.tornevo.materia.MateriaApp
import com.tornevo.materia.Prefs
import com.tornevo.materia.awaitCondition
import com.tornevo.materia.closeDatabase
import com.tornevo.materia.data.entity.Medication
import com.tornevo.materia.launchApp
import com.tornevo.materia.scheduledAlarmMinutes
import com.tornevo.materia.ui.theme.AppTheme
import com.tornevo.materia.waitForText
import java.io.File
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Settings: theme, clock and help, and backup and restore through the system's file pickers. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * An empty compose rule owns no activity; it attaches to whatever the test launches through
     * launchApp, so every test starts the app itself.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<MateriaApp>()
    /**
     * The same repository the app uses, so data saved here is what the launched screens show.
     */
    private val repo = app.container.repository

    @After
    fun tearDown() = closeDatabase()

    /**
     * Scrolling first brings Settings rows below the fold on screen before the tap; it fails if
     * the text matches no node or more than one.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Blocks on the first emission of observeAll, so it gives the names stored at that moment.
     */
    private fun names() = runBlocking { repo.observeAll().first().map { it.medication.name } }

    /** Answers the file picker that the last tap opened with [file]. */
    private fun pick(scenario: ActivityScenario<MainActivity>, action: String, file: File) = scenario.onActivity {
        // Taking the next started-for-result activity consumes it, so each call answers exactly
        // one picker request.
        val request = shadowOf(it).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        // RESULT_OK with the file's Uri as data stands for the user choosing that file.
        shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Only the latest toast is compared, so a message must be the most recent one shown to match.
     */
    private fun awaitToast(text: String) = awaitCondition { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun themeAndClockApplyAtOnceAndAreKeptAndHelpOpens() {
        // The 12-hour clock is set before launch, so the 20:00 dose first reads "8:00 pm" and the
        // later switch can be seen as "20:00".
        Prefs.setIs24Hour(app, false)
        runBlocking { repo.saveMedication(Medication(name = "Aspirin"), listOf(LocalTime.of(20, 0)), emptyList()) }
        launchApp().use { scenario ->
            compose.waitForText("8:00 pm")
            compose.onNodeWithContentDescription("Settings").performClick()
            click("Dark")
            compose.waitForIdle()
            scenario.onActivity {
                // A dark theme needs light status-bar icons, so the flag is false right after the
                // tap, before any recreate.
                assertFalse(WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars)
            }
            click("24-hour clock")
            // Recreating rebuilds the activity, so the checks below read back what the preferences
            // kept.
            scenario.recreate()
            assertEquals(AppTheme.DARK, Prefs.theme(app))
            assertTrue(Prefs.is24Hour(app))
            click("How it works")
            compose.onNodeWithText("The Cabinet").assertExists()
        }
        // A fresh launch after the first scenario closes still shows 24-hour time.
        launchApp().use { compose.waitForText("20:00") }
    }

    @Test
    fun backsUpToAFileAndRestoresEverythingFromIt() {
        val file = File(app.filesDir, "backup.json")
        runBlocking { repo.saveMedication(Medication(name = "Aspirin"), listOf(LocalTime.of(8, 0)), emptyList()) }
        launchApp().use { scenario ->
            compose.onNodeWithContentDescription("Settings").performClick()
            click("Back up to a file")
            pick(scenario, Intent.ACTION_CREATE_DOCUMENT, file)
            awaitToast("Backup saved")
            // The quoted name shows Aspirin was written into the backup's JSON as a string.
            assertTrue(file.readText().contains("\"Aspirin\""))

            val zinc = Medication(name = "Zinc")
            runBlocking { repo.saveMedication(zinc, listOf(LocalTime.of(9, 0)), emptyList()) }
            // Zinc gets a 9:00 alarm, so the restore below has a pending alarm to cancel.
            app.container.alarmScheduler.scheduleMedication(zinc.copy(id = 2), listOf(LocalTime.of(9, 0)))
            click("Restore from a file")
            compose.onNodeWithText("Restore from a backup?").assertExists()
            compose.onNodeWithText("Choose file").performClick()
            pick(scenario, Intent.ACTION_OPEN_DOCUMENT, file)
            awaitToast("Restored 1 medicine(s)")
            // The restore replaces the stored list instead of merging it: Zinc, saved after the
            // backup, is gone.
            assertEquals(listOf("Aspirin"), names())
            // Zinc's alarm is cancelled and Aspirin's set again.
            assertEquals(listOf(8 * 60), scheduledAlarmMinutes())

            // Text that is not a backup drives the restore into its failure path.
            file.writeText("not a backup")
            click("Restore from a file")
            compose.onNodeWithText("Choose file").performClick()
            pick(scenario, Intent.ACTION_OPEN_DOCUMENT, file)
            awaitToast("Couldn't read that file")
            assertEquals(listOf("Aspirin"), names())
            // A failed restore leaves the alarms as they were.
            assertEquals(listOf(8 * 60), scheduledAlarmMinutes())
        }
    }
}
