package com.talrabex.tv.ui.series

import androidx.compose.foundation.lazy.grid.LazyGridState
import com.talrabex.data.model.EpisodeEntity

internal suspend fun scrollToEpisode(
    gridState: LazyGridState, idx: Int,
    ep: EpisodeEntity
) {
    // Matches on the episode id, so the cell keys must be episode ids for this check to work.
    val found = gridState.layoutInfo.visibleItemsInfo.any { it.key == ep.id }
    // A scroll is started only when the cell is off screen, so focus moves inside the visible area
    // do not scroll.
    if (!found) {
        // episode cells sit three grid items after their episode index
        val target = idx + 3
        gridState.animateScrollToItem(target)
    }
}
