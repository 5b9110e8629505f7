package com.talrabex.tv.ui.series

import com.talrabex.data.model.EpisodeEntity

internal class EpisodeItemsContentType(
  private val items: List<EpisodeEntity>
) : (Int) -> Any? {
  /**
   * The lookup still throws on a bad index, just like the key and span lookups.
   */
  override operator fun invoke(index: Int): Any? {
    // episode cells have no content type
    items[index]
    return null
  }
}
