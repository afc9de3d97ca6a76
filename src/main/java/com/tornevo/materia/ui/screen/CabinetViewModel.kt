/*
 * Turns the repository's stream of all medications into cabinet cards, recomputing interaction
 * warnings across the whole list on every emission. The result is shared as a StateFlow that
 * starts as an empty list and keeps collecting upstream for five seconds after the last subscriber
 * leaves.
 */
package com.tornevo.materia.ui.screen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import com.tornevo.materia.data.InteractionEngine
import com.tornevo.materia.data.MedicationRepository
import com.tornevo.materia.ui.appContainer

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Backs the cabinet list, flagging each medication that [InteractionEngine]
 * reports warnings for.
 */
class CabinetViewModel(repo: MedicationRepository) : ViewModel() {

    val items: StateFlow<List<CabinetItem>> =
        repo.observeAll()
            .map { all ->
                val warningsByDrug = InteractionEngine.warningsFor(all)
                // A medication with no entry in the warning map counts the same as one with an
                // empty warning list.
                all.map { details ->
                    CabinetItem(
                        details = details,
                        hasWarning = warningsByDrug[details.medication.id].orEmpty().isNotEmpty(),
                    )
                }
            }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    companion object {
        // Builds the view model from the repository in the application container reached through
        // the creation extras.
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                CabinetViewModel(extras.appContainer().repository) as T
        }
    }
}
