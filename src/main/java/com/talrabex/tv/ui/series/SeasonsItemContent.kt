package com.talrabex.tv.ui.series

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import com.talrabex.data.model.EpisodeEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Grid item that shows the season chips under an 18dp gap and scrolls the grid down to the
 * episodes when a season is picked.
 */
internal class SeasonsItemContent(
    private val seasons: List<String>,
    private val selectedSeason: MutableState<String>,
    private val seasonEpisodes: List<EpisodeEntity>,
    private val scope: CoroutineScope,
    private val gridState: LazyGridState,
    private val firstSeasonChipFR: FocusRequester
) : Function3<LazyGridItemScope, Composer, Int, Unit> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(
      itemScope: LazyGridItemScope,
      composer: Composer,
      changed: Int
  ) {
    sourceInformation(composer, "C204@8400L30,208@8576L519,205@8447L719:SeriesDetailsScreen.kt#35rsq2")
    // Skips recomposition only when the changed bits say nothing changed and the composer allows
    // skipping.
    if ((changed and 0x11) != 16 || !composer.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(-1270348340, changed, -1,
            "com.talrabex.tv.ui.series.SeriesDetailsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SeriesDetailsScreen.kt:204)")
      }
      Spacer(Modifier.height(18.dp), composer, 6)
      val selected = selectedSeason.value
      composer.startReplaceGroup(-698204298)
      sourceInformation(composer, "CC(remember):SeriesDetailsScreen.kt#9igjgp")
      // The remembered selection lambda is rebuilt whenever the season state, episode list, scope
      // or grid state differs, so it never captures stale values.
      val invalid = composer.changed(selectedSeason) or composer.changedInstance(seasonEpisodes) or
          composer.changedInstance(scope) or composer.changed(gridState)
      var onSelected = composer.rememberedValue()
      if (invalid || onSelected === Composer.Empty) {
        onSelected = { season: String ->
          selectedSeason.value = season
          if (seasonEpisodes.isNotEmpty()) {
            // Grid item 3 is where the episode cells start; no scroll is launched when the chosen
            // season has no episodes.
            scope.launch { gridState.animateScrollToItem(3) }
          }
        }
        composer.updateRememberedValue(onSelected)
      }
      composer.endReplaceGroup()
      // The remembered slot holds only this lambda type, so the cast holds.
      SeasonsRow(seasons, selected, onSelected as (String) -> Unit, firstSeasonChipFR, composer, 3072)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
