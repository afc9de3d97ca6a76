/*
 * Defines the fixed ARGB palette constants that Theme.kt assembles into the Paper, Clinical and
 * Dark color schemes. Clinical has no primary of its own and borrows Aubergine and AubergineDeep
 * from the Paper group.
 */
package com.tornevo.materia.ui.theme

import androidx.compose.ui.graphics.Color

// Paper — default, warm pages with aubergine accents
val Paper = Color(0xFFF4EBD9)
/**
 * Serves as surfaceVariant and as every surfaceContainer above the low ones in the Paper scheme.
 */
val PaperRaised = Color(0xFFFBF4E6)
val PaperEdge = Color(0xFFE4D7BC)
val Ink = Color(0xFF2A2118)
val InkSoft = Color(0xFF5C5041)
val Aubergine = Color(0xFF5B3A57)       // brand primary
val AubergineDeep = Color(0xFF432940)
val Verdigris = Color(0xFF4A6C5D)
val Oxblood = Color(0xFF8A3324)         // errors
val Gilt = Color(0xFF9A7B3F)
/**
 * Same value as Paper, so text on the primary shows in page color; it also serves as onSecondary
 * and onTertiary.
 */
val OnAubergine = Color(0xFFF4EBD9)
val OnOxblood = Color(0xFFF7EDE6)

// Clinical — cool, high-contrast
val ClinicalSurface = Color(0xFFFFFFFF)
val ClinicalRaised = Color(0xFFF3F5F7)
val ClinicalHighest = Color(0xFFECEFF2)
val ClinicalEdge = Color(0xFFDCE1E6)
val ClinicalInk = Color(0xFF1C2A33)
val ClinicalInkSoft = Color(0xFF5A6672)
val ClinicalGreen = Color(0xFF3F7A63)
val ClinicalRed = Color(0xFFC62828)
val ClinicalGold = Color(0xFF8A7B54)

// Dark — warm charcoal
val DarkSurface = Color(0xFF1A1611)
val DarkLowest = Color(0xFF120F0B)
val DarkRaised = Color(0xFF241F18)
val DarkRaisedHigh = Color(0xFF2C261E)
val DarkHighest = Color(0xFF332C22)
val DarkEdge = Color(0xFF3A3228)
val DarkInk = Color(0xFFEDE4D3)
val DarkInkSoft = Color(0xFFA99C86)
val DarkAubergine = Color(0xFFC6A0C0)   // paired with dark onPrimary in scheme
val OnDarkAubergine = Color(0xFF3A2036)
val DarkVerdigris = Color(0xFF8FB8A3)
val DarkOxblood = Color(0xFFE0857A)
val DarkGilt = Color(0xFFC7A868)
