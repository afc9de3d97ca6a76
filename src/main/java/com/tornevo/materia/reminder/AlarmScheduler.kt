package com.tornevo.materia.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.tornevo.materia.data.entity.CourseType
import com.tornevo.materia.data.entity.Medication
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

/**
 * Schedules one-shot alarms per dose time using AlarmManager, exact whenever
 * the system allows it.
 */
class AlarmScheduler(private val context: Context) {

    private val alarmManager =
        context.getSystemService(AlarmManager::class.java)

    fun canScheduleExact(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()

    /** Schedule alarms for every daily time of a medication. */
    fun scheduleMedication(med: Medication, times: List<LocalTime>) {
        if (!med.active || med.courseType == CourseType.AS_NEEDED) {
            cancelMedication(med.id, times)
            return
        }
        for (time in times) {
            val next = nextOccurrence(med, time)
            if (next != null) setAlarm(med.id, time, next)
        }
    }

    /** Cancel all alarms for the given medication + times. */
    fun cancelMedication(medId: Long, times: List<LocalTime>) {
        for (time in times) {
            alarmManager.cancel(pendingIntent(medId, time, true))
        }
    }

    /** Re-schedule everything. */
    fun rescheduleAll(meds: List<Pair<Medication, List<LocalTime>>>) {
        for ((med, times) in meds) scheduleMedication(med, times)
    }

    /**
     * Schedule the next reminder for [time] at least one minute from now.
     * Finds the next calendar date on which the med is scheduled (within a year).
     */
    fun scheduleFollowing(med: Medication, time: LocalTime) {
        val now = LocalDateTime.now().plusMinutes(1)
        val next = nextOccurrence(med, time, now) ?: return
        setAlarm(med.id, time, next)
    }

    private fun nextOccurrence(med: Medication, time: LocalTime, after: LocalDateTime = LocalDateTime.now()): LocalDateTime? {
        // Scan forward up to a year for the next scheduled day. If the med isn't
        // scheduled for an entire year, give up.
        var date = after.toLocalDate()
        repeat(367) {
            if (med.isScheduledOn(date)) {
                val candidate = LocalDateTime.of(date, time)
                if (candidate.isAfter(after)) return candidate
            }
            date = date.plusDays(1)
        }
        return null
    }

    private fun setAlarm(medId: Long, time: LocalTime, at: LocalDateTime) {
        val triggerAtMillis = at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val pi = pendingIntent(medId, time)
        // Exact when allowed, fall back to inexact-but-allowed-while-idle otherwise.
        try {
            if (canScheduleExact()) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, triggerAtMillis, pi
                )
            } else {
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, triggerAtMillis, pi
                )
            }
        } catch (se: SecurityException) {
            // Permission was revoked mid-run. Fall back to inexact.
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP, triggerAtMillis, pi
            )
        }
    }

    private fun pendingIntent(medId: Long, time: LocalTime, forCancel: Boolean = false): PendingIntent {
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            action = "com.tornevo.materia.REMIND"
            putExtra(ReminderReceiver.EXTRA_MED_ID, medId)
            putExtra(ReminderReceiver.EXTRA_MINUTE_OF_DAY, time.hour * 60 + time.minute)
        }
        val flags = (if (forCancel) { PendingIntent.FLAG_NO_CREATE } else { PendingIntent.FLAG_UPDATE_CURRENT }) or PendingIntent.FLAG_IMMUTABLE
        // FLAG_NO_CREATE yields null when no matching intent exists; create one instead.
        return PendingIntent.getBroadcast(context, requestCode(medId, time), intent, flags)
                ?: PendingIntent.getBroadcast(context, requestCode(medId, time), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    companion object {
        /** Unique per (med, time) so multiple times-of-day don't collide. */
        fun requestCode(medId: Long, time: LocalTime): Int =
            "reminder:$medId:${time.hour * 60 + time.minute}".hashCode()
    }
}
