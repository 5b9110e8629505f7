/*
 * Gives cards colors and a shape from the Material 3 card defaults. cardColors uses the theme
 * surface color as the default container and picks a matching content color. Both disabled colors
 * are the enabled colors at 38% alpha. getShape returns the Material 3 default card shape.
 */
package com.talrabex.tv.ui.components

import androidx.compose.material3.CardColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

object CardDefaults {
    @Composable
    fun cardColors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = contentColorFor(containerColor),
        disabledContainerColor: Color = containerColor.copy(alpha = 0.38f),
        disabledContentColor: Color = contentColor.copy(alpha = 0.38f)
    ): CardColors = androidx.compose.material3.CardDefaults.cardColors(
        containerColor = containerColor,
        contentColor = contentColor,
        disabledContainerColor = disabledContainerColor,
        disabledContentColor = disabledContentColor
    )

    @Composable
    fun getShape(): Shape = androidx.compose.material3.CardDefaults.shape
}
