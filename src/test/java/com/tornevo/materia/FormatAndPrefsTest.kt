/*
 * Checks Format.time on both clocks and how Prefs reads the clock and theme settings, including a
 * stored theme name that matches no AppTheme value.
 */
package com.tornevo.materia

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.tornevo.materia.ui.theme.AppTheme
import java.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSettings

/** Every time shown follows the 12/24-hour setting; the settings fall back rather than fail. */
@RunWith(RobolectricTestRunner::class)
class FormatAndPrefsTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun timesReadOnEitherClock() {
        // On the 24-hour clock the hour is zero-padded; on the 12-hour clock 13:05 becomes 1:05,
        // with no padding and a lowercase pm.
        assertEquals("09:05", Format.time(LocalTime.of(9, 5), use24Hour = true))
        assertEquals("1:05 pm", Format.time(LocalTime.of(13, 5), use24Hour = false))
    }

    @Test
    fun theClockFollowsTheDeviceUntilSetAndAnUnknownThemeIsPaper() {
        ShadowSettings.set24HourTimeFormat(true)
        assertTrue(Prefs.is24Hour(context))
        // An explicit setting overrides the device's 24-hour format.
        Prefs.setIs24Hour(context, false)
        assertFalse(Prefs.is24Hour(context))

        assertEquals(AppTheme.PAPER, Prefs.theme(context))
        // commit writes before it returns, so the next read sees the stored unknown name at once.
        context.getSharedPreferences("materia.prefs", Context.MODE_PRIVATE).edit().putString("app_theme", "SEPIA").commit()
        assertEquals(AppTheme.PAPER, Prefs.theme(context))
        Prefs.setTheme(context, AppTheme.CLINICAL)
        assertEquals(AppTheme.CLINICAL, Prefs.theme(context))
    }
}
