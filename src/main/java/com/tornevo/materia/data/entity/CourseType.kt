package com.tornevo.materia.data.entity

/**
 * FIXED without a courseLengthDays gets no endDate, just like ONGOING.
 */
enum class CourseType {
    /** Taken for a fixed number of days from [Medication.startDate]. */
    FIXED,

    /** Taken with no end date. */
    ONGOING,

    /** Has no schedule of its own. */
    AS_NEEDED,
}
