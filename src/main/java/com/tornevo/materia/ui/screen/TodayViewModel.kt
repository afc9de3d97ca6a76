/*
 * Turns the repository's active medications and one day's dose logs into a time-sorted list of
 * dose slots, and writes status changes back. The state recombines whenever either source flow
 * emits, so a mark made through setStatus reaches the screen only when the repository's log flow
 * emits again; the state is never edited directly.
 */
package com.tornevo.materia.ui.screen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.tornevo.materia.Format
import com.tornevo.materia.data.InteractionEngine
import com.tornevo.materia.data.MedicationRepository
import com.tornevo.materia.ui.appContainer
import java.time.LocalDate
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Backs Today: one slot per dose time of every medication scheduled today, in time order, with
 * the status that day's dose log gives it.
 */
class TodayViewModel(private val repo: MedicationRepository) : ViewModel() {

    /**
     * Read once, when the model is built: every query and mark here uses that day, even if the
     * model outlives midnight.
     */
    private val date: LocalDate = LocalDate.now()

    /**
     * WhileSubscribed(5_000) keeps the upstream flows running for five seconds after the last
     * collector leaves. Until the first combined value arrives, collectors see the state built
     * from the date alone, and only the combined state passes loaded = true.
     */
    val state: StateFlow<TodayUiState> = combine(
        repo.observeActive(),
        repo.observeLogs(date),
    ) { active, logs ->
        val warnings = InteractionEngine.warningsFor(active)
        // The warnings above cover every active entry, as-needed ones included, while slots come
        // only from entries scheduled on date. Each dose time becomes one slot, and the final
        // sortedBy interleaves medications by clock time, keeping the order of active for equal
        // times.
        val slots = active.filter { it.medication.isScheduledOn(date) }.flatMap { details ->
            val med = details.medication
            // A log belongs to a slot only when both the medication id and the scheduled time
            // match; logs come only from date, so marks from another day never show.
            details.times.map { doseTime ->
                val log = logs.firstOrNull { it.medicationId == med.id && it.scheduledTime == doseTime.time }
                DoseSlot(
                    medId = med.id,
                    name = med.name,
                    dose = med.dose,
                    time = doseTime.time,
                    foodShort = Format.foodTimingShort(med.foodTiming),
                    status = when {
                        log == null -> DoseStatus.PENDING
                        log.skipped -> DoseStatus.SKIPPED
                        else -> DoseStatus.TAKEN
                    },
                    hasWarning = warnings[med.id].orEmpty().isNotEmpty(),
                )
            }
        }.sortedBy { it.time }
        TodayUiState(date, slots, loaded = true)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), TodayUiState(date))

    /** TAKEN and SKIPPED record the dose; PENDING clears the record. */
    fun setStatus(slot: DoseSlot, status: DoseStatus) {
        // The call returns before the write is done, and the new status appears once observeLogs
        // emits again.
        viewModelScope.launch {
            when (status) {
                DoseStatus.TAKEN -> repo.markTaken(slot.medId, date, slot.time)
                DoseStatus.SKIPPED -> repo.markSkipped(slot.medId, date, slot.time)
                DoseStatus.PENDING -> repo.clearMark(slot.medId, date, slot.time)
            }
        }
    }

    /** A taken dose goes back to pending; any other is marked taken. */
    fun toggleTaken(slot: DoseSlot) {
        setStatus(slot, if (slot.status == DoseStatus.TAKEN) DoseStatus.PENDING else DoseStatus.TAKEN)
    }

    companion object {
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because this factory builds a TodayViewModel whatever
            // modelClass asks for.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                TodayViewModel(extras.appContainer().repository) as T
        }
    }
}
