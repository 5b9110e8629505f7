package com.talrabex.tv.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.CardColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

/**
 * A clickable card; the D-pad focuses it, and [focusedBorder], when given, replaces [border] while
 * it has focus.
 */
@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: Shape = CardDefaults.getShape(),
    colors: CardColors = CardDefaults.cardColors(),
    border: BorderStroke? = null,
    focusedBorder: BorderStroke? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Remembered so focus state survives recomposition; passing it to the Material card makes its
    // focus events drive focused.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // With no focusedBorder, border is used whether or not the card has focus.
    androidx.compose.material3.Card(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        colors = colors,
        border = if (focused && focusedBorder != null) focusedBorder else border,
        interactionSource = interactionSource,
        content = content,
    )
}

/** The TV screens' name for [Card]. */
@Composable
fun TvCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: Shape = TvCardDefaults.shape,
    colors: CardColors = TvCardDefaults.colors(),
    border: BorderStroke? = null,
    focusedBorder: BorderStroke? = null,
    content: @Composable ColumnScope.() -> Unit,
) = Card(onClick, modifier, shape, colors, border, focusedBorder, content)
