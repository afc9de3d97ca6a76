/*
 * Names the three states a scheduled dose can be in.
 */
package com.tornevo.materia.ui.screen

enum class DoseStatus { PENDING, TAKEN, SKIPPED }
