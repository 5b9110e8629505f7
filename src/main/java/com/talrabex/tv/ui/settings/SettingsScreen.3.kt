package com.talrabex.tv.ui.settings

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors
import com.talrabex.tv.ui.theme.LocalUiSizing

@Composable
private fun CategoryChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val ui = LocalUiSizing.current
    // Padding follows the sizing scale. At scale 1.5 this gives 24dp horizontal and 18dp vertical.
    val horizontalPadding = (16 * ui.scale).dp
    val verticalPadding = (12 * ui.scale).dp
    // Local focus flag from onFocusChanged. It drives both the scale and the border colours.
    var focused by remember { mutableStateOf(false) }
    // The selected fill is violet at 35% alpha, and the colour animates on every change of
    // selection.
    val bg by animateColorAsState(
        targetValue = if (selected) LunaColors.violetIndigo.copy(alpha = 0.35f) else LunaColors.midnightPlum,
        label = "catBg"
    )
    // Focus or selection enlarges the chip by 6%. scale() only changes drawing, not layout, so an
    // enlarged chip can draw over its neighbours.
    val scale by animateFloatAsState(targetValue = if (focused || selected) 1.06f else 1f, label = "catScale")
    val shape = RoundedCornerShape(14.dp)

    // Modifier order matters: scale() wraps the border, so the border grows with the chip.
    // onFocusChanged sits before focusable(), so it reports that focus target's state.
    TvCard(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .scale(scale)
            .onFocusChanged { focused = it.isFocused }
            .border(
                width = 1.5.dp,
                brush = androidx.compose.ui.graphics.Brush.linearGradient(
                    listOf(
                        if (focused || selected) LunaColors.softSky else LunaColors.overlay20,
                        if (focused || selected) LunaColors.violetIndigo else LunaColors.overlay20,
                    )
                ),
                shape = shape
            )
            .focusable(),
        shape = shape,
        colors = TvCardDefaults.cardColors(containerColor = bg)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // A single line with an ellipsis keeps long labels from growing the chip's height.
            TvText(
                text = text,
                color = Color.White,
                style = TvMaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * The header padding is fixed and does not follow the sizing scale.
 */
@Composable
private fun PanelHeader(title: String, subtitle: String) {
    Column(
        modifier = Modifier.padding(horizontal = 22.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TvText(
            text = title,
            color = Color.White,
            style = TvMaterialTheme.typography.headlineMedium
        )
        Spacer(modifier = Modifier.height(6.dp))
        TvText(
            text = subtitle,
            color = Color.White.copy(alpha = 0.7f),
            style = TvMaterialTheme.typography.bodyMedium
        )
    }
}
