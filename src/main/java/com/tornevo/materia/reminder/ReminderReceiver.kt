package com.tornevo.materia.reminder

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.tornevo.materia.Format
import com.tornevo.materia.MainActivity
import com.tornevo.materia.MateriaApp
import com.tornevo.materia.R
import com.tornevo.materia.data.entity.Medication
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Fires at a dose time (an AlarmScheduler alarm): posts the reminder with Taken / Skip actions
 * and sets the alarm for the next day. Runs on its own coroutine, like DoseActionReceiver.
 */
class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val medId = intent.getLongExtra(EXTRA_MED_ID, -1L)
        val minuteOfDay = intent.getIntExtra(EXTRA_MINUTE_OF_DAY, -1)
        if (medId < 0 || minuteOfDay < 0) return
        val time = LocalTime.of(minuteOfDay / 60, minuteOfDay % 60)

        val container = (context.applicationContext as MateriaApp).container
        val pending = goAsync()
        CoroutineScope(Dispatchers.Default).launch {
            try {
                // A deleted or archived medication gets no reminder and no next alarm.
                val med = container.repository.getMedication(medId)?.medication
                if (med != null && med.active) {
                    notify(context, med, time)
                    container.alarmScheduler.scheduleFollowing(med, time)
                }
            } finally {
                pending.finish()
            }
        }
    }

    private fun notify(context: Context, med: Medication, time: LocalTime) {
        val manager = NotificationManagerCompat.from(context)
        if (!manager.areNotificationsEnabled()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) return

        // The actions carry the same id, so DoseActionReceiver clears this notification; it reads
        // a negative id as none, so the sign bit of the hash is dropped.
        val notifId = AlarmScheduler.requestCode(med.id, time) and Int.MAX_VALUE
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        fun action(action: String) = PendingIntent.getBroadcast(
            context, notifId, DoseActionReceiver.intent(context, action, med.id, LocalDate.now(), time, notifId), flags,
        )
        val open = PendingIntent.getActivity(
            context, notifId, Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), flags,
        )
        val text = (listOf(med.dose, Format.foodTiming(med.foodTiming)) +
            med.cautions.filter { it.onReminder }.map { it.label })
            .filter { it.isNotBlank() }
            .joinToString("  ·  ")

        val notification = NotificationCompat.Builder(context, MateriaApp.REMINDER_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_dose)
            .setContentTitle(med.name)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(open)
            .setAutoCancel(true)
            .addAction(0, "Taken", action(DoseActionReceiver.ACTION_TAKEN))
            .addAction(0, "Skip", action(DoseActionReceiver.ACTION_SKIP))
            .build()
        manager.notify(notifId, notification)
    }

    companion object {
        const val EXTRA_MED_ID = "med_id"
        const val EXTRA_MINUTE_OF_DAY = "minute_of_day"
    }
}
