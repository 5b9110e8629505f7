/*
 * Plays one movie fullscreen over a black background and turns remote keys into seek,
 * show-controls and exit actions. Screen state lives in remembered MutableState objects, and
 * several are handed whole to MoviePlayerControls so the screen and the controls read and write
 * the same values. One VodPlayerController is shared by VodPlayer, the controls overlay and the
 * track dialogs. LaunchedEffect timers clear the exit prompt after 3 s, hide the controls after 5
 * s and clear the seek label after 1 s. Back presses are resolved in a fixed priority order, and
 * formatResumeTime renders the resume point in the loading message.
 */
package com.talrabex.tv.ui.movies

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.media3.ui.PlayerView
import com.talrabex.data.model.MovieEntity
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.player.VodPlayer
import com.talrabex.tv.ui.player.VodPlayerController
import com.talrabex.tv.ui.player.AudioTrackSelectorDialog
import com.talrabex.tv.ui.player.PlayerLoadingIndicator
import com.talrabex.tv.ui.player.SubtitleSelectorDialog
import com.talrabex.tv.ui.player.rememberVodPlayerController
import com.talrabex.tv.ui.theme.LunaColors

/**
 * Fullscreen movie player overlay with auto-hide controls.
 *
 * Features:
 * - Auto-hides controls after 5 seconds
 * - Back key press shows exit confirmation, second press closes
 * - Smooth fade animations for control transitions
 *
 * Remote Control:
 * - Back: First press shows "press again to exit", second press closes player
 * - Center/Enter: Shows controls (when controls hidden)
 * - Left/Right: Seek backward/forward 10s (when controls hidden)
 */
@Composable
fun MoviePlayerScreen(
    movie: MovieEntity?,
    onDismiss: () -> Unit,
    onProgressUpdate: (movieId: Int, positionMs: Long, durationMs: Long) -> Unit = { _, _, _ -> },
    modifier: Modifier = Modifier,
) {
    // Filled by VodPlayer's onError callback; while non-null it is drawn as a dimmed overlay above
    // the video.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Show exit confirmation on first Back press
    var showExitConfirmation by remember { mutableStateOf(false) }
    // Auto-hide controls after 5 seconds of inactivity
    val showControlsState = remember { mutableStateOf(false) }
    // The State object is kept as well as the delegate because MoviePlayerControls receives the
    // MutableState itself and can hide the controls from inside the overlay.
    var showControls by showControlsState
    // Reference to the player's PlayerView
    var playerView: PlayerView? by remember { mutableStateOf(null) }
    
    // Dialog visibility states
    val showAudioSelectorState = remember { mutableStateOf(false) }
    // Set from MoviePlayerControls through the state object; while true the audio dialog is drawn
    // and the first Back press only closes it.
    var showAudioSelector by showAudioSelectorState
    val showSubtitleSelectorState = remember { mutableStateOf(false) }
    // Same pattern as the audio flag, for the subtitle dialog, which Back closes second in
    // priority.
    var showSubtitleSelector by showSubtitleSelectorState
    // Whether to auto-hide controls after 5 seconds
    val autoHideControlsState = remember { mutableStateOf(true) }
    // While false, the 5 s auto-hide timer does not run; the auto-hide effect sets it back to true
    // each time it hides the controls.
    var autoHideControls by autoHideControlsState
    // Brief seek indicator text, auto-clears after 1 second
    val seekIndicatorState = remember { mutableStateOf<String?>(null) }
    // Holds a short label such as "-10s" that is drawn centered until the 1 s clear-down effect
    // resets it to null.
    var seekIndicator by seekIndicatorState
    
    // Enables the BackHandler only while a movie is open, so Back reaches other handlers when the
    // screen shows nothing.
    val isVisible = movie != null
    // A single controller survives recomposition and is shared by the player, the controls, the
    // dialogs and the key handler below.
    val controller = rememberVodPlayerController()
    // A counter whose only job is to be a LaunchedEffect key: bumping it cancels the running 5 s
    // delay and starts a new one. For example, controls shown at 0 s and bumped at 4 s hide at 9
    // s, not 5 s.
    val controlsKeepAliveVersionState = remember { mutableStateOf(0) }
    var controlsKeepAliveVersion by controlsKeepAliveVersionState
    
    // Attached to the root Box so key events reach onPreviewKeyEvent even when no control has
    // focus.
    val focusRequester = remember { FocusRequester() }

    // Request focus when player is visible to catch key events
    LaunchedEffect(movie?.id) {
        // Keyed by id, so focus is requested again only when a different movie is opened.
        if (movie != null) {
            focusRequester.requestFocus()
        }
    }

    // Stop playback when the movie is cleared
    LaunchedEffect(movie) {
        // Keyed by the whole entity; when the movie is cleared, playback is paused, the player is
        // stopped and the controller's URL is cleared before the screen stops drawing.
        if (movie == null) {
            controller.pause()
            controller.player.stop()
            controller.currentUrl = null
        }
    }

    // Reset exit confirmation after 3 seconds
    LaunchedEffect(showExitConfirmation) {
        // Opens a 3 s window: a second Back inside it calls onDismiss, and after it the prompt
        // clears so the next Back only shows the prompt again.
        if (showExitConfirmation) {
            kotlinx.coroutines.delay(3000)
            showExitConfirmation = false
        }
    }

    // Auto-hide controls after 5 seconds
    LaunchedEffect(showControls, autoHideControls, controlsKeepAliveVersion) {
        // Any change to the three keys cancels the pending delay and restarts this block, so
        // toggling the flags or bumping the counter resets the 5 s count.
        if (showControls && autoHideControls) {
            kotlinx.coroutines.delay(5000)
            showControls = false
            // Restoring true here means a later showing of the controls auto-hides even if it was
            // switched off while they were up.
            autoHideControls = true // Reset for next time
        } else if (!showControls && movie != null) {
            // Controls hidden, make sure we have focus
            focusRequester.requestFocus()
        }
    }
    
    // Auto-clear seek indicator after 1 second
    LaunchedEffect(seekIndicator) {
        // Assigning the same string again does not change the state, so the effect is not
        // restarted; two quick "-10s" seeks clear 1 s after the first.
        if (seekIndicator != null) {
            kotlinx.coroutines.delay(1000)
            seekIndicator = null
        }
    }

    // Handle Back key
    BackHandler(enabled = isVisible) {
        // Each press undoes only the topmost layer. With the controls visible, the first Back
        // hides them, the second shows the prompt and a third within 3 s closes the player.
        when {
            showAudioSelector -> showAudioSelector = false
            showSubtitleSelector -> showSubtitleSelector = false
            showControls -> {
                // Hide controls first
                showControls = false
                // Re-arms auto-hide so the next showing of the controls times out normally.
                autoHideControls = true
            }
            showExitConfirmation -> {
                // Second press - exit player
                onDismiss()
            }
            else -> {
                // First press - show confirmation
                showExitConfirmation = true
            }
        }
    }

    // Nothing is drawn without a movie. continue_watch is multiplied by 1000 and so is taken as
    // seconds: 90 becomes 90000 ms, and null gives 0. The value is remembered per movie.
    if (movie != null) {
        // Calculate resume position from movie entity
        val startPositionMs = remember(movie) {
            (movie.continue_watch ?: 0) * 1000L
        }
        
        // onPreviewKeyEvent sees keys before any child, so the handling below wins over the
        // controls whenever it returns true.
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color.Black)
                .focusRequester(focusRequester)
                .focusable()
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) {
                        // Only KeyDown is acted on; key-up and repeat-less events pass through
                        // untouched.
                        return@onPreviewKeyEvent false
                    }
                    // When the controls are visible, each branch falls through to false so the
                    // keys reach the focused control instead.
                    when (event.key) {
                        Key.DirectionCenter, Key.Enter -> {
                            if (!showControls) {
                                showControls = true
                                autoHideControls = true
                                // Also bumps the keep-alive counter so the auto-hide effect always
                                // restarts its 5 s count on this press.
                                controlsKeepAliveVersion++
                                return@onPreviewKeyEvent true
                            }
                        }
                        // Left: seek backward 10s (only when controls hidden)
                        Key.DirectionLeft -> {
                            if (!showControls) {
                                // The lower bound keeps the target at zero or above: at 4000 ms,
                                // 4000 - 10000 = -6000 becomes 0.
                                val newPos = (controller.currentPosition - 10000).coerceAtLeast(0)
                                controller.seekTo(newPos)
                                seekIndicator = "-10s"
                                return@onPreviewKeyEvent true
                            }
                        }
                        // Right: seek forward 10s (only when controls hidden)
                        Key.DirectionRight -> {
                            if (!showControls) {
                                // A duration of zero or below is treated as unknown, so MAX_VALUE
                                // leaves the target unclamped; with a known 60000 ms, 55000 +
                                // 10000 is clamped to 60000.
                                val dur = controller.duration.takeIf { it > 0 } ?: Long.MAX_VALUE
                                val newPos = (controller.currentPosition + 10000).coerceAtMost(dur)
                                controller.seekTo(newPos)
                                seekIndicator = "+10s"
                                return@onPreviewKeyEvent true
                            }
                        }
                    }
                    // Every other key, and these keys while the controls are visible, is left
                    // unconsumed.
                    false
                },
        ) {
            // Video Player with resume position
            VodPlayer(
                controller = controller,
                streamUrl = movie.movie_url,
                modifier = Modifier.fillMaxSize(),
                startPositionMs = startPositionMs,
                useController = false,
                onPlaybackEnded = {
                    onProgressUpdate(movie.id, 0L, 0L)
                    onDismiss()
                },
                onError = { error -> errorMessage = error },
                onProgressUpdate = { position, duration ->
                    if (duration > 0) {
                        // Progress is reported only once the duration is positive; when playback
                        // ends, 0 and 0 are reported instead, which zeroes the stored resume point
                        // before the screen is dismissed.
                        onProgressUpdate(movie.id, position, duration)
                    }
                },
                onPlayerViewReady = { view -> playerView = view }
            )

            // Loading indicator
            if (controller.isLoading || controller.isBuffering) {
                // Loading with a resume point shows the time: a start of 90000 ms reads "Resuming
                // from 1:30". Buffering without loading falls to "Buffering".
                val hasResume = startPositionMs > 0
                val message = when {
                    controller.isLoading && hasResume -> "Resuming from ${formatResumeTime(startPositionMs)}"
                    controller.isLoading -> "Loading video"
                    else -> "Buffering"
                }
                
                // The isBuffering flag is passed as well, since the message alone does not say
                // which of the two states is active.
                PlayerLoadingIndicator(
                    message = message,
                    isBuffering = controller.isBuffering,
                    modifier = Modifier.fillMaxSize(),
                )
            }

            // Error display
            errorMessage?.let { error ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.8f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // Centres the heading, the player's error text and the exit hint, 16 dp apart.
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        TvText(
                            text = "Playback Error",
                            color = Color.White,
                            style = TvMaterialTheme.typography.headlineMedium,
                        )
                        TvText(
                            text = error,
                            color = Color.White.copy(alpha = 0.7f),
                            style = TvMaterialTheme.typography.bodyLarge,
                        )
                        TvText(
                            text = "Press Back to exit",
                            color = Color.White.copy(alpha = 0.5f),
                            style = TvMaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }

            // Controls overlay with animation
            AnimatedVisibility(
                visible = showControls && !showExitConfirmation,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(32.dp),
                enter = fadeIn() + slideInVertically(initialOffsetY = { it / 2 }),
                exit = fadeOut() + slideOutVertically(targetOffsetY = { it / 2 }),
            ) {
                // Receives the MutableState objects, so the overlay can hide itself, bump the
                // keep-alive counter, show seek labels and open the dialogs. The overlay stays
                // hidden while the exit prompt is up, even if showControls is true.
                MoviePlayerControls(
                    movie = movie,
                    controller = controller,
                    showControls = showControlsState,
                    autoHideControls = autoHideControlsState,
                    controlsKeepAliveVersion = controlsKeepAliveVersionState,
                    seekIndicator = seekIndicatorState,
                    showAudioSelector = showAudioSelectorState,
                    showSubtitleSelector = showSubtitleSelectorState,
                )
            }

            // Audio track selector dialog
            if (showAudioSelector) {
                // Lists the controller's current audio tracks; a pick is applied on the
                // controller, and closing the dialog clears the flag.
                AudioTrackSelectorDialog(
                    audioTracks = controller.audioTracks,
                    onTrackSelected = { controller.selectAudioTrack(it) },
                    onDismiss = { showAudioSelector = false },
                )
            }

            // Subtitle selector dialog
            if (showSubtitleSelector) {
                // Mirrors the audio dialog for the controller's subtitle tracks.
                SubtitleSelectorDialog(
                    subtitleTracks = controller.subtitleTracks,
                    onTrackSelected = { controller.selectSubtitleTrack(it) },
                    onDismiss = { showSubtitleSelector = false },
                )
            }

            // Seek indicator overlay
            if (seekIndicator != null) {
                // Drawn only while the label is non-null, centered over the video on a rounded
                // translucent panel.
                Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Box(
                        modifier = Modifier
                            .background(
                                Color.Black.copy(alpha = 0.7f),
                                RoundedCornerShape(16.dp),
                            )
                            .padding(horizontal = 32.dp, vertical = 20.dp),
                    ) {
                        TvText(
                            text = seekIndicator!!,
                            color = Color.White,
                            style = TvMaterialTheme.typography.displaySmall,
                        )
                    }
                }
            }

            // Exit confirmation toast
            if (showExitConfirmation) {
                // Pinned to the bottom edge across the full width for as long as the 3 s
                // confirmation window is open.
                Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(LunaColors.MidnightPlum.copy(alpha = 0.95f))
                            .padding(vertical = 24.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        TvText(
                            text = "Press Back again to exit player",
                            color = Color.White,
                            style = TvMaterialTheme.typography.headlineSmall,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Format resume time for display.
 */
private fun formatResumeTime(milliseconds: Long): String {
    // Integer division drops leftover milliseconds: 3725400 ms becomes 3725 s.
    val totalSeconds = milliseconds / 1000
    // 3725 s gives 1 hour, then (3725 % 3600) / 60 = 2 minutes and 3725 % 60 = 5 seconds.
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    
    // The first non-zero unit picks the layout: 3725 s gives "1:02:05", 90 s gives "1:30" and 45 s
    // gives "45s".
    return when {
        hours > 0 -> String.format("%d:%02d:%02d", hours, minutes, seconds)
        minutes > 0 -> String.format("%d:%02d", minutes, seconds)
        else -> "${seconds}s"
    }
}
