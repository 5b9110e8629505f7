/*
 * Supplies grid item keys by calling key with each index and the episode stored at that index.
 */
package com.talrabex.tv.ui.series

import com.talrabex.data.model.EpisodeEntity

internal class EpisodeItemsKey(
  private val key: (Int, Any) -> Any,
  private val items: List<EpisodeEntity>
) : (Int) -> Any {
  override operator fun invoke(index: Int): Any = key(index, items[index])
}
