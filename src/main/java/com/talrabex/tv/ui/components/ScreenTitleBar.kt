/*
 * Lays out a one-row TV title bar: a white back arrow calling onBack, the title in white
 * headlineLarge type, then optional actions. Children are centered vertically from the start; the
 * auto-mirrored arrow flips in right-to-left layouts.
 */
package com.talrabex.tv.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun ScreenTitleBar(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    actions: (@Composable RowScope.() -> Unit)? = null,
) {
    // In the icon's modifier chain, clip comes before clickable so the press indication is cut to
    // the rounded shape, and padding comes after so the whole 44dp box stays the touch target
    // while the glyph draws in the inner 28dp.
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Clicking the arrow, or OK on it with the D-pad, calls onBack.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(16.dp))
                .clickable { onBack() }
                .padding(8.dp),
            tint = Color.White,
        )
        Spacer(Modifier.width(8.dp))
        TvText(
            title,
            color = Color.White,
            style = TvMaterialTheme.typography.headlineLarge,
        )
        if (actions != null) {
            // Weight 1 takes all leftover width, pushing the actions to the trailing end.
            Spacer(Modifier.weight(1f))
            actions()
        }
    }
}
