/*
 * Holds the form state for creating or editing one medication as Compose state, and writes it back
 * on save. Init loads the other active medications as interaction choices and, for an existing id,
 * copies the stored fields, times, interactions and cautions into the form. Save builds a
 * Medication, cancels alarms for the times loaded at start, persists, schedules alarms for the
 * saved times, then calls back. The factory uses -1 when no "medId" is in saved state, which makes
 * a new entry.
 */
package com.tornevo.materia.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.tornevo.materia.data.MedicationRepository
import com.tornevo.materia.data.dao.InteractionDraft
import com.tornevo.materia.data.entity.Caution
import com.tornevo.materia.data.entity.CourseType
import com.tornevo.materia.data.entity.FoodTiming
import com.tornevo.materia.data.entity.Medication
import com.tornevo.materia.reminder.AlarmScheduler
import com.tornevo.materia.ui.appContainer
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class EditViewModel(
    private val repo: MedicationRepository,
    private val scheduler: AlarmScheduler,
    private val medId: Long,
) : ViewModel() {

    var name by mutableStateOf("")
    var dose by mutableStateOf("")
    var notes by mutableStateOf("")
    var foodTiming by mutableStateOf(FoodTiming.NO_PREFERENCE)
    var courseType by mutableStateOf(CourseType.ONGOING)
    var courseLengthText by mutableStateOf("7")
    var startDate by mutableStateOf(LocalDate.now())
    val times = mutableStateListOf<LocalTime>()
    val interactions = mutableStateListOf<InteractionDraft>()
    val cautions = mutableStateListOf<Caution>()

    /** Other active medications available to pick for interactions. */
    var pickable by mutableStateOf<List<Medication>>(emptyList())
        private set

    /**
     * Any id of zero or below means a new medication.
     */
    val isNew get() = medId <= 0L

    /**
     * Times as stored at load, kept so save can cancel their alarms even after the user edits the
     * list.
     */
    private var oldTimes: List<LocalTime> = emptyList()

    init {
        viewModelScope.launch {
            // Only the first emission is taken, so the picker does not follow later changes; the
            // medication being edited is dropped so it cannot be picked against itself.
            pickable = repo.observeActive().first()
                .map { it.medication }
                .filter { it.id != medId }
        }
        if (!isNew) {
            viewModelScope.launch {
                repo.getMedication(medId)?.let { d ->
                    val m = d.medication
                    name = m.name
                    dose = m.dose
                    notes = m.notes
                    foodTiming = m.foodTiming
                    courseType = m.courseType
                    // A missing course length shows as 7, the same default as a new entry.
                    courseLengthText = (m.courseLengthDays ?: 7).toString()
                    startDate = m.startDate
                    times.clear(); times.addAll(d.times.map { it.time }.sorted())
                    oldTimes = d.times.map { it.time }
                    interactions.clear()
                    interactions.addAll(
                        d.interactions.map {
                            InteractionDraft(it.label, it.otherMedicationId)
                        }
                    )
                    cautions.clear(); cautions.addAll(m.cautions)
                }
            }
        }
    }

    /**
     * Duplicates are ignored and order is kept, e.g. adding 08:00 to [09:00] gives [08:00, 09:00].
     */
    fun addTime(t: LocalTime) { if (times.none { it == t }) { times.add(t); times.sort() } }
    fun removeTime(t: LocalTime) { times.remove(t) }

    fun addInteractionByMed(med: Medication) {
        if (interactions.none { it.otherMedicationId == med.id }) {
            interactions.add(InteractionDraft(med.name, med.id))
        }
    }

    fun addInteractionByName(text: String) {
        val t = text.trim()
        // Labels compare case-insensitively, so "Aspirin" is rejected when "aspirin" exists; blank
        // input is ignored.
        if (t.isNotEmpty() && interactions.none { it.label.equals(t, ignoreCase = true) }) {
            interactions.add(InteractionDraft(t, null))
        }
    }

    fun removeInteraction(draft: InteractionDraft) { interactions.remove(draft) }

    fun toggleCaution(c: Caution) {
        // remove returns false when c was absent, so one call either drops or adds it.
        if (!cautions.remove(c)) cautions.add(c)
    }

    val canSave: Boolean
        get() = name.isNotBlank() && (courseType == CourseType.AS_NEEDED || times.isNotEmpty())

    /** Persists the medication and reschedules alarms. Calls [onSaved] after persisting. */
    fun save(onSaved: (needsExactPermission: Boolean) -> Unit) {
        val med = Medication(
            id = if (isNew) 0 else medId,
            name = name.trim(),
            dose = dose.trim(),
            foodTiming = foodTiming,
            notes = notes.trim(),
            courseType = courseType,
            startDate = startDate,
            courseLengthDays = if (courseType == CourseType.FIXED) {
                // Non-numeric text gives null and values below 1 become 1, e.g. "0" saves as 1
                // day.
                courseLengthText.toIntOrNull()?.coerceAtLeast(1)
            } else null,
            active = true,
            cautions = cautions.toList(),
        )
        // As-needed saves drop any listed times, so no alarms are scheduled for them.
        val savedTimes = if (courseType == CourseType.AS_NEEDED) emptyList() else times.toList()
        viewModelScope.launch {
            // Cancelling first means times removed in this edit leave no alarm behind.
            if (!isNew) scheduler.cancelMedication(medId, oldTimes)
            val newId = repo.saveMedication(med, savedTimes, interactions.toList())
            // The returned id is used so a new medication's alarms carry its stored id.
            scheduler.scheduleMedication(med.copy(id = newId), savedTimes)
            // True only when there are times to alarm and exact alarms cannot be scheduled.
            onSaved(savedTimes.isNotEmpty() && !scheduler.canScheduleExact())
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val medId = extras.createSavedStateHandle().get<Long>("medId") ?: -1L
                val c = extras.appContainer()
                return EditViewModel(c.repository, c.alarmScheduler, medId) as T
            }
        }
    }
}
