/*
 * Maps an AppTheme choice to one of three Material 3 color schemes and wraps content in
 * MaterialTheme with the shared shapes and typography. SYSTEM is first resolved to DARK or PAPER
 * from the device dark-mode setting, so CLINICAL is reached only by explicit choice. The resolved
 * darkness also drives the system bar icon appearance through a SideEffect. The three private
 * schemes draw on the Color.kt palette, with a few inline colors in the dark scheme.
 */
package com.tornevo.materia.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

// ---------------------------------------------------------------------------
// Paper — default, warm pages with aubergine accents
// ---------------------------------------------------------------------------
private val PaperScheme = lightColorScheme(
  primary = Aubergine,
  onPrimary = OnAubergine,
  primaryContainer = AubergineDeep,
  onPrimaryContainer = OnAubergine,
  secondary = Verdigris,
  onSecondary = OnAubergine,
  tertiary = Gilt,
  onTertiary = OnAubergine,
  background = Paper,
  onBackground = Ink,
  surface = Paper,
  onSurface = Ink,
  surfaceVariant = PaperRaised,
  onSurfaceVariant = InkSoft,
  surfaceContainer = PaperRaised,
  surfaceContainerHigh = PaperRaised,
  surfaceContainerHighest = PaperRaised,
  surfaceContainerLow = Paper,
  surfaceContainerLowest = Paper,
  outline = PaperEdge,
  outlineVariant = PaperEdge,
  error = Oxblood,
  onError = OnOxblood,
  errorContainer = Oxblood,
  onErrorContainer = OnOxblood,
)

// ---------------------------------------------------------------------------
// Clinical — cool, high-contrast
// ---------------------------------------------------------------------------
private val ClinicalScheme = lightColorScheme(
  primary = Aubergine,
  onPrimary = Color.White,
  primaryContainer = AubergineDeep,
  onPrimaryContainer = Color.White,
  secondary = ClinicalGreen,
  onSecondary = Color.White,
  tertiary = ClinicalGold,
  onTertiary = Color.White,
  background = ClinicalSurface,
  onBackground = ClinicalInk,
  surface = ClinicalSurface,
  onSurface = ClinicalInk,
  surfaceVariant = ClinicalRaised,
  onSurfaceVariant = ClinicalInkSoft,
  surfaceContainer = ClinicalRaised,
  surfaceContainerHigh = ClinicalRaised,
  surfaceContainerHighest = ClinicalHighest,
  surfaceContainerLow = ClinicalSurface,
  surfaceContainerLowest = ClinicalSurface,
  outline = ClinicalEdge,
  outlineVariant = ClinicalEdge,
  error = ClinicalRed,
  onError = Color.White,
  errorContainer = ClinicalRed,
  onErrorContainer = Color.White,
)

// ---------------------------------------------------------------------------
// Dark — warm charcoal
// ---------------------------------------------------------------------------
private val DarkScheme = darkColorScheme(
  primary = DarkAubergine,
  onPrimary = OnDarkAubergine,
  primaryContainer = Color(0xFF4A2E46),
  onPrimaryContainer = DarkInk,
  secondary = DarkVerdigris,
  onSecondary = Color(0xFF16241D),
  tertiary = DarkGilt,
  onTertiary = Color(0xFF2A2113),
  background = DarkSurface,
  onBackground = DarkInk,
  surface = DarkSurface,
  onSurface = DarkInk,
  surfaceVariant = DarkRaised,
  onSurfaceVariant = DarkInkSoft,
  surfaceContainer = DarkRaised,
  surfaceContainerHigh = DarkRaisedHigh,
  surfaceContainerHighest = DarkHighest,
  surfaceContainerLow = DarkSurface,
  surfaceContainerLowest = DarkLowest,
  outline = DarkEdge,
  outlineVariant = DarkEdge,
  error = DarkOxblood,
  onError = Color(0xFF3A1712),
  errorContainer = DarkOxblood,
  onErrorContainer = Color(0xFF2A0E0A),
)

/**
 * Defaults to PAPER when no theme is passed; content is composed inside the resulting
 * MaterialTheme.
 */
@Composable
fun MateriaTheme(
  theme: AppTheme = AppTheme.PAPER,
  content: @Composable () -> Unit,
) {
  // SYSTEM is collapsed to a concrete theme first, e.g. SYSTEM on a device in dark mode becomes
  // DARK, in light mode PAPER; it never becomes CLINICAL.
  val resolved = if (theme == AppTheme.SYSTEM) {
    if (isSystemInDarkTheme()) AppTheme.DARK else AppTheme.PAPER
  } else theme
  // Only DARK counts as dark, so PAPER and CLINICAL both request dark bar icons below.
  val isDark = resolved == AppTheme.DARK
  // The else branch takes PAPER; SYSTEM never reaches it because it was resolved above.
  val scheme = when (resolved) {
    AppTheme.CLINICAL -> ClinicalScheme
    AppTheme.DARK -> DarkScheme
    else -> PaperScheme
  }

  val view = LocalView.current
  // Preview rendering sets isInEditMode, and there the context need not be an Activity, so the
  // window work is skipped. Elsewhere the cast below assumes an Activity context and throws
  // otherwise.
  if (!view.isInEditMode) {
    // SideEffect runs after every successful composition, so a theme switch re-applies the bar
    // appearance.
    SideEffect {
      val window = (view.context as Activity).window
      val controller = WindowCompat.getInsetsController(window, view)
      // True asks for dark icons suited to light bars; e.g. DARK sets false here, giving light
      // icons.
      controller.isAppearanceLightStatusBars = !isDark
      controller.isAppearanceLightNavigationBars = !isDark
    }
  }

  // Shapes and typography are the same for every theme; only the color scheme varies.
  MaterialTheme(
    colorScheme = scheme,
    shapes = MateriaShapes,
    typography = MateriaTypography,
    content = content,
  )
}
