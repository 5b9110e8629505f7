/*
 * Plays a stream URL in Compose by wrapping a Media3 ExoPlayer in an Android PlayerView.
 * rememberVodPlayerController builds one player per composition and releases it when that
 * composition leaves. VodPlayer attaches a listener that copies player events into the
 * controller's state and the caller's callbacks. It also polls position while playing and loads
 * new media when the URL changes. The listener, polling loop and loader all read and write the
 * same controller state, such as isPlaying, currentUrl and duration, so each reacts to changes the
 * others make.
 */
package com.talrabex.tv.ui.player

import android.content.Context
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.delay

private const val TAG = "VodPlayer"

/**
 * Remembers a [VodPlayerController] backed by an ExoPlayer (via Media3).
 * The controller is released when it leaves the composition.
 */
@Composable
fun rememberVodPlayerController(
    context: Context = LocalContext.current,
): VodPlayerController {
    // The player is built from the application context rather than the given one, so it holds no
    // reference to an Activity.
    val appContext = remember(context) { context.applicationContext }
    val scope = rememberCoroutineScope()

    // With no keys, the block runs once, so scope, trackSelector and the player all come from the
    // first composition.
    val controller = remember {
        val renderersFactory = DefaultRenderersFactory(appContext)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
        val trackSelector = DefaultTrackSelector(appContext)
        val exoPlayer = ExoPlayer.Builder(appContext, renderersFactory)
            .setTrackSelector(trackSelector)
            .build()
            .apply {
                // Playback starts by itself once the player is prepared and ready.
                playWhenReady = true
            }

        VodPlayerController(
            scope,
            true,
            exoPlayer,
            trackSelector,
        )
    }

    // After release the player cannot be used again, so the controller must not be reused outside
    // this composition.
    DisposableEffect(controller) {
        onDispose { controller.release() }
    }

    return controller
}

@Composable
fun VodPlayer(
    streamUrl: String,
    modifier: Modifier = Modifier,
    startPositionMs: Long = 0L,
    useController: Boolean = true,
    onVideoSizeChanged: (Int, Int) -> Unit = { _, _ -> },
    onPlaybackEnded: () -> Unit = {},
    onError: (String) -> Unit = {},
    onProgressUpdate: (currentMs: Long, durationMs: Long) -> Unit = { _, _ -> },
    onPlayerViewReady: (PlayerView) -> Unit = {},
) {
    // Each use of this overload creates and owns a separate player.
    val controller = rememberVodPlayerController()
    VodPlayer(
        controller = controller,
        streamUrl = streamUrl,
        modifier = modifier,
        startPositionMs = startPositionMs,
        useController = useController,
        onVideoSizeChanged = onVideoSizeChanged,
        onPlaybackEnded = onPlaybackEnded,
        onError = onError,
        onProgressUpdate = onProgressUpdate,
        onPlayerViewReady = onPlayerViewReady,
    )
}

@Composable
fun VodPlayer(
    controller: VodPlayerController,
    streamUrl: String,
    modifier: Modifier = Modifier,
    startPositionMs: Long = 0L,
    useController: Boolean = true,
    onVideoSizeChanged: (Int, Int) -> Unit = { _, _ -> },
    onPlaybackEnded: () -> Unit = {},
    onError: (String) -> Unit = {},
    onProgressUpdate: (currentMs: Long, durationMs: Long) -> Unit = { _, _ -> },
    onPlayerViewReady: (PlayerView) -> Unit = {},
) {
    val player = controller.player

    // Mirror player events into controller state and callbacks
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                onVideoSizeChanged(videoSize.width, videoSize.height)
            }

            // The error is stored on the controller and also reported, both as the same message
            // built from Media3's error code name.
            override fun onPlayerError(error: PlaybackException) {
                val msg = "Playback error: ${error.errorCodeName}"
                controller.setError(msg)
                onError(msg)
            }

            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_BUFFERING -> controller.setBuffering(true)
                    Player.STATE_READY -> {
                        // Duration is read here because it is often unknown until the player is
                        // ready.
                        controller.setDuration(player.duration)
                        controller.setPlaying(player.isPlaying)
                        controller.setLoading(false)
                        controller.setBuffering(false)
                    }
                    Player.STATE_ENDED -> {
                        controller.setPlaying(false)
                        controller.setLoading(false)
                        controller.setBuffering(false)
                        onPlaybackEnded()
                    }
                    // IDLE follows stop() or an error; the loading and buffering flags are
                    // cleared, but any stored error is kept.
                    Player.STATE_IDLE -> {
                        controller.setLoading(false)
                        controller.setBuffering(false)
                    }
                }
            }

            override fun onTracksChanged(tracks: Tracks) {
                controller.updateAvailableTracks()
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                controller.setPlaying(isPlaying)
            }
        }
        player.addListener(listener)
        // The listener is removed when the player changes or VodPlayer leaves, so events are never
        // doubled.
        onDispose { player.removeListener(listener) }
    }

    // Progress tracking loop
    LaunchedEffect(controller.isPlaying) {
        while (controller.isPlaying) {
            controller.setCurrentPosition(player.currentPosition)
            controller.setDuration(player.duration)
            onProgressUpdate(controller.currentPosition, controller.duration)
            delay(PROGRESS_UPDATE_INTERVAL_MS)
        }
    }

    // Load stream when URL or start position changes
    LaunchedEffect(streamUrl, startPositionMs) {
        // Only a new URL reloads. If startPositionMs changes while the URL stays the same, nothing
        // happens, and the new position is ignored.
        if (controller.currentUrl == streamUrl) return@LaunchedEffect
        // The URL is recorded before the blank check, so a blank URL is skipped next time too.
        controller.setCurrentUrl(streamUrl)
        if (streamUrl.isBlank()) {
            player.stop()
            return@LaunchedEffect
        }
        controller.startPlayback(streamUrl, startPositionMs)
    }

    // The factory runs once per view, so onPlayerViewReady fires once. Later changes to player and
    // useController reach the view only through update.
    AndroidView(
        factory = { viewContext ->
            PlayerView(viewContext).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                this.useController = useController
                this.player = player
                keepScreenOn = true
                // Key events are never consumed here, so they pass through
                setOnKeyListener { _, _, _ -> false }
                onPlayerViewReady(this)
            }
        },
        modifier = modifier,
        update = { view ->
            view.player = player
            view.useController = useController
        },
    )
}

/**
 * stop() comes before setMediaItem so the previous item is discarded. The seek follows prepare()
 * so that it applies to the new item.
 */
private fun VodPlayerController.startPlayback(url: String, startPos: Long = 0L) {
    setError(null)
    setLoading(true)
    player.stop()
    player.setMediaItem(MediaItem.fromUri(url))
    player.prepare()
    // A start position of 0 or below skips the seek and plays from the beginning.
    if (startPos > 0) {
        player.seekTo(startPos)
    }
    player.play()
}

/**
 * This interval also sets how stale the position reported through onProgressUpdate can get.
 */
private const val PROGRESS_UPDATE_INTERVAL_MS = 5000L
