/*
 * Lists the selectable themes; MateriaTheme resolves SYSTEM to DARK or PAPER.
 */
package com.tornevo.materia.ui.theme

enum class AppTheme { PAPER, CLINICAL, DARK, SYSTEM }
