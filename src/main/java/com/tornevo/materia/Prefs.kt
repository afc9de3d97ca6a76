package com.tornevo.materia

import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateFormat
import com.tornevo.materia.ui.theme.AppTheme

/** SharedPreferences wrapper for the disclaimer gate, the 12/24-hour clock setting and the theme. */
object Prefs {

    /**
     * Renaming the file or any key drops the stored value, including disclaimer acceptance.
     */
    private const val FILE = "materia.prefs"
    private const val KEY_ACCEPTED = "disclaimer_accepted"
    private const val KEY_CLOCK_24 = "clock_24h"
    private const val KEY_THEME = "app_theme"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun hasAcceptedDisclaimer(context: Context): Boolean =
        prefs(context).getBoolean(KEY_ACCEPTED, false)

    fun setDisclaimerAccepted(context: Context) {
        prefs(context).edit().putBoolean(KEY_ACCEPTED, true).apply()
    }

    /**
     * Follows the device clock setting until a value has been stored,
     * then the stored value is used.
     */
    fun is24Hour(context: Context): Boolean {
        val p = prefs(context)
        // contains() tells "never set" from a stored false, so the false default is never
        // returned.
        return if (p.contains(KEY_CLOCK_24)) {
            p.getBoolean(KEY_CLOCK_24, false)
        } else {
            DateFormat.is24HourFormat(context)
        }
    }

    fun setIs24Hour(context: Context, value: Boolean) {
        prefs(context).edit().putBoolean(KEY_CLOCK_24, value).apply()
    }

    /**
     * Defaults to PAPER.
     * Missing or unknown stored values fall back to the default rather than crashing.
     */
    fun theme(context: Context): AppTheme {
        val raw = prefs(context).getString(KEY_THEME, null)
        // Missing values and names of removed or renamed constants make valueOf fail. runCatching
        // turns either into PAPER.
        return runCatching { AppTheme.valueOf(raw ?: "") }.getOrDefault(AppTheme.PAPER)
    }

    fun setTheme(context: Context, value: AppTheme) {
        // Stored by name, so renaming an AppTheme constant resets users to PAPER.
        prefs(context).edit().putString(KEY_THEME, value.name).apply()
    }
}
