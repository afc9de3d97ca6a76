/*
 * Turns times and the FoodTiming and CourseType enums into fixed English display text. Times pick
 * one of two prebuilt formatters by the caller's 24-hour flag. The enum mappings are exhaustive
 * when expressions, so adding a constant stops compilation until a string is added.
 */
package com.tornevo.materia

import com.tornevo.materia.data.entity.CourseType
import com.tornevo.materia.data.entity.FoodTiming
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Display strings for [LocalTime] + enum values, using a 12- or 24-hour clock. */
object Format {

    /**
     * The locale is fixed, so the AM/PM marker does not follow the device language. For example,
     * 09:05 formats as 9:05 plus the UK morning marker here, and as 09:05 with formatter24, where
     * HH pads the hour.
     */
    private val formatter12 = DateTimeFormatter.ofPattern("h:mm a", Locale.UK)
    private val formatter24 = DateTimeFormatter.ofPattern("HH:mm", Locale.UK)

    fun time(t: LocalTime, use24Hour: Boolean): String =
        t.format(if (use24Hour) formatter24 else formatter12)

    fun foodTiming(f: FoodTiming): String = when (f) {
        FoodTiming.NO_PREFERENCE -> "Any time"
        FoodTiming.WITH_FOOD -> "Take with food"
        FoodTiming.EMPTY_STOMACH -> "Take on an empty stomach"
        FoodTiming.BEFORE_FOOD -> "Take before food"
        FoodTiming.AFTER_FOOD -> "Take after food"
    }

    /** Compact form; null when there is no preference. */
    fun foodTimingShort(f: FoodTiming): String? = when (f) {
        // Returning null for no preference lets callers leave the label out instead of showing
        // filler text.
        FoodTiming.NO_PREFERENCE -> null
        FoodTiming.WITH_FOOD -> "with food"
        FoodTiming.EMPTY_STOMACH -> "empty stomach"
        FoodTiming.BEFORE_FOOD -> "before food"
        FoodTiming.AFTER_FOOD -> "after food"
    }

    fun courseType(c: CourseType): String = when (c) {
        CourseType.FIXED -> "Course of a set length"
        CourseType.ONGOING -> "Ongoing / repeat"
        CourseType.AS_NEEDED -> "As needed"
    }
}
