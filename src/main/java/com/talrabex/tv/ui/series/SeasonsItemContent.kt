/*
 * Draws the season selector row of a series grid below an 18 dp spacer. Choosing a season writes
 * it to the shared selectedSeason state. If episodes are present, the grid then animates to item
 * 3.
 */
package com.talrabex.tv.ui.series

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.talrabex.data.model.EpisodeEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SeasonsItemContent(
    private val seasons: List<String>,
    private val selectedSeason: MutableState<String>,
    private val seasonEpisodes: List<EpisodeEntity>,
    private val scope: CoroutineScope,
    private val gridState: LazyGridState,
    private val firstSeasonChipFR: FocusRequester
) {
  @Composable
  operator fun invoke(itemScope: LazyGridItemScope) {
      Spacer(Modifier.height(18.dp))
      // Reading value here subscribes this composable to the state, so it recomposes after a
      // season is chosen.
      val selected = selectedSeason.value
      // Remembered so the row gets a stable lambda. It is rebuilt only when one of the four keys
      // changes, so seasonEpisodes is the list captured at that point.
      val onSelected = remember(selectedSeason, seasonEpisodes, scope, gridState) {
        { season: String ->
          selectedSeason.value = season
          if (seasonEpisodes.isNotEmpty()) {
            // Episode index 0 plus the +3 offset used by scrollToEpisode gives item 3, so this
            // scrolls to the first episode cell.
            scope.launch { gridState.animateScrollToItem(3) }
          }
        }
      }
      SeasonsRow(seasons, selected, onSelected, firstSeasonChipFR)
  }
}
