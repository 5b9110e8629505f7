/*
 * Gives buttons colors and a shape from the Material 3 button defaults, behind a local object
 * whose methods take focus-related parameters. buttonColors and colors both pass the container,
 * content and disabled colors to the Material 3 buttonColors. shape and border return the value
 * they are given, scale returns Unit, and getShape returns the Material 3 default button shape.
 */
package com.talrabex.tv.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

object ButtonDefaults {
    /**
     * Defaults build on each other: the content color pairs with the container through
     * contentColorFor in the current theme, and each disabled color is its enabled color at alpha
     * 0.38.
     */
    @Composable
    fun buttonColors(
        containerColor: Color = MaterialTheme.colorScheme.primary,
        contentColor: Color = contentColorFor(containerColor),
        disabledContainerColor: Color = containerColor.copy(alpha = 0.38f),
        disabledContentColor: Color = contentColor.copy(alpha = 0.38f)
    ): ButtonColors = androidx.compose.material3.ButtonDefaults.buttonColors(
        containerColor = containerColor,
        contentColor = contentColor,
        disabledContainerColor = disabledContainerColor,
        disabledContentColor = disabledContentColor
    )

    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.primary,
        contentColor: Color = contentColorFor(containerColor),
        focusedContainerColor: Color,
        focusedContentColor: Color,
        disabledContainerColor: Color = containerColor.copy(alpha = 0.38f),
        disabledContentColor: Color = contentColor.copy(alpha = 0.38f)
    ): ButtonColors = androidx.compose.material3.ButtonDefaults.buttonColors(
        containerColor = containerColor,
        contentColor = contentColor,
        disabledContainerColor = disabledContainerColor,
        disabledContentColor = disabledContentColor
    )

    @Composable
    fun shape(shape: Shape): Shape = shape

    @Composable
    fun border(focusedBorder: Any?, border: BorderStroke? = null): BorderStroke? = border

    @Composable
    fun scale(focusedScale: Float = 1f, scale: Float = 1f) = Unit

    @Composable
    fun getShape(): Shape = androidx.compose.material3.ButtonDefaults.shape
}
