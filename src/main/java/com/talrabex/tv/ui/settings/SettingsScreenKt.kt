package com.talrabex.tv.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors

// The OptionRow composable draws one selectable settings row with a focus-driven border,
// a leading slot, a title and subtitle, and a check mark when selected.
@Composable
private fun OptionRow(
    item: OptionItem,
    isSelected: Boolean = false,
    widthFraction: Float = 0.8f
) {
    // Local to each row and set only by onFocusChanged on the card. It switches the border between
    // 2dp white (focused) and 1dp overlay (unfocused).
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(24.dp)
    val borderWidth = if (focused.value) 2.dp else 1.dp
    val borderColor = if (focused.value) Color.White else LunaColors.overlay20

    // The card's own border and container are transparent, so it only supplies click and focus
    // handling; the visible frame and fill come from the inner Box.
    TvCard(
        onClick = item.onClick,
        modifier = Modifier
            .fillMaxWidth(widthFraction)
            .wrapContentWidth(Alignment.CenterHorizontally)
            .onFocusChanged { focused.value = it.isFocused },
        shape = shape,
        colors = TvCardDefaults.cardColors(containerColor = Color.Transparent),
        border = androidx.compose.foundation.BorderStroke(0.dp, Color.Transparent),
    ) {
        // Border comes before clip, so the stroke is not clipped. Padding comes last, so the
        // background also fills the 20dp/16dp inset.
        Box(
            modifier = Modifier
                .border(borderWidth, borderColor, shape)
                .clip(shape)
                .background(LunaColors.midnightPlum.copy(alpha = 0.85f))
                .padding(horizontal = 20.dp, vertical = 16.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A fixed 48dp slot keeps titles aligned across rows whatever the leading
                // content's size.
                Box(
                    modifier = Modifier.size(48.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    item.leading()
                }

                Spacer(modifier = Modifier.width(16.dp))

                // weight(1f) takes whatever width is left, so long titles are cut off with an
                // ellipsis instead of pushing the check mark out of the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    TvText(
                        text = item.title,
                        color = Color.White,
                        style = TvMaterialTheme.typography.titleMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // A blank subtitle also drops its 4dp spacer, so title-only rows have no
                    // trailing gap.
                    if (item.subtitle.isNotBlank()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        TvText(
                            text = item.subtitle,
                            color = Color.White.copy(alpha = 0.7f),
                            style = TvMaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }

                // Unselected rows give the 44dp (12 + 32) to the text column.
                if (isSelected) {
                    Spacer(modifier = Modifier.width(12.dp))
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .background(LunaColors.seatOrange, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        TvText(
                            text = "\u2713",
                            color = Color.White,
                            style = TvMaterialTheme.typography.titleMedium,
                        )
                    }
                }
            }
        }
    }
}
