/*
 * Builds the on-screen controls for a playing episode. It turns the episode's stored duration text
 * into seconds, which feed a season/episode label and a fallback length for the seek bar. It also
 * hands VodPlayerControls callbacks that drive the VodPlayerController. The player screen owns
 * every MutableState passed in. Each play/pause, rewind and fast-forward press sets showControls
 * and autoHideControls to true and bumps controlsKeepAliveVersion. EpisodePlayerControls keeps one
 * content object per episode and controller, and invokes it inside its AnimatedVisibility scope.
 */
package com.talrabex.tv.ui.series

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.talrabex.data.model.EpisodeEntity
import com.talrabex.tv.ui.player.VodPlayerController
import com.talrabex.tv.ui.player.VodPlayerControls

/**
 * Holds the episode, controller and screen state holders so that invoke can rebuild the controls
 * on each recomposition without taking them as parameters.
 */
internal class EpisodePlayerControlsContent(
    private val episode: EpisodeEntity,
    private val playerController: VodPlayerController,
    private val showControls: MutableState<Boolean>,
    private val autoHideControls: MutableState<Boolean>,
    private val controlsKeepAliveVersion: MutableState<Int>,
    private val seekIndicator: MutableState<String?>,
    private val showAudioSelector: MutableState<Boolean>,
    private val showSubtitleSelector: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Duration is given as "m", "m:s" or "h:m:s"
        val durationSec = episode.duration?.let { dur ->
            val parts = dur.split(":")
            // A single number is minutes, so "45" gives 2700 seconds; an unparseable first part
            // makes the whole result null, which falls back to 0.
            when (parts.size) {
                1 -> parts[0].toIntOrNull()?.times(60)
                // For example "12:30" gives 750 seconds, and a missing or unparseable seconds part
                // counts as 0.
                2 -> parts[0].toIntOrNull()?.times(60)?.plus(parts[1].toIntOrNull() ?: 0)
                // For example "1:02:03" gives 3600 + 120 + 3 = 3723 seconds.
                3 -> parts[0].toIntOrNull()?.times(3600)?.plus(parts[1].toIntOrNull()?.times(60) ?: 0)?.plus(parts[2].toIntOrNull() ?: 0)
                else -> null
            }
        } ?: 0
        // Converted to milliseconds so it can stand in for the player's duration, which uses that
        // unit.
        val displayDurationMs = durationSec * 1000L
        val episodeTitle = episode.episode_name
        val detailsLabel = buildString {
            append("S${episode.season_number} E${episode.episode_number}")
            // A zero duration leaves only "S1 E3". Seconds are dropped, so 3723 seconds reads "S1
            // E3 • 1h 2m" and 2700 seconds reads "S1 E3 • 45m".
            if (durationSec > 0) {
                val hours = durationSec / 3600
                val minutes = (durationSec % 3600) / 60
                append(" \u2022 ")
                if (hours > 0) {
                    append("${hours}h ${minutes}m")
                } else {
                    append("${minutes}m")
                }
            }
        }
        VodPlayerControls(
            title = episodeTitle,
            subtitle = detailsLabel,
            currentPosition = playerController.currentPosition,
            duration = if (playerController.duration > 0L) playerController.duration else displayDurationMs,
            isPlaying = playerController.isPlaying,
            onPlayPause = remember(playerController) {
                {
                    if (playerController.isPlaying) {
                        playerController.pause()
                    } else {
                        playerController.play()
                    }
                    showControls.value = true
                    autoHideControls.value = true
                    // The value changes on every press, so each press is a distinct state change
                    // even when the two flags are already true.
                    controlsKeepAliveVersion.value = controlsKeepAliveVersion.value + 1
                }
            },
            onRewind = remember(playerController) {
                {
                    val currentPos = playerController.currentPosition
                    // Clamped at the start, so a position of 4,000 ms seeks to 0 rather than to
                    // -6,000.
                    val newPosition = (currentPos - 10_000).coerceAtLeast(0L)
                    playerController.seekTo(newPosition)
                    seekIndicator.value = "-10s"
                    showControls.value = true
                    autoHideControls.value = true
                    controlsKeepAliveVersion.value = controlsKeepAliveVersion.value + 1
                }
            },
            onFastForward = remember(playerController) {
                {
                    val currentPos = playerController.currentPosition
                    val videoDuration = playerController.duration
                    // An unknown duration (0 or less) gives no upper bound, because clamping to it
                    // would jump back to the start.
                    val safeDuration = if (videoDuration > 0) videoDuration else Long.MAX_VALUE
                    // With 55,000 ms played of 60,000, the seek lands on 60,000 instead of 65,000.
                    val newPosition = (currentPos + 10_000).coerceAtMost(safeDuration)
                    playerController.seekTo(newPosition)
                    seekIndicator.value = "+10s"
                    showControls.value = true
                    autoHideControls.value = true
                    controlsKeepAliveVersion.value = controlsKeepAliveVersion.value + 1
                }
            },
            onAudioClick = remember {
                {
                    // This only opens the selector and leaves the controls' visibility and
                    // keep-alive states as they are.
                    showAudioSelector.value = true
                }
            },
            onSubtitlesClick = remember {
                {
                    showSubtitleSelector.value = true
                }
            }
        )
    }
}

/**
 * The episode player's controls, shown inside the player's AnimatedVisibility. The states are the
 * player screen's own, so the controls can keep themselves open, show the seek indicator and open
 * the track selectors.
 */
@Composable
internal fun AnimatedVisibilityScope.EpisodePlayerControls(
    episode: EpisodeEntity,
    playerController: VodPlayerController,
    showControls: MutableState<Boolean>,
    autoHideControls: MutableState<Boolean>,
    controlsKeepAliveVersion: MutableState<Int>,
    seekIndicator: MutableState<String?>,
    showAudioSelector: MutableState<Boolean>,
    showSubtitleSelector: MutableState<Boolean>,
) {
    // Keyed on the episode and controller only, so the state holders given on the first call are
    // the ones the content keeps using.
    val content = remember(episode, playerController) {
        EpisodePlayerControlsContent(
            episode, playerController, showControls, autoHideControls, controlsKeepAliveVersion,
            seekIndicator, showAudioSelector, showSubtitleSelector,
        )
    }
    // This calls the content's invoke operator with this AnimatedVisibility scope.
    content(this)
}
