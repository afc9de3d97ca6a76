package com.tornevo.materia

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tornevo.materia.data.MateriaDatabase
import org.robolectric.Shadows.shadowOf

/** Waits for a text that data from Room (on its own threads) brings to the screen. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) {
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
}

/**
 * MateriaDatabase keeps one instance per process, while each Robolectric test has a new
 * application and data folder: close it after each test so the next one starts empty.
 */
fun closeDatabase() {
    val field = MateriaDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as MateriaDatabase?)?.close()
    field.set(null, null)
}

/** Runs the main looper until [done] holds: receivers finish on their own coroutines. */
fun awaitCondition(done: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    throw AssertionError("condition not met in 5 s")
}

/** Opens the app past the disclaimer, as on any launch after the first. */
fun launchApp(): ActivityScenario<MainActivity> {
    Prefs.setDisclaimerAccepted(ApplicationProvider.getApplicationContext())
    return ActivityScenario.launch(MainActivity::class.java)
}

/** The minute of the day of every alarm that AlarmScheduler has set, in order. */
fun scheduledAlarmMinutes(): List<Int> {
    val alarms = ApplicationProvider.getApplicationContext<Context>().getSystemService(AlarmManager::class.java)
    return shadowOf(alarms).scheduledAlarms.map { shadowOf(it.operation!!).savedIntent.getIntExtra("minute_of_day", -1) }.sorted()
}
