/*
 * Drives a cold start under Robolectric: it checks the application class and its reminder channel,
 * launches the manifest's launcher activity, passes the first-run disclaimer into Today, then
 * relaunches to show that the acceptance was kept. The empty compose rule attaches to whatever
 * activity ActivityScenario starts, so both launches share the one rule.
 */
package com.tornevo.materia

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as Android does: the host creates MateriaApp from the manifest, and the launcher
 * intent for the package opens MainActivity. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun launch(): ActivityScenario<MainActivity> {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertNotNull("the manifest names a launcher activity", intent)
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        return ActivityScenario.launch(intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    @Test
    fun firstLaunchShowsTheDisclaimerThenTodayAndRemembersIt() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertTrue(app is MateriaApp)
        val channel = app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(MateriaApp.REMINDER_CHANNEL_ID)
        assertEquals("Dose reminders", channel.name)

        launch().use { scenario ->
            compose.onNodeWithText("A reminder book,\nnot a physician.").assertExists()
            println("Start: the disclaimer shows.")
            compose.onNodeWithText("Continue").performClick()
            compose.onNodeWithText("Today's regimen").assertExists()
            // This waits because Today's list arrives from Room on other threads.
            compose.waitForText("Nothing to take today.")
            println("Start: \"Continue\" opens Today.")
            // The last permission request must ask for exactly one permission, POST_NOTIFICATIONS,
            // or single() fails.
            scenario.onActivity {
                assertEquals(
                    android.Manifest.permission.POST_NOTIFICATIONS,
                    shadowOf(it).lastRequestedPermission?.requestedPermissions?.single(),
                )
            }
        }
        launch().use {
            compose.onNodeWithText("Today's regimen").assertExists()
            // With no Continue button on the second launch, the test shows that the disclaimer's
            // acceptance was stored.
            compose.onNodeWithText("Continue").assertDoesNotExist()
            println("Start: a relaunch goes straight to Today.")
        }
    }
}
