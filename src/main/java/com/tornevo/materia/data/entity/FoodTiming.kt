/*
 * Meal timing choices for a dose; Medication defaults to NO_PREFERENCE.
 */
package com.tornevo.materia.data.entity

enum class FoodTiming {
    NO_PREFERENCE,
    WITH_FOOD,
    EMPTY_STOMACH,
    BEFORE_FOOD,
    AFTER_FOOD,
}
