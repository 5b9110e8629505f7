package com.talrabex.tv.ui.series

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

/** The season chips of the episode grid; the first chip takes [firstSeasonChipFR]. */
@Composable
internal fun SeasonsRow(
    seasons: List<String>,
    selectedSeason: String,
    onSeasonSelected: (String) -> Unit,
    firstSeasonChipFR: FocusRequester,
) {
    // There is one requester per season, rebuilt when the list changes. The one at index 0 is
    // never used, because the first chip takes firstSeasonChipFR.
    val requesters = remember(seasons) { seasons.map { FocusRequester() } }
    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Season names are the keys, so each must be unique within the list.
        itemsIndexed(seasons, key = { _, season -> season }) { index, season ->
            SeasonTab(
                season = season,
                isSelected = season == selectedSeason,
                onClick = { onSeasonSelected(season) },
                focusRequester = if (index == 0) firstSeasonChipFR else requesters[index],
                index = index,
                onFocus = {},
            )
        }
    }
}
