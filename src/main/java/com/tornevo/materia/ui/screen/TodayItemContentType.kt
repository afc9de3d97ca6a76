/*
 * Adapts a per-slot content-type function into an index lookup over a fixed slot list.
 */
package com.tornevo.materia.ui.screen

class TodayItemContentType(
    private val contentType: (DoseSlot) -> Any?,
    private val items: List<DoseSlot>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
