/*
 * Room entity for one medication; its end date and whether it is due on a given day are derived
 * from course type, start date and length rather than stored.
 */
package com.tornevo.materia.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDate

@Entity(tableName = "medications")
data class Medication(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val dose: String = "",
    val foodTiming: FoodTiming = FoodTiming.NO_PREFERENCE,
    val notes: String = "",
    val courseType: CourseType = CourseType.ONGOING,
    val startDate: LocalDate = LocalDate.now(),
    /** Number of days the course lasts. Only meaningful for [CourseType.FIXED]. */
    val courseLengthDays: Int? = null,
    val active: Boolean = true,
    val cautions: List<Caution> = emptyList(),
) {
    val endDate: LocalDate?
        get() = if (courseType == CourseType.FIXED && courseLengthDays != null) {
            // The start day counts as day one, so a 7-day course from the 1st ends on the 7th; a
            // length of 0 ends before it starts.
            startDate.plusDays((courseLengthDays - 1).toLong())
        } else {
            null
        }

    /** Whether this medication is scheduled on [date]. */
    fun isScheduledOn(date: LocalDate): Boolean {
        if (!active) return false
        if (courseType == CourseType.AS_NEEDED) return false
        if (date.isBefore(startDate)) return false
        val end = endDate
        // A null end means open-ended, and the end date itself is still included.
        return end == null || !date.isAfter(end)
    }
}
