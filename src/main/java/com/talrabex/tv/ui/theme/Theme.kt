/*
 * Wraps content in MaterialTheme with three parts. The purple colour scheme is chosen by dark
 * mode. Every shape size has square corners. The typography is scaled by the font scale from the
 * UI sizing provider.
 */
package com.talrabex.tv.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

/**
 * Every size gets a 0.dp radius, so components that take their shape from the theme draw square
 * corners.
 */
private val AppShapes = Shapes(
    extraSmall = RoundedCornerShape(0.dp),
    small = RoundedCornerShape(0.dp),
    medium = RoundedCornerShape(0.dp),
    large = RoundedCornerShape(0.dp),
    extraLarge = RoundedCornerShape(0.dp)
)

@Composable
fun Luna4KTheme(
    isInDarkTheme: Boolean =isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme = if (isInDarkTheme) {
        darkColorScheme(
            primary = Purple80,
            secondary = PurpleGrey80,
            tertiary = Pink80
        )
    } else {
        lightColorScheme(
            primary = Purple40,
            secondary = PurpleGrey40,
            tertiary = Pink40
        )
    }

    ProvideUiSizing {
        val sizing = LocalUiSizing.current
        // Keyed on fontScale, so the scaled typography is rebuilt when the scale changes rather
        // than on each recomposition.
        val typography = remember(sizing.fontScale) {
            createScaledTypography(BaseTypography, sizing.fontScale)
        }
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = AppShapes,
            typography = typography,
            content = content
        )
    }
}
