/*
 * Follows a reminder end to end. setUp saves an entry through the edit screen's model, which
 * schedules its alarm. Each test fires that alarm by broadcasting its saved intent, then runs the
 * main looper while the receiver posts the notification and sets the next alarm; when the Taken
 * action is sent, the receiver records the dose and clears the notification. The default time zone
 * changes during a test and is restored in tearDown, where the database is also closed.
 */
package com.tornevo.materia.reminder

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import androidx.test.core.app.ApplicationProvider
import com.tornevo.materia.MateriaApp
import com.tornevo.materia.R
import com.tornevo.materia.awaitCondition
import com.tornevo.materia.closeDatabase
import com.tornevo.materia.data.entity.Caution
import com.tornevo.materia.data.entity.FoodTiming
import com.tornevo.materia.data.entity.Medication
import com.tornevo.materia.ui.screen.EditViewModel
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A medication saved with a time gets an alarm; the alarm posts the reminder; its actions record the dose. */
@RunWith(RobolectricTestRunner::class)
class ReminderTest {

    private val app = ApplicationProvider.getApplicationContext<MateriaApp>()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val time = LocalTime.of(9, 0)
    private var medId = 0L
    /**
     * Saved so that tearDown can restore the JVM default, which the first test changes.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun saveThroughTheEditScreensModel() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // With -1L the model saves a new entry, as the single() below expects.
        val model = EditViewModel(app.container.repository, app.container.alarmScheduler, -1L)
        model.name = "Warfarin"
        model.dose = "5 mg"
        model.foodTiming = FoodTiming.WITH_FOOD
        model.toggleCaution(Caution.SWALLOW_WHOLE)
        // Both cautions are turned on, yet the expected notification text names only Swallow
        // whole.
        model.toggleCaution(Caution.DROWSINESS)
        model.addTime(time)
        var saved = false
        model.save { saved = true }
        awaitCondition { saved }
        medId = runBlocking { app.container.repository.observeAll().first().single().medication.id }
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(zone)
        closeDatabase()
    }

    /**
     * Sends the intent that AlarmManager would have delivered, without waiting for the trigger
     * time.
     */
    private fun fire(alarm: PendingIntent) {
        app.sendBroadcast(shadowOf(alarm).savedIntent)
    }

    @Test
    fun theAlarmPostsTheReminderAndSetsTheNextAndTakenRecordsTheDose() {
        val alarm = alarms.scheduledAlarms.single()
        val now = LocalDateTime.now()
        // The alarm is for nine o'clock today if that is still ahead, otherwise tomorrow: at 10:30
        // it is set for 09:00 the next day.
        val expected = LocalDate.now().atTime(time).let { if (it.isAfter(now)) it else it.plusDays(1) }
        assertEquals(expected.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.triggerAtMs)

        // Cancelling first leaves only an alarm that the receiver sets, so the wait below proves
        // the receiver set the next one.
        app.getSystemService(AlarmManager::class.java).cancel(alarm.operation!!)
        // The reminder is tapped on a later date than it fired, as after midnight: the zone moves east.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"))
        // reminderDay is the date in the zone where the alarm fires.
        val reminderDay = LocalDate.now()
        fire(alarm.operation!!)
        awaitCondition { notifications.allNotifications.isNotEmpty() && alarms.scheduledAlarms.isNotEmpty() }

        val notification = notifications.allNotifications.single()
        assertEquals(MateriaApp.REMINDER_CHANNEL_ID, notification.channelId)
        assertEquals(R.drawable.ic_stat_dose, notification.smallIcon.resId)
        assertEquals("Warfarin", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("5 mg  ·  Take with food  ·  Swallow whole", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Taken", "Skip"), notification.actions.map { it.title.toString() })
        assertTrue(alarms.scheduledAlarms.single().triggerAtMs > System.currentTimeMillis())

        // Etc/GMT-14 is fourteen hours ahead of UTC and twenty-six hours ahead of the firing zone,
        // so the tap falls on a later date, yet the log must be filed under reminderDay.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"))
        notification.actions[0].actionIntent.send()
        awaitCondition { notifications.allNotifications.isEmpty() }
        val log = runBlocking { app.container.repository.observeLogs(reminderDay).first() }.single()
        assertEquals(medId to time, log.medicationId to log.scheduledTime)
        assertEquals(false, log.skipped)
    }

    @Test
    fun nothingIsPostedForAnArchivedMedicationOrWithoutThePermission() {
        val alarm = alarms.scheduledAlarms.single().operation!!
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.getSystemService(AlarmManager::class.java).cancel(alarm)
        fire(alarm)
        // The next alarm is still set, with no notification.
        awaitCondition { alarms.scheduledAlarms.isNotEmpty() }
        assertTrue(notifications.allNotifications.isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Once the entry is archived, the next firing posts nothing, even with the permission
        // granted.
        runBlocking { app.container.repository.setActive(medId, false) }
        fire(alarm)
        // awaitCondition { true } only idles the main looper once; the sleep gives the receiver's
        // coroutine time to post anything it would post.
        awaitCondition { true }
        Thread.sleep(500)
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
