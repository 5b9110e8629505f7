package com.talrabex.tv.ui.movies

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.talrabex.data.model.MovieEntity
import com.talrabex.tv.ui.player.VodPlayerController

/**
 * The movie player's controls, shown inside the player's AnimatedVisibility. The states are the
 * player screen's own, so the controls can keep themselves open, show the seek indicator and open
 * the track selectors.
 */
@Composable
internal fun AnimatedVisibilityScope.MoviePlayerControls(
    movie: MovieEntity,
    controller: VodPlayerController,
    showControls: MutableState<Boolean>,
    autoHideControls: MutableState<Boolean>,
    controlsKeepAliveVersion: MutableState<Int>,
    seekIndicator: MutableState<String?>,
    showAudioSelector: MutableState<Boolean>,
    showSubtitleSelector: MutableState<Boolean>,
) {
    // The overlay is rebuilt only when the movie or controller changes. State objects passed later
    // with the same pair are not picked up.
    val overlay = remember(movie, controller) {
        MoviePlayerControlsOverlay(
            movie, controller, showControls, autoHideControls, controlsKeepAliveVersion,
            seekIndicator, showAudioSelector, showSubtitleSelector,
        )
    }
    // Passing this scope lets the overlay animate together with the player's AnimatedVisibility.
    overlay.Content(this)
}
