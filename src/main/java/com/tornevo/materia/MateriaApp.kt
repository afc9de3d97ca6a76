/*
 * Runs once when the process starts. It builds the container before anything can read it, then
 * creates the reminder channel so that a channel with REMINDER_CHANNEL_ID exists.
 */
package com.tornevo.materia

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager

/**
 * Application subclass that constructs the [AppContainer] and registers the
 * reminder notification channel once per process.
 */
class MateriaApp : Application() {

    /**
     * Assigned in onCreate, so reading it earlier throws. The private setter stops other code from
     * replacing it.
     */
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        val manager = getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            REMINDER_CHANNEL_ID,
            getString(R.string.channel_reminders),
            NotificationManager.IMPORTANCE_HIGH,
        ).apply {
            description = getString(R.string.channel_reminders_desc)
            enableVibration(true)
        }
        // Creating a channel whose id already exists updates its name and description rather than
        // adding another, so repeating this on every launch adds nothing.
        manager.createNotificationChannel(channel)
    }

    companion object {
        const val REMINDER_CHANNEL_ID = "materia.reminders"
    }
}
