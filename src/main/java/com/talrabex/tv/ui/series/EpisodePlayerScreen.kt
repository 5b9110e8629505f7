/*
 * Plays one episode full screen on a TV and drives an overlay with D-pad keys. All UI state lives
 * in remembered MutableStates. Several are handed as whole State objects to EpisodePlayerControls,
 * so that composable and this screen read and write the same flags. Keys reach the root Box first:
 * Enter or center opens the controls, and Left or Right seeks 10 seconds while the controls are
 * hidden. Back steps out through the dialogs, then the controls, then a two-press exit prompt.
 * LaunchedEffect timers clear the exit prompt after 3 s, the controls after 5 s and the seek badge
 * after 1 s.
 */
package com.talrabex.tv.ui.series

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
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.media3.ui.PlayerView
import com.talrabex.data.model.EpisodeEntity
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.player.AudioTrackSelectorDialog
import com.talrabex.tv.ui.player.PlayerLoadingIndicator
import com.talrabex.tv.ui.player.SubtitleSelectorDialog
import com.talrabex.tv.ui.player.VodPlayer
import com.talrabex.tv.ui.player.rememberVodPlayerController
import com.talrabex.tv.ui.theme.LunaColors

/**
 * A null episode stops playback and draws nothing. Progress from VodPlayer is forwarded with the
 * episode id, and the end of playback reports 0, 0 before onEpisodeEnded.
 */
@Composable
fun EpisodePlayerScreen(
    episode: EpisodeEntity?,
    onDismiss: () -> Unit,
    onProgressUpdate: (episodeId: Int, positionMs: Long, durationMs: Long) -> Unit = { _, _, _ -> },
    onEpisodeEnded: (EpisodeEntity) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Set by VodPlayer's onError and cleared only when the episode id changes. While non-null, an
    // overlay covers the player.
    var playerError by remember { mutableStateOf<String?>(null) }
    var showExitConfirmation by remember { mutableStateOf(false) }
    // The State object itself is kept, not just the delegated var, because EpisodePlayerControls
    // receives it and may write to it. Its writes then restart the effects below and change how
    // the key handler behaves.
    val showControlsState = remember { mutableStateOf(false) }
    var showControls by showControlsState
    var playerView by remember { mutableStateOf<PlayerView?>(null) }
    val showAudioSelectorState = remember { mutableStateOf(false) }
    var showAudioSelector by showAudioSelectorState
    val showSubtitleSelectorState = remember { mutableStateOf(false) }
    var showSubtitleSelector by showSubtitleSelectorState
    val autoHideControlsState = remember { mutableStateOf(true) }
    var autoHideControls by autoHideControlsState
    val seekIndicatorState = remember { mutableStateOf<String?>(null) }
    var seekIndicator by seekIndicatorState
    // Only a change in this counter matters, never its value. Each increment restarts the
    // auto-hide timer.
    val controlsKeepAliveVersionState = remember { mutableStateOf(0) }
    var controlsKeepAliveVersion by controlsKeepAliveVersionState

    // One controller is shared by VodPlayer, the controls and both track dialogs, and it is
    // remembered across recompositions.
    val playerController = rememberVodPlayerController()
    val mainFocusRequester = remember { FocusRequester() }

    // Keyed on the id, so a new episode takes key focus again and starts without the last one's
    // error, but a new object for the same episode does not.
    LaunchedEffect(episode?.id) {
        playerError = null
        if (episode != null) {
            mainFocusRequester.requestFocus()
        }
    }

    // Keyed on the whole episode and declared before the early return, so it still runs when the
    // screen stops drawing. Clearing to null pauses and stops the player and sets currentUrl to
    // null.
    LaunchedEffect(episode) {
        if (episode == null) {
            playerController.pause()
            playerController.player.stop()
            playerController.currentUrl = null
        }
    }

    // Once the prompt shows, a second Back within 3 seconds calls onDismiss. After that the flag
    // resets, and the next Back shows the prompt again.
    LaunchedEffect(showExitConfirmation) {
        if (showExitConfirmation) {
            kotlinx.coroutines.delay(3000)
            showExitConfirmation = false
        }
    }

    // Keyed on controlsKeepAliveVersion as well, so bumping it restarts the 5 second hide
    // timer even when showControls and autoHideControls are already true. When the controls close,
    // focus goes back to the root Box so D-pad keys reach the seek handlers again.
    LaunchedEffect(showControls, autoHideControls, controlsKeepAliveVersion) {
        if (showControls && autoHideControls) {
            kotlinx.coroutines.delay(5000)
            showControls = false
            autoHideControls = true
        } else if (!showControls) {
            // Also runs on first composition, since showControls starts false. When controls are
            // shown with autoHideControls off, neither branch runs, so the controls stay up until
            // Back or the controls themselves close them.
            if (episode != null) {
                mainFocusRequester.requestFocus()
            }
        }
    }

    // Compose state ignores a write of an equal String, so a repeated seek does not restart this
    // timer. For example, Right pressed at 0 s and again at 0.6 s writes "+10s" twice, and the
    // badge still vanishes at 1 s. A switch from "+10s" to "-10s" does restart it.
    LaunchedEffect(seekIndicator) {
        if (seekIndicator != null) {
            kotlinx.coroutines.delay(1000)
            seekIndicator = null
        }
    }

    // Checks run in order, so if both dialogs were open, Back closes only the audio one first. The
    // handler is disabled for a null episode, so Back then goes to whatever handles it outside
    // this screen.
    BackHandler(enabled = episode != null) {
        when {
            showAudioSelector -> showAudioSelector = false
            showSubtitleSelector -> showSubtitleSelector = false
            showControls -> {
                showControls = false
                autoHideControls = true
            }
            showExitConfirmation -> onDismiss()
            else -> showExitConfirmation = true
        }
    }

    // Returns only after the effects and BackHandler are registered, so they keep working with no
    // episode.
    if (episode == null) return

    // The focusable root holds key focus through mainFocusRequester. onPreviewKeyEvent sees keys
    // before any focused child; returning true consumes a key, and false lets it continue to the
    // focused control.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(mainFocusRequester)
            .focusable()
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type == KeyEventType.KeyDown) {
                    // Only KeyDown is handled; every KeyUp passes through.
                    when (keyEvent.key) {
                        // With the controls already shown, Enter is not consumed, so the focused
                        // control receives it.
                        Key.Enter, Key.DirectionCenter -> {
                            if (!showControls) {
                                showControls = true
                                autoHideControls = true
                                controlsKeepAliveVersion++
                                true
                            } else {
                                false
                            }
                        }
                        Key.DirectionRight -> {
                            if (!showControls) {
                                val currentPosition = playerController.currentPosition
                                // Unknown (non-positive) duration means no upper bound
                                val duration = playerController.duration.takeIf { it > 0 } ?: Long.MAX_VALUE
                                // Example: position 3,595,000 with duration 3,600,000 seeks to
                                // 3,600,000, not 3,605,000.
                                playerController.seekTo((currentPosition + 10_000).coerceAtMost(duration))
                                seekIndicator = "+10s"
                                true
                            } else {
                                false
                            }
                        }
                        Key.DirectionLeft -> {
                            if (!showControls) {
                                val currentPosition = playerController.currentPosition
                                // Example: position 4,000 seeks to 0 instead of -6,000.
                                playerController.seekTo((currentPosition - 10_000).coerceAtLeast(0L))
                                seekIndicator = "-10s"
                                true
                            } else {
                                false
                            }
                        }
                        else -> false
                    }
                } else {
                    false
                }
            }
    ) {
        // continue_watch is taken as seconds, and null means start from 0. Example: 95 gives
        // 95,000 ms. It is recomputed only when the episode object changes.
        val resumePositionMs = remember(episode) { (episode.continue_watch ?: 0) * 1000L }

        // Player
        VodPlayer(
            controller = playerController,
            streamUrl = episode.episode_url,
            modifier = Modifier.fillMaxSize(),
            startPositionMs = resumePositionMs,
            useController = false,
            onPlaybackEnded = {
                onProgressUpdate(episode.id, 0, 0)
                onEpisodeEnded(episode)
            },
            onError = { error ->
                playerError = error
            },
            onProgressUpdate = { positionMs, durationMs ->
                if (durationMs > 0) {
                    // Updates with a duration of 0 or less are dropped here. The only
                    // zero-duration report comes from onPlaybackEnded, which sends 0, 0.
                    onProgressUpdate(episode.id, positionMs, durationMs)
                }
            },
            onPlayerViewReady = { view ->
                playerView = view
            }
        )

        // Loading indicator
        if (playerController.isLoading || playerController.isBuffering) {
            // isLoading wins over isBuffering when choosing the text. Example: while loading with
            // resumePositionMs 95,000, the message is "Resuming from 1:35".
            PlayerLoadingIndicator(
                message = when {
                    playerController.isLoading && resumePositionMs > 0 ->
                        "Resuming from ${formatResumeTime(resumePositionMs)}"
                    playerController.isLoading -> "Loading episode"
                    else -> "Buffering"
                },
                isBuffering = playerController.isBuffering,
                modifier = Modifier.fillMaxSize()
            )
        }

        // Error state
        playerError?.let { error ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.8f)),
                contentAlignment = Alignment.Center
            ) {
                // Drawn after the player and loading indicator, so it sits on top of both until
                // the next episode id clears playerError.
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    TvText(
                        text = "Playback Error",
                        color = Color.White,
                        style = TvMaterialTheme.typography.headlineMedium
                    )
                    TvText(
                        text = error,
                        color = Color.White.copy(alpha = 0.7f),
                        style = TvMaterialTheme.typography.bodyLarge
                    )
                    TvText(
                        text = "Episode: ${episode.episode_name}",
                        color = Color.White.copy(alpha = 0.6f),
                        style = TvMaterialTheme.typography.bodyMedium
                    )
                    TvText(
                        text = "Press Back to exit",
                        color = Color.White.copy(alpha = 0.5f),
                        style = TvMaterialTheme.typography.bodyMedium
                    )
                }
            }
        }

        // Controls
        AnimatedVisibility(
            visible = showControls && !showExitConfirmation,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(32.dp),
            enter = fadeIn() + slideInVertically(initialOffsetY = { it / 2 }),
            exit = fadeOut() + slideOutVertically(targetOffsetY = { it / 2 })
        ) {
            // Gets the State objects rather than values, so it can hide itself, turn auto-hide
            // off, bump the keep-alive counter, set the seek badge and open either dialog. If
            // Enter is pressed while the exit prompt shows, showControls becomes true but stays
            // hidden, and the next Back clears it instead of exiting.
            EpisodePlayerControls(
                episode = episode,
                playerController = playerController,
                showControls = showControlsState,
                autoHideControls = autoHideControlsState,
                controlsKeepAliveVersion = controlsKeepAliveVersionState,
                seekIndicator = seekIndicatorState,
                showAudioSelector = showAudioSelectorState,
                showSubtitleSelector = showSubtitleSelectorState
            )
        }

        // Audio selector
        if (showAudioSelector) {
            // The track list is read again on every recomposition while the dialog is open. This
            // selection callback does not close the dialog; only onDismiss does.
            val audioTracks = playerController.getAudioTracks()
            AudioTrackSelectorDialog(
                audioTracks = audioTracks,
                onTrackSelected = { track ->
                    playerController.selectAudioTrack(track)
                },
                onDismiss = { showAudioSelector = false }
            )
        }

        // Subtitle selector
        if (showSubtitleSelector) {
            val subtitleTracks = playerController.getSubtitleTracks()
            SubtitleSelectorDialog(
                subtitleTracks = subtitleTracks,
                onTrackSelected = { track ->
                    playerController.selectSubtitleTrack(track)
                },
                onDismiss = { showSubtitleSelector = false }
            )
        }

        // Seek indicator
        if (seekIndicator != null) {
            // A full-size centering Box places the badge mid-screen, above the player and
            // controls.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .background(
                            Color.Black.copy(alpha = 0.7f),
                            shape = RoundedCornerShape(16.dp)
                        )
                        .padding(horizontal = 32.dp, vertical = 20.dp)
                ) {
                    TvText(
                        text = seekIndicator!!,
                        color = Color.White,
                        style = TvMaterialTheme.typography.displaySmall
                    )
                }
            }
        }

        // Exit confirmation
        if (showExitConfirmation) {
            // Drawn last, so the bottom banner covers every other layer while the prompt is
            // active.
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            LunaColors.midnightPlum.copy(alpha = 0.95f)
                        )
                        .padding(vertical = 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    TvText(
                        text = "Press Back again to exit player",
                        color = Color.White,
                        style = TvMaterialTheme.typography.headlineSmall
                    )
                }
            }
        }
    }
}

/**
 * Truncates to whole seconds and drops leading zero units. Examples: 3,725,000 gives "1:02:05",
 * 95,000 gives "1:35", 42,000 gives "42s", and anything under 1,000 gives "0s".
 */
private fun formatResumeTime(milliseconds: Long): String {
    val totalSeconds = milliseconds / 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60

    // String.format uses the default locale. Minutes and seconds are zero-padded only when a
    // larger unit precedes them.
    return if (hours > 0) {
        String.format("%d:%02d:%02d", hours, minutes, seconds)
    } else if (minutes > 0) {
        String.format("%d:%02d", minutes, seconds)
    } else {
        "${seconds}s"
    }
}
