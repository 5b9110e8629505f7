/*
 * Draws a full-screen series detail inside an AnimatedVisibilityScope. A holder class carries the
 * series, season data and callbacks, and its invoke extension renders them, drawing nothing when
 * the series is null. The root Box checks keys in the preview pass through a remembered handler,
 * so Back or Escape can dismiss the detail before focused children see the key. Inside the
 * backdrop, the body passes everything on to SeriesDetailBoxContent, including the caller-owned
 * selectedSeason state, unchanged.
 */
package com.talrabex.tv.ui.series

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

import com.talrabex.data.model.EpisodeEntity
import com.talrabex.data.model.SeriesEntity
import com.talrabex.tv.ui.theme.CosmicBackdrop

/**
 * Plain holder for the screen's inputs; invoke takes the AnimatedVisibilityScope as a parameter
 * instead of storing it.
 */
internal class SeriesDetailAnimatedContent(
    val series: SeriesEntity?,
    val visible: Boolean,
    val isPlayerShowing: Boolean,
    val onDismiss: () -> Unit,
    val seasonEpisodes: List<EpisodeEntity>,
    val isFavorite: Boolean,
    val onToggleFavorite: () -> Unit,
    val seasons: List<String>,
    val selectedSeason: MutableState<String>,
    val onPlay: (EpisodeEntity) -> Unit,
)

@Composable
internal fun SeriesDetailAnimatedContent.invoke(
    scope: AnimatedVisibilityScope,
) {
    with(scope) {
        // A null series emits no composable at all, so the animated container stays empty.
        series?.let { ser ->
            // The container groups focus for its children but cannot take focus itself.
            val rootModifier =
                Modifier
                    .fillMaxSize()
                    .focusGroup()
                    .focusProperties { canFocus = false }
            // The lambda captures the flags by value, so keying remember on all three rebuilds it
            // when visibility, player state or the callback changes; without the keys it would
            // keep acting on stale flags.
            val keyHandler =
                remember(visible, isPlayerShowing, onDismiss) {
                    seriesDetailKeyHandler(visible, isPlayerShowing, onDismiss)
                }
            // Preview handlers run before the focused child's own key handlers, so the dismiss
            // check sees Back first.
            Box(
                modifier = rootModifier.onPreviewKeyEvent(keyHandler),
                contentAlignment = Alignment.TopStart,
            ) {
                CosmicBackdrop(modifier = Modifier.fillMaxSize()) {
                    seriesDetailBody(
                        ser = ser,
                        seasonEpisodes = seasonEpisodes,
                        visible = visible,
                        isFavorite = isFavorite,
                        onToggleFavorite = onToggleFavorite,
                        seasons = seasons,
                        selectedSeason = selectedSeason,
                        onPlay = onPlay,
                    )
                }
            }
        }
    }
}

/**
 * Back or Escape closes the detail while it is shown and no player covers it; every other key
 * goes on to the focused child.
 */
internal fun seriesDetailKeyHandler(
    visible: Boolean,
    isPlayerShowing: Boolean,
    onDismiss: () -> Unit,
): (KeyEvent) -> Boolean = { event ->
    val dismissKey = event.key == Key.Back || event.key == Key.Escape
    if (visible && !isPlayerShowing && dismissKey && event.type == KeyEventType.KeyUp) {
        // Only KeyUp dismisses; the matching Back KeyDown returns false and still reaches
        // children.
        onDismiss()
        true
    } else {
        // For example, Back while a player is showing lands here, and the key passes on to the
        // focused child.
        false
    }
}

/** The detail's scrolling body ([SeriesDetailBoxContent]) inside the backdrop. */
@Composable
internal fun BoxScope.seriesDetailBody(
    ser: SeriesEntity,
    seasonEpisodes: List<EpisodeEntity>,
    visible: Boolean,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    seasons: List<String>,
    selectedSeason: MutableState<String>,
    onPlay: (EpisodeEntity) -> Unit,
) {
    // Builds the content holder and invokes it with this BoxScope as receiver.
    SeriesDetailBoxContent(ser, seasonEpisodes, visible, isFavorite, onToggleFavorite, seasons, selectedSeason, onPlay)(this)
}
