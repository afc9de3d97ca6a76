/*
 * Backs a single medication's detail screen by combining that medication's record with the list of
 * active medications, and lets the user archive, restore or delete it while keeping its alarms in
 * step. The state flow stays shared for five seconds after the last subscriber leaves. Both
 * actions read the latest snapshot from state.value, so they return early until an emission has
 * supplied details.
 */
package com.tornevo.materia.ui.screen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.tornevo.materia.data.InteractionEngine
import com.tornevo.materia.data.MedicationRepository
import com.tornevo.materia.data.relation.MedicationWithDetails
import com.tornevo.materia.reminder.AlarmScheduler
import com.tornevo.materia.ui.appContainer
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DetailViewModel(
    private val repo: MedicationRepository,
    private val scheduler: AlarmScheduler,
    private val medId: Long,
) : ViewModel() {

    // Interaction warnings are only computed for an active medication.
    val state: StateFlow<DetailUiState> = combine(
        repo.observeMedication(medId),
        repo.observeActive(),
    ) { details: MedicationWithDetails?, active: List<MedicationWithDetails> ->
        val warnings = if (details?.medication?.active == true)
            // warningsFor yields entries keyed by medication id; orEmpty covers a medication with
            // no warnings, leaving only the other medications' names.
            InteractionEngine.warningsFor(active)[medId].orEmpty().map { it.otherName }
        else emptyList()
        // Marks that both flows have emitted, even when details is null.
        DetailUiState(details, warnings, loaded = true)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DetailUiState())

    fun toggleArchive(onArchivedAway: () -> Unit) {
        val details = state.value.details ?: return
        val med = details.medication
        // Slot times are captured before launching, so alarm changes use the times shown on
        // screen.
        val slotTimes = details.times.map { it.time }
        viewModelScope.launch {
            val newActive = !med.active
            repo.setActive(med.id, newActive)
            if (newActive) {
                // copy(active = true) hands the scheduler the new state, not the stale snapshot.
                scheduler.scheduleMedication(med.copy(active = true), slotTimes)
            } else {
                scheduler.cancelMedication(med.id, slotTimes)
                // Called only when archiving, after alarms are cancelled.
                onArchivedAway()
            }
        }
    }

    fun delete(onDeleted: () -> Unit) {
        val details = state.value.details ?: return
        val slotTimes = details.times.map { it.time }
        viewModelScope.launch {
            // Alarms are cancelled before the row is deleted, using times captured above.
            scheduler.cancelMedication(details.medication.id, slotTimes)
            repo.deleteMedication(details.medication)
            onDeleted()
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val handle = extras.createSavedStateHandle()
                val container = extras.appContainer()
                // A missing "medId" argument falls back to -1L.
                return DetailViewModel(
                    container.repository,
                    container.alarmScheduler,
                    medId = handle.get<Long>("medId") ?: -1L,
                ) as T
            }
        }
    }
}
