package com.talrabex.tv.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * Card defaults for TV components.
 */
object TvCardDefaults {
    /**
     * Creates a [CardColors] that represents the default card colors to be used in a
     * [Card]/[Surface].
     *
     * @param containerColor the color used for the card's container
     * @param contentColor the color used for the content corresponding to the [containerColor]
     * @param disabledContainerColor the color used for the card's container, when the [Card] is not
     * enabled
     * @param disabledContentColor the color used for the content corresponding to the
     * [disabledContainerColor]
     */
    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = contentColorFor(containerColor),
        disabledContainerColor: Color = containerColor.copy(alpha = 0.38f),
        disabledContentColor: Color = contentColor.copy(alpha = 0.38f),
    ): CardColors =
        CardDefaults.cardColors(
            containerColor = containerColor,
            contentColor = contentColor,
            disabledContainerColor = disabledContainerColor,
            disabledContentColor = disabledContentColor,
        )

    /**
     * Creates a [CardColors] that represents the default card colors to be used in a
     * [Card]/[Surface].
     *
     * @param containerColor the color used for the card's container
     * @param contentColor the color used for the content corresponding to the [containerColor]
     * @param focusedContainerColor accepted but not applied
     * @param focusedContentColor accepted but not applied
     * @param disabledContainerColor the color used for the card's container, when the [Card] is not
     * enabled
     * @param disabledContentColor the color used for the content corresponding to the
     * [disabledContainerColor]
     */
    @Composable
    fun cardColors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = contentColorFor(containerColor),
        focusedContainerColor: Color = containerColor,
        focusedContentColor: Color = contentColor,
        disabledContainerColor: Color = containerColor.copy(alpha = 0.38f),
        disabledContentColor: Color = contentColor.copy(alpha = 0.38f),
    ): CardColors =
        colors(
            containerColor = containerColor,
            contentColor = contentColor,
            disabledContainerColor = disabledContainerColor,
            disabledContentColor = disabledContentColor,
        )

    val shape: Shape
        @Composable get() = CardDefaults.shape

    /**
     * [shape] returns the provided [shape] unchanged.
     */
    @Composable
    fun shape(shape: Shape) = shape

    /**
     * [border] returns the provided [border]; [focusedBorder] is ignored.
     */
    @Composable
    fun border(focusedBorder: BorderStroke?, border: BorderStroke? = null): BorderStroke? = border

    /**
     * [glow] accepts [focusedGlow] and [glow] without applying them.
     */
    @Composable
    fun glow(
        focusedGlow: Any? = null,
        glow: Any? = null,
    ) = Unit

    /**
     * [scale] accepts [focusedScale] and [scale] without applying them.
     */
    @Composable
    fun scale(focusedScale: Float = 1f, scale: Float = 1f) = Unit
}
