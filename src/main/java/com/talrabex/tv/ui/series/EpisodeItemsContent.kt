package com.talrabex.tv.ui.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.talrabex.data.model.EpisodeEntity
import kotlinx.coroutines.CoroutineScope

/**
 * Draws one episode cell, with a remembered play action and a remembered scroll-into-view action
 * per episode.
 */
internal class EpisodeItemsContent(
  private val items: List<EpisodeEntity>,
  private val onPlay: (EpisodeEntity) -> Unit,
  private val firstEpisodeFR: FocusRequester,
  private val scope: CoroutineScope,
  private val gridState: LazyGridState
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(
      itemScope: LazyGridItemScope,
      index: Int,
      composer: Composer,
      changed: Int
  ) {
    sourceInformation(composer, "C498@21519L26:LazyGridDsl.kt#7791vq")
    var dirty = changed
    // If the caller did not say whether the item scope changed, the composer is asked and the
    // result is stored in bits 1-2.
    if (dirty and 0x6 == 0) {
      dirty = dirty or if (composer.changed(itemScope)) 0x4 else 0x2
    }
    if (dirty and 0x30 == 0) {
      dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
    }
    // The cell is skipped only when the scope and index are both known unchanged and skipping is
    // allowed.
    if ((dirty and 0x93) != 0x92 || !composer.skipping) {
      if (isTraceInProgress()) {
        traceEventStart(1229287273, dirty, -1,
            "androidx.compose.foundation.lazy.grid.itemsIndexed.<anonymous> (LazyGridDsl.kt:498)")
      }
      val ep = items[index]
      // Keeps only the scope and index change bits to pass on to the cell.
      val itemChanged = (dirty and 0xe) or (dirty and 0x70)
      composer.startReplaceGroup(-168581821)
      sourceInformation(composer, "CP(1)*232@9615L14,236@9830L551,230@9532L867:SeriesDetailsScreen.kt#35rsq2")
      composer.startReplaceGroup(-698171555)
      sourceInformation(composer, "CC(remember):SeriesDetailsScreen.kt#9igjgp")
      val playChanged = composer.changed(onPlay) or composer.changedInstance(ep)
      var onClick = composer.rememberedValue()
      if (playChanged || onClick === Composer.Empty) {
        onClick = PlayEpisodeAction(onPlay, ep)
        composer.updateRememberedValue(onClick)
      }
      composer.endReplaceGroup()
      // Only the first episode gets the focus requester, so focus can be moved straight to the top
      // of the list.
      val seasonModifier = if (index == 0) Modifier.focusRequester(firstEpisodeFR) else Modifier
      composer.startReplaceGroup(-698164138)
      sourceInformation(composer, "CC(remember):SeriesDetailsScreen.kt#9igjgp")
      // The index is part of the key, because the scroll target is worked out from it; for
      // example, index 4 scrolls to grid item 7.
      val scrollChanged = composer.changedInstance(scope) or composer.changed(gridState) or
          composer.changedInstance(ep) or
          ((((itemChanged and 0x70) xor 0x30) > 32 && composer.changed(index)) || (itemChanged and 0x30) == 32)
      var bringIntoView = composer.rememberedValue()
      if (scrollChanged || bringIntoView === Composer.Empty) {
        bringIntoView = LaunchScrollToEpisode(scope, gridState, index, ep)
        composer.updateRememberedValue(bringIntoView)
      }
      composer.endReplaceGroup()
      // The shifted bits tell the cell what changed about the episode it is given.
      EpisodeCellSimple(ep = ep, onClick = onClick as () -> Unit, modifier = seasonModifier,
          bringIntoView = bringIntoView as () -> Unit, composer, itemChanged shr 6 and 0xe, 0)
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  }
}
