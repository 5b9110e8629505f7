/*
 * Turns the movie's stored runtime text into milliseconds, builds a subtitle from that runtime and
 * the rating, and hands both to VodPlayerControls together with the player's live position,
 * duration and playing state. The caller owns the MutableState holders, and the callbacks only
 * write to them. Play/pause and the two seek buttons re-show the controls, turn on auto-hide and
 * bump the keep-alive counter. The seek buttons also set a seek label. The audio and subtitle
 * buttons only open their selector.
 */
package com.talrabex.tv.ui.movies

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.talrabex.data.model.MovieEntity
import com.talrabex.tv.ui.player.VodPlayerController
import com.talrabex.tv.ui.player.VodPlayerControls

/**
 * Movie-specific overlay that delegates to the shared [VodPlayerControls].
 */
internal class MoviePlayerControlsOverlay(
    private val movie: MovieEntity,
    private val playerController: VodPlayerController,
    private val showControls: MutableState<Boolean>,
    private val autoHideControls: MutableState<Boolean>,
    private val controlsKeepAliveVersion: MutableState<Int>,
    private val seekIndicator: MutableState<String?>,
    private val showAudioSelector: MutableState<Boolean>,
    private val showSubtitleSelector: MutableState<Boolean>,
) {

    @Composable
    fun Content(scope: AnimatedVisibilityScope) {
        // Runtime is stored as "m", "m:s" or "h:m:s"
        val runtimeSeconds = movie.duration?.let { durationStr ->
            val parts = durationStr.split(":")
            // The number of colon-separated parts picks the format. For example, "95" gives 5700 s
            // and "1:45:30" gives 3600 + 2700 + 30 = 6330 s.
            when (parts.size) {
                1 -> parts[0].toIntOrNull()?.let { it * 60 } ?: 0
                2 -> {
                    // An unreadable leading part makes the whole runtime 0. Unreadable later parts
                    // count as 0 on their own.
                    val m = parts[0].toIntOrNull() ?: return@let 0
                    val s = parts[1].toIntOrNull() ?: 0
                    m * 60 + s
                }
                3 -> {
                    val h = parts[0].toIntOrNull() ?: return@let 0
                    val m = parts[1].toIntOrNull() ?: 0
                    val s = parts[2].toIntOrNull() ?: 0
                    h * 3600 + m * 60 + s
                }
                else -> 0
            }
        } ?: 0
        // Multiplying by 1000L makes the result a Long in milliseconds. A missing or unreadable
        // runtime stays 0, which hides the runtime text below.
        val durationMs = runtimeSeconds * 1000L

        VodPlayerControls(
            title = movie.movie_name,
            subtitle = buildString {
                if (durationMs > 0) {
                    // For example, 6330000 ms gives 1 hour and 45 minutes, so the text is "1h
                    // 45m". Under an hour only minutes are shown. Seconds are dropped.
                    val hours = (durationMs / 1000 / 3600).toInt()
                    val mins = ((durationMs / 1000) % 3600 / 60).toInt()
                    if (hours > 0) append("${hours}h ${mins}m") else append("${mins}m")
                }
                movie.rating?.let { r ->
                    if (r > 0) {
                        // The separator goes in only when runtime text is already there, so a
                        // rating on its own has no leading bullet.
                        if (isNotEmpty()) append(" • ")
                        append("⭐ %.1f".format(r))
                    }
                }
            },
            currentPosition = playerController.getCurrentPosition(),
            duration = if (playerController.getDuration() > 0) playerController.getDuration() else durationMs,
            isPlaying = playerController.isPlaying(),
            onPlayPause = remember(playerController) {
                {
                    // Reads the player's state at the moment of the click rather than the
                    // isPlaying value captured at composition.
                    if (playerController.isPlaying()) playerController.pause()
                    else playerController.play()

                    showControls.value = true
                    autoHideControls.value = true
                    // The increment gives a new value even when both flags are already true, so
                    // anything keyed on the counter sees a change on every press.
                    controlsKeepAliveVersion.value = controlsKeepAliveVersion.value + 1
                }
            },
            onRewind = remember(playerController) {
                {
                    // Clamped at zero, so 4000 ms becomes 0 rather than a negative seek.
                    val newPos = (playerController.getCurrentPosition() - 10_000L).coerceAtLeast(0L)
                    playerController.seekTo(newPos)

                    seekIndicator.value = "-10s"

                    showControls.value = true
                    autoHideControls.value = true
                    controlsKeepAliveVersion.value = controlsKeepAliveVersion.value + 1
                }
            },
            onFastForward = remember(playerController) {
                {
                    // A duration of 0 or less means the player doesn't know it yet, so there is no
                    // upper clamp.
                    val duration = playerController.getDuration().takeIf { it > 0 } ?: Long.MAX_VALUE
                    val newPos = (playerController.getCurrentPosition() + 10_000L).coerceAtMost(duration)
                    playerController.seekTo(newPos)

                    seekIndicator.value = "+10s"

                    showControls.value = true
                    autoHideControls.value = true
                    controlsKeepAliveVersion.value = controlsKeepAliveVersion.value + 1
                }
            },
            onAudioClick = remember {
                {
                    // Unlike the playback buttons, this leaves control visibility and the
                    // keep-alive counter alone.
                    showAudioSelector.value = true
                }
            },
            onSubtitlesClick = remember {
                {
                    showSubtitleSelector.value = true
                }
            },
        )
    }
}
