/*
 * Builds the app's Material 3 typography by copying each of the fifteen default text styles and
 * replacing only the font family with one loaded from three bundled font resources, so Material's
 * sizes, line heights and weights stay as they are.
 */
package com.tornevo.materia.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.tornevo.materia.R

private val Inter = FontFamily(
  Font(R.font.inter_regular, FontWeight.Normal),
  Font(R.font.inter_medium, FontWeight.Medium),
  Font(R.font.inter_semibold, FontWeight.SemiBold),
)

/**
 * copy keeps every other attribute of the receiver, so each style differs from its base only in
 * font family.
 */
private fun TextStyle.inter() = copy(fontFamily = Inter)

private val Base = Typography()

/** Material's type scale, set in the app's font. */
val MateriaTypography = Typography(
  displayLarge = Base.displayLarge.inter(),
  displayMedium = Base.displayMedium.inter(),
  displaySmall = Base.displaySmall.inter(),
  headlineLarge = Base.headlineLarge.inter(),
  headlineMedium = Base.headlineMedium.inter(),
  headlineSmall = Base.headlineSmall.inter(),
  titleLarge = Base.titleLarge.inter(),
  titleMedium = Base.titleMedium.inter(),
  titleSmall = Base.titleSmall.inter(),
  bodyLarge = Base.bodyLarge.inter(),
  bodyMedium = Base.bodyMedium.inter(),
  bodySmall = Base.bodySmall.inter(),
  labelLarge = Base.labelLarge.inter(),
  labelMedium = Base.labelMedium.inter(),
  labelSmall = Base.labelSmall.inter(),
)
