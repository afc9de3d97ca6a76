/*
 * Function object that returns null for any item, whatever its value.
 */
package com.tornevo.materia.ui.screen

object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
