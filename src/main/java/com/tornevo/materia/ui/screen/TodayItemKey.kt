/*
 * Adapts a per-slot key function into an index lookup over items; the index must be in range.
 */
package com.tornevo.materia.ui.screen

class TodayItemKey(
    private val key: (DoseSlot) -> Any,
    private val items: List<DoseSlot>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
