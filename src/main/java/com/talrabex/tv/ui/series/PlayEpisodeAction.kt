/*
 * Binds one episode to onPlay so a cell can take a no-argument click handler.
 */
package com.talrabex.tv.ui.series

import com.talrabex.data.model.EpisodeEntity

internal class PlayEpisodeAction(
  private val onPlay: (EpisodeEntity) -> Unit,
  private val ep: EpisodeEntity
) : () -> Unit {
  override operator fun invoke() {
    onPlay(ep)
  }
}
