/*
 * Robolectric tests of the Today screen after the disclaimer, over five medications saved in
 * setUp; the tests expect only Aspirin's two doses and Warfarin's one to be listed. Zinc is turned
 * inactive, Antacid is taken as needed and Amoxicillin's five-day course began five days ago, and
 * the listing test expects none of the three to appear. Dose state is checked in two places: the
 * day's dose logs read from the repository and the check mark drawn in the row. Besides taps, one
 * test sends the reminder's "taken" broadcast, and another checks which settings page each warning
 * banner opens.
 */
package com.tornevo.materia.ui

import android.app.NotificationManager
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tornevo.materia.MainActivity
import com.tornevo.materia.MateriaApp
import com.tornevo.materia.Prefs
import com.tornevo.materia.closeDatabase
import com.tornevo.materia.data.dao.InteractionDraft
import com.tornevo.materia.data.entity.CourseType
import com.tornevo.materia.data.entity.FoodTiming
import com.tornevo.materia.data.entity.Medication
import com.tornevo.materia.reminder.DoseActionReceiver
import com.tornevo.materia.waitForText
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Today, as the user sees it after the disclaimer, over medications saved through the repository. */
@RunWith(RobolectricTestRunner::class)
class TodayScreenTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<MateriaApp>()
    private val repo = app.container.repository
    /**
     * The ids returned by saveMedication, kept so Warfarin can be linked to Aspirin and named in
     * the broadcast.
     */
    private var warfarin = 0L
    private var aspirin = 0L

    @Before
    fun setUp(): Unit = runBlocking {
        Prefs.setDisclaimerAccepted(app)
        // A 24-hour clock makes times read "08:00", matching the two-digit pattern the listing
        // test filters on.
        Prefs.setIs24Hour(app, true)
        // The times are given as 20:00 then 08:00, so the time-order check shows the screen sorts
        // them.
        aspirin = repo.saveMedication(
            Medication(name = "Aspirin", dose = "75 mg", foodTiming = FoodTiming.WITH_FOOD),
            listOf(LocalTime.of(20, 0), LocalTime.of(8, 0)),
            emptyList(),
        )
        // Warfarin is paired with Aspirin by id, and three warning labels are expected: one on
        // each of Aspirin's two rows and one on Warfarin's.
        warfarin = repo.saveMedication(
            Medication(name = "Warfarin"), listOf(LocalTime.of(9, 30)), listOf(InteractionDraft("Aspirin", aspirin)),
        )
        val zinc = repo.saveMedication(Medication(name = "Zinc"), listOf(LocalTime.of(12, 0)), emptyList())
        // Saved first and then made inactive, so it exists but should not be listed.
        repo.setActive(zinc, false)
        repo.saveMedication(Medication(name = "Antacid", courseType = CourseType.AS_NEEDED), emptyList(), emptyList())
        // A five-day course started five days ago; the test expects it absent, so today lies past
        // its end.
        repo.saveMedication(
            Medication(name = "Amoxicillin", courseType = CourseType.FIXED, courseLengthDays = 5, startDate = LocalDate.now().minusDays(5)),
            listOf(LocalTime.of(10, 0)),
            emptyList(),
        )
    }

    @After
    fun tearDown() = closeDatabase()

    /**
     * The clickable node inside the row that carries the name is the tap target; onNode fails if
     * more than one matches.
     */
    private fun disc(name: String) = compose.onNode(hasClickAction() and hasAnyAncestor(hasText(name)))

    /**
     * Blocks on the first emission of today's logs, so each waitUntil below polls the stored state
     * afresh.
     */
    private fun logs() = runBlocking { repo.observeLogs(LocalDate.now()).first() }

    @Test
    fun listsTodaysDosesInTimeOrderAndMarksThem() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Warfarin")
            // The unmerged tree keeps each Text separate, and single() needs exactly one string
            // per node. Keeping only exact HH:mm strings drops other text that contains a colon,
            // leaving the times in tree order.
            val times = compose.onAllNodesWithText(":", substring = true, useUnmergedTree = true)
                .fetchSemanticsNodes().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.single()?.text }
                .filter { Regex("\\d\\d:\\d\\d").matches(it) }
            assertEquals(listOf("08:00", "09:30", "20:00"), times)
            // Both Aspirin rows share one dose line, so it appears twice.
            compose.onAllNodesWithText("75 mg  ·  with food").assertCountEquals(2)
            compose.onAllNodesWithText("⚠ Check interactions").assertCountEquals(3)
            compose.onNodeWithText("Zinc").assertDoesNotExist()
            compose.onNodeWithText("Antacid").assertDoesNotExist()
            compose.onNodeWithText("Amoxicillin").assertDoesNotExist()

            // The disc marks the dose taken; a second tap undoes it.
            disc("Warfarin").performClick()
            // The log is written first, then the row redraws with a check mark; the test waits for
            // each in turn.
            compose.waitUntil(10_000) { logs().isNotEmpty() }
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("✓") and hasAnyAncestor(hasText("Warfarin"))).fetchSemanticsNodes().isNotEmpty() }
            disc("Warfarin").performClick()
            compose.waitUntil(10_000) { logs().isEmpty() }

            // The row opens the dialog: Skipped, then Not taken yet.
            compose.onNodeWithText("Warfarin").performClick()
            compose.onNodeWithText("Skipped").performClick()
            // Skipped stores one log flagged skipped rather than removing it.
            compose.waitUntil(10_000) { logs().map { it.skipped } == listOf(true) }
            compose.onNodeWithText("Warfarin").performClick()
            compose.onNodeWithText("Not taken yet").performClick()
            compose.waitUntil(10_000) { logs().isEmpty() }

            // "Taken" from a reminder's notification shows on Today.
            app.sendBroadcast(DoseActionReceiver.intent(app, DoseActionReceiver.ACTION_TAKEN, warfarin, LocalDate.now(), LocalTime.of(9, 30), 7))
            // Idling the main looper delivers the broadcast to its receiver before the test waits
            // for the check mark.
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("✓") and hasAnyAncestor(hasText("Warfarin"))).fetchSemanticsNodes().isNotEmpty() }

            compose.onNodeWithText("Warfarin").performClick()
            compose.onNodeWithText("Open medication").performClick()
            compose.waitForText("Materia medica")
        }
    }

    @Test
    fun bannersOpenTheSettingsPagesThatLetRemindersThrough() {
        // With notifications turned off, the notifications banner is shown.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForText("Warfarin")
            // Each banner is paired with the settings action it must start; nextStartedActivity
            // consumes one intent per tap, so each check sees only its own banner's intent.
            for ((banner, page) in listOf(
                "Notifications are off" to Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                "Reminders may be delayed" to Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
            )) {
                compose.onNodeWithText(banner).performClick()
                scenario.onActivity { assertEquals(page, shadowOf(it).nextStartedActivity.action) }
            }
        }
    }
}
