/*
 * Renders one episode cell of a lazy grid by its index. It builds remembered click and scroll
 * actions and attaches the shared focus requester only to the first episode.
 */
package com.talrabex.tv.ui.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.talrabex.data.model.EpisodeEntity
import kotlinx.coroutines.CoroutineScope

internal class EpisodeItemsContent(
  private val items: List<EpisodeEntity>,
  private val onPlay: (EpisodeEntity) -> Unit,
  private val firstEpisodeFR: FocusRequester,
  private val scope: CoroutineScope,
  private val gridState: LazyGridState
) {
  @Composable
  operator fun invoke(itemScope: LazyGridItemScope, index: Int) {
      // Throws IndexOutOfBoundsException when the index is outside items.
      val ep = items[index]
      // Keyed on onPlay and ep, so recompositions reuse one PlayEpisodeAction until either of them
      // changes.
      val onClick = remember(onPlay, ep) { PlayEpisodeAction(onPlay, ep) }
      // Only index 0 gets firstEpisodeFR, so requesting focus on it targets the first episode
      // cell.
      val firstEpisodeModifier = if (index == 0) Modifier.focusRequester(firstEpisodeFR) else Modifier
      val bringIntoView = remember(scope, gridState, ep, index) { LaunchScrollToEpisode(scope, gridState, index, ep) }
      EpisodeCellSimple(ep = ep, onClick = onClick, modifier = firstEpisodeModifier, bringIntoView = bringIntoView)
  }
}
