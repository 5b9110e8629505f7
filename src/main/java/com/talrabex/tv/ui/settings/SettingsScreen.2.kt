package com.talrabex.tv.ui.settings

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.CosmicBackdrop

@Composable
private fun BackButtonBar(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // Focus is tracked locally only to toggle the ring; it resets to unfocused whenever the bar
    // leaves composition.
    var isFocused by remember { mutableStateOf(false) }
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Order matters: the border is drawn before the clip so the focus ring isn't cut off,
        // onFocusChanged sits before focusable so it sees that node's focus, and padding comes
        // last so the 44dp hit area holds a 28dp glyph (44 − 2×8).
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier =
                Modifier
                    .size(44.dp)
                    .border(
                        width = if (isFocused) 2.dp else 0.dp,
                        color = if (isFocused) Color.White else Color.Transparent,
                        shape = RoundedCornerShape(16.dp),
                    ).clip(RoundedCornerShape(16.dp))
                    .clickable { onBack() }
                    .onFocusChanged { isFocused = it.isFocused }
                    .focusable()
                    .padding(8.dp),
            tint = Color.White,
        )
        Spacer(modifier = Modifier.width(8.dp))
        TvText(
            text = "Settings",
            color = Color.White,
            style = TvMaterialTheme.typography.headlineLarge,
        )
    }
}

/**
 * Vertical rail of categories; selectedId marks the current one and onSelect reports the chosen
 * category.
 */
@Composable
internal fun SettingsCategoryRail(
    categories: List<SettingCategory>,
    selectedId: String,
    onSelect: (com.talrabex.tv.ui.settings.SettingCategory) -> Unit,
    firstItemFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    // Clipping here rounds both the backdrop and the scrolling list to the 28dp corners.
    Box(
        modifier = modifier.clip(RoundedCornerShape(28.dp)),
        contentAlignment = Alignment.TopStart,
    ) {
        CosmicBackdrop {
            LazyColumn(
                contentPadding = PaddingValues(18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The element is ignored; each item gets the whole list plus its index, and every
                // item receives the same focus requester.
                itemsIndexed(categories) { index, _ ->
                    SettingsCategoryRailItem(
                        categories = categories,
                        index = index,
                        selectedId = selectedId,
                        onSelect = onSelect,
                        firstItemFocusRequester = firstItemFocusRequester,
                    )
                }
            }
        }
    }
}
