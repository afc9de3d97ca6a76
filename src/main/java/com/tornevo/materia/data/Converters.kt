/*
 * Room type converters that map the entities' dates, times, enums and caution lists to stored
 * columns and back. Each pair must stay the inverse of the other, since Room calls one when
 * writing and the other when reading, and the nullable pairs pass null straight through.
 */
package com.tornevo.materia.data

import androidx.room.TypeConverter
import com.tornevo.materia.data.entity.Caution
import com.tornevo.materia.data.entity.CourseType
import com.tornevo.materia.data.entity.FoodTiming
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

/**
 * Type converters for the Room layer. Temporal values are stored as JDK
 * primitives (epoch-day / minute-of-day / ISO string).
 */
class Converters {

    @TypeConverter
    fun dateToEpochDay(date: LocalDate?): Long? = date?.toEpochDay()

    @TypeConverter
    fun epochDayToDate(value: Long?): LocalDate? = value?.let { LocalDate.ofEpochDay(it) }

    /**
     * Stores minutes since midnight and drops seconds. For example, 08:30 becomes 8*60+30=510, and
     * minuteOfDayToTime turns 510 back into 510/60=8 and 510%60=30.
     */
    @TypeConverter
    fun timeToMinuteOfDay(time: LocalTime?): Int? =
        time?.let { it.hour * 60 + it.minute }

    @TypeConverter
    fun minuteOfDayToTime(value: Int?): LocalTime? =
        value?.let { LocalTime.of(it / 60, it % 60) }

    @TypeConverter
    fun dateTimeToString(value: LocalDateTime?): String? = value?.toString()

    @TypeConverter
    fun stringToDateTime(value: String?): LocalDateTime? = value?.let { LocalDateTime.parse(it) }

    @TypeConverter
    fun foodTimingToString(value: FoodTiming?): String? = value?.name

    /**
     * valueOf throws for a name not in FoodTiming, so renaming a constant stops old rows from
     * being read; the same holds for CourseType.
     */
    @TypeConverter
    fun stringToFoodTiming(value: String?): FoodTiming? = value?.let { FoodTiming.valueOf(it) }

    @TypeConverter
    fun courseTypeToString(value: CourseType?): String? = value?.name

    @TypeConverter
    fun stringToCourseType(value: String?): CourseType? = value?.let { CourseType.valueOf(it) }

    // Caution list <-> comma-separated enum names (unknown values dropped safely).
    @TypeConverter
    fun cautionsToString(value: List<Caution>): String = value.joinToString(",") { it.name }

    /**
     * Blank text maps to an empty list. Otherwise names are trimmed and unknown ones skipped, so
     * the list read back can be shorter than the one written.
     */
    @TypeConverter
    fun stringToCautions(value: String): List<Caution> =
        if (value.isBlank()) emptyList()
        else value.split(",").mapNotNull { runCatching { Caution.valueOf(it.trim()) }.getOrNull() }
}
