/*
 * Adapts a three-argument span function to the grid's span lambda. It looks up the episode at the
 * index and forwards the scope, the index and that episode.
 */
package com.talrabex.tv.ui.series

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.talrabex.data.model.EpisodeEntity

internal class EpisodeItemsSpan(
  private val span: (LazyGridItemSpanScope, Int, Any) -> GridItemSpan,
  private val items: List<EpisodeEntity>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
  override operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope,
      index, items[index])
}
