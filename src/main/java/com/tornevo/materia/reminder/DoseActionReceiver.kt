package com.tornevo.materia.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.tornevo.materia.MateriaApp
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles the "Taken" and "Skip" action buttons in a reminder notification.
 * Runs on its own coroutine (receivers themselves run on the main thread).
 */
class DoseActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        val medId = intent.getLongExtra(EXTRA_MED_ID, -1L)
        val minuteOfDay = intent.getIntExtra(EXTRA_MINUTE_OF_DAY, -1)
        val notifId = intent.getIntExtra(EXTRA_NOTIF_ID, -1)
        // The dose belongs to the reminder's date, though the action may be tapped after midnight.
        val date = LocalDate.ofEpochDay(intent.getLongExtra(EXTRA_DATE, LocalDate.now().toEpochDay()))
        if (medId < 0 || minuteOfDay < 0) return
        val time = LocalTime.of(minuteOfDay / 60, minuteOfDay % 60)

        val repo = (context.applicationContext as MateriaApp).container.repository
        val pending = goAsync()
        CoroutineScope(Dispatchers.Default).launch {
            try {
                when (action) {
                    ACTION_TAKEN -> repo.markTaken(medId, date, time)
                    ACTION_SKIP -> repo.markSkipped(medId, date, time)
                }
            } finally {
                if (notifId >= 0) NotificationManagerCompat.from(context).cancel(notifId)
                pending.finish()
            }
        }
    }

    companion object {
        const val ACTION_TAKEN = "com.tornevo.materia.TAKEN"
        const val ACTION_SKIP  = "com.tornevo.materia.SKIP"
        const val EXTRA_MED_ID = "med_id"
        const val EXTRA_MINUTE_OF_DAY = "minute_of_day"
        const val EXTRA_NOTIF_ID = "notif_id"
        const val EXTRA_DATE = "date"

        fun intent(context: Context, action: String, medId: Long, date: LocalDate, time: LocalTime, notifId: Int): Intent =
            Intent(context, DoseActionReceiver::class.java).apply {
                this.action = action
                putExtra(EXTRA_MED_ID, medId)
                putExtra(EXTRA_MINUTE_OF_DAY, time.hour * 60 + time.minute)
                putExtra(EXTRA_DATE, date.toEpochDay())
                putExtra(EXTRA_NOTIF_ID, notifId)
            }
    }
}
