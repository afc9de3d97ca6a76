/*
 * Builds a lazy-list item lambda that shows the slot at each index as a DoseRow.
 */
package com.tornevo.materia.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The index must lie within items; opening a row stores its slot in actionSlot.
 */
internal fun todayItemContent(
    items: List<DoseSlot>,
    vm: TodayViewModel,
    actionSlot: MutableState<DoseSlot?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val slot = items[index]
    DoseRow(
        slot = slot,
        onToggle = { vm.toggleTaken(slot) },
        onOpen = { actionSlot.value = slot },
    )
}
