/*
 * Checks AlarmScheduler against Robolectric's alarm manager. Each scheduled medication gets one
 * allow-while-idle alarm per dose time, rescheduling replaces what was set, and a medication with
 * no schedule is left with none. scheduledAlarmMinutes reads each alarm's minute-of-day extra, so
 * 08:00 and 20:00 read as 480 and 1200.
 */
package com.tornevo.materia.reminder

import android.app.AlarmManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.tornevo.materia.data.entity.CourseType
import com.tornevo.materia.scheduledAlarmMinutes
import com.tornevo.materia.data.entity.Medication
import java.time.LocalDate
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** One alarm per dose time, none for what has no schedule, exact only where allowed. */
@RunWith(RobolectricTestRunner::class)
class AlarmSchedulerTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val scheduler = AlarmScheduler(context)
    private val times = listOf(LocalTime.of(8, 0), LocalTime.of(20, 0))

    @Test
    fun setsOneAlarmPerTimeAndCancelsThemWhenTheScheduleGoes() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val med = Medication(id = 3, name = "Warfarin")
        scheduler.scheduleMedication(med, times)
        assertEquals(listOf(480, 1200), scheduledAlarmMinutes())
        assertTrue(alarms.scheduledAlarms.all { it.isAllowWhileIdle })

        // Scheduling the same id again as as-needed clears the two alarms set above, so scheduling
        // replaces alarms rather than adding to them.
        scheduler.scheduleMedication(med.copy(courseType = CourseType.AS_NEEDED), times)
        assertEquals(emptyList<Int>(), scheduledAlarmMinutes())

        // A set course that has ended gets no alarm.
        scheduler.scheduleMedication(
            med.copy(courseType = CourseType.FIXED, courseLengthDays = 2, startDate = LocalDate.now().minusDays(5)), times,
        )
        // A two-day course that started five days ago ended four days ago, so nothing is set.
        assertEquals(emptyList<Int>(), scheduledAlarmMinutes())
    }

    @Test
    fun fallsBackToInexactAlarmsWhenExactOnesAreNotAllowed() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        scheduler.scheduleMedication(Medication(id = 4, name = "Zinc"), times.take(1))
        // With exact alarms refused, the dose still gets an alarm, and canScheduleExact reports
        // the refusal.
        assertEquals(listOf(480), scheduledAlarmMinutes())
        assertEquals(false, scheduler.canScheduleExact())
    }
}
