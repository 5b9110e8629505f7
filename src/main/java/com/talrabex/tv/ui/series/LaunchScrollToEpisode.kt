/*
 * Wraps a scroll request as a no-argument action. Each call launches a new coroutine in scope that
 * runs scrollToEpisode with the captured grid, index and episode.
 */
package com.talrabex.tv.ui.series

import androidx.compose.foundation.lazy.grid.LazyGridState
import com.talrabex.data.model.EpisodeEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchScrollToEpisode(
  private val scope: CoroutineScope,
  private val gridState: LazyGridState,
  private val idx: Int,
  private val ep: EpisodeEntity
) : () -> Unit {
  override operator fun invoke() {
    scope.launch { scrollToEpisode(gridState, idx, ep) }
  }
}
