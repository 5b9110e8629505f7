/*
 * Defines the base Material typography and derives a uniformly scaled copy of it.
 * createScaledTypography passes each of the fifteen Material text styles through TextStyle.scaled,
 * which multiplies font size, letter spacing and line height by the factor. TextUnit.scaled leaves
 * units that are not sp unchanged. A scale of exactly 1 returns the base object itself.
 */
package com.talrabex.tv.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

// Body text style; the other Material styles keep their defaults.
private val bodyLargeStyle =
    TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default,
        letterSpacing = 0.5.sp,
        lineHeight = 24.sp,
    )

val BaseTypography =
    Typography(
        bodyLarge = bodyLargeStyle,
    )

val Typography = BaseTypography

/**
 * Example: 0.5.sp at scale 1.2 becomes 0.6.sp. Unspecified and em values pass through unchanged,
 * and em spacing already follows the scaled font size.
 */
private fun TextUnit.scaled(scale: Float): TextUnit = if (isSp) (value * scale).sp else this

/**
 * Only these three metrics change. Weight, family and all other attributes are copied as they are.
 */
private fun TextStyle.scaled(scale: Float): TextStyle =
    copy(
        fontSize = fontSize.scaled(scale),
        letterSpacing = letterSpacing.scaled(scale),
        lineHeight = lineHeight.scaled(scale),
    )

/**
 * Example: bodyLarge at scale 1.25 goes from 16sp size, 24sp line height and 0.5sp spacing to
 * 20sp, 30sp and 0.625sp.
 */
fun createScaledTypography(
    baseTypography: Typography,
    scale: Float,
): Typography {
    // Returning the same instance avoids building a new Typography when nothing would change.
    if (scale == 1f) return baseTypography
    return Typography(
        displayLarge = baseTypography.displayLarge.scaled(scale),
        displayMedium = baseTypography.displayMedium.scaled(scale),
        displaySmall = baseTypography.displaySmall.scaled(scale),
        headlineLarge = baseTypography.headlineLarge.scaled(scale),
        headlineMedium = baseTypography.headlineMedium.scaled(scale),
        headlineSmall = baseTypography.headlineSmall.scaled(scale),
        titleLarge = baseTypography.titleLarge.scaled(scale),
        titleMedium = baseTypography.titleMedium.scaled(scale),
        titleSmall = baseTypography.titleSmall.scaled(scale),
        bodyLarge = baseTypography.bodyLarge.scaled(scale),
        bodyMedium = baseTypography.bodyMedium.scaled(scale),
        bodySmall = baseTypography.bodySmall.scaled(scale),
        labelLarge = baseTypography.labelLarge.scaled(scale),
        labelMedium = baseTypography.labelMedium.scaled(scale),
        labelSmall = baseTypography.labelSmall.scaled(scale),
    )
}
