/*
 * Plays a live stream through a Media3 ExoPlayer hosted in Compose, restarts it after failures,
 * and reports video size, audio tracks and stream details to the caller.
 * rememberLivePlayerController builds one player per composition and calls controller.release()
 * when that composition leaves. LivePlayer attaches a listener that forwards player events to the
 * callbacks and sends errors and ended playback to scheduleRetry. controller.currentUrl and
 * controller.retryAttempt are the shared state: a URL change resets both and starts playback, and
 * a pending retry only restarts if the URL is still the same. Audio choices come back as
 * AudioSelection requests, which are matched against the groups that collectAudioTracks reported.
 */
package com.talrabex.tv.ui.livetv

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
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val TAG = "LivePlayer"

/**
 * Upper bound on the delay before a restart. The doubling in scheduleRetry first exceeds it on the
 * fifth attempt, where 16000 is capped to 15000.
 */
private const val MAX_BACKOFF_MS = 15_000L

/**
 * scheduleRetry stops restarting after this many consecutive attempts. The count goes back to 0 on
 * STATE_READY or when a new URL is set.
 */
private const val MAX_RETRIES = 10

@Composable
fun rememberLivePlayerController(context: Context = LocalContext.current): LivePlayerController {
    // Keyed on the context, so the application context is looked up again only when LocalContext
    // changes. The player holds that context rather than the composable's own Context.
    val appContext = remember(context) { context.applicationContext }
    val scope = rememberCoroutineScope()
    // Has no keys, so the controller and its player are built once and survive recomposition.
    val controller = remember {
        val renderersFactory = DefaultRenderersFactory(appContext)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
        val livePlayer = ExoPlayer.Builder(appContext, renderersFactory).build()
        // startPlayback also calls play(), but this makes prepare() alone enough to start output.
        livePlayer.playWhenReady = true
        // Retries are launched in this composition-bound scope, so their pending delays are
        // cancelled once the caller leaves composition.
        LivePlayerController(scope, true, livePlayer)
    }
    DisposableEffect(controller) {
        onDispose { controller.release() }
    }
    return controller
}

/**
 * Overload that owns its own controller, so the player is created and released with this call site
 * and nothing is shared with other LivePlayer calls.
 */
@Composable
fun LivePlayer(
    streamUrl: String,
    modifier: Modifier = Modifier,
    useController: Boolean = false,
    onVideoSizeChanged: (width: Int, height: Int) -> Unit = { _, _ -> },
    onAudioTracksChanged: (List<AudioTrackInfo>) -> Unit = {},
    onStreamInfoChanged: (StreamInfo) -> Unit = {},
    audioSelectionRequest: AudioSelection? = null
) {
    val controller = rememberLivePlayerController()
    LivePlayer(
        controller = controller,
        streamUrl = streamUrl,
        modifier = modifier,
        useController = useController,
        onVideoSizeChanged = onVideoSizeChanged,
        onAudioTracksChanged = onAudioTracksChanged,
        onStreamInfoChanged = onStreamInfoChanged,
        audioSelectionRequest = audioSelectionRequest
    )
}

/**
 * The caller supplies the controller, which lets playback state, the current URL and the retry
 * count outlive this composable or be shared between calls.
 */
@Composable
fun LivePlayer(
    controller: LivePlayerController,
    streamUrl: String,
    modifier: Modifier = Modifier,
    useController: Boolean = false,
    onVideoSizeChanged: (width: Int, height: Int) -> Unit = { _, _ -> },
    onAudioTracksChanged: (List<AudioTrackInfo>) -> Unit = {},
    onStreamInfoChanged: (StreamInfo) -> Unit = {},
    audioSelectionRequest: AudioSelection? = null
) {
    val player = controller.player
    val scope = controller.scope

    // Keyed on the player, so a replaced player gets a fresh listener and the old one is removed
    // on dispose.
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                onVideoSizeChanged.invoke(videoSize.width, videoSize.height)
            }

            override fun onPlayerError(error: PlaybackException) {
                scheduleRetry(controller, scope, player, "player_error:${error.errorCodeName}")
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // An ended live stream is handled like a failure and restarted from the same
                    // URL.
                    Player.STATE_ENDED -> scheduleRetry(controller, scope, player, "state_ended")
                    Player.STATE_READY -> {
                        // Reset retry attempts on successful playback
                        controller.retryAttempt = 0
                        player.currentTracks?.let { onStreamInfoChanged(extractStreamInfo(player, it)) }
                    }
                    Player.STATE_BUFFERING -> {
                        // Refresh stream info when buffering starts
                        player.currentTracks?.let { onStreamInfoChanged(extractStreamInfo(player, it)) }
                    }
                }
            }

            // Each track change refreshes both the audio list and the stream details, so a
            // language or quality switch shows up without a state change.
            override fun onTracksChanged(tracks: Tracks) {
                onAudioTracksChanged(collectAudioTracks(tracks))
                onStreamInfoChanged(extractStreamInfo(player, tracks))
            }
        }
        player.addListener(listener)
        onDispose { player.removeListener(listener) }
    }

    // Keyed on the request object, so an equal request is not applied twice. A null request leaves
    // the current selection untouched.
    LaunchedEffect(audioSelectionRequest) {
        if (audioSelectionRequest != null) {
            applyAudioSelection(player, audioSelectionRequest)
        }
    }

    LaunchedEffect(streamUrl) {
        when {
            // The check reads the controller rather than composition state. A LivePlayer remounted
            // on a controller already playing this URL therefore does not restart the stream.
            controller.currentUrl == streamUrl -> return@LaunchedEffect
            else -> {
                controller.currentUrl = streamUrl
                controller.retryAttempt = 0
                // A blank URL only stops the player, and scheduleRetry returns early for blank
                // URLs, so no restart follows.
                if (streamUrl.isBlank()) {
                    player.stop()
                } else {
                    startPlayback(player, streamUrl)
                }
            }
        }
    }

    // The remembered lambda keeps the same identity across recompositions. AndroidView calls the
    // factory once per view, and viewUpdater applies later changes.
    val viewFactory = remember(player, useController) {
        { ctx: Context ->
            PlayerView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.useController = useController
                this.player = player
                // Applies only while this view is attached, so the screen stays awake only during
                // playback on screen.
                keepScreenOn = true
            }
        }
    }

    // Rebinds on every update pass, so a new player or controller setting reaches a view that was
    // built earlier.
    val viewUpdater = remember(player, useController) {
        { view: PlayerView ->
            view.player = player
            view.useController = useController
        }
    }

    AndroidView(
        modifier = modifier,
        factory = viewFactory,
        update = viewUpdater
    )
}

private fun startPlayback(player: ExoPlayer, url: String) {
    // stop() clears any earlier error or ended state so prepare() reloads the item. Both new URLs
    // and retries go through here.
    player.stop()
    player.setMediaItem(MediaItem.fromUri(url))
    player.prepare()
    player.play()
}

/**
 * The URL is captured now and compared after the delay. A channel change during the wait cancels
 * the restart without touching the new stream.
 */
private fun scheduleRetry(controller: LivePlayerController, scope: CoroutineScope, player: ExoPlayer, reason: String) {
    val url = controller.currentUrl
    
    // No URL to retry
    if (url.isNullOrBlank()) {
        return
    }

    // Too many retry attempts
    if (controller.retryAttempt >= MAX_RETRIES) {
        return
    }

    // The counter is incremented before the shift, so the first retry uses a shift of 0.
    controller.retryAttempt++
    
    // Exponential backoff: 1s, 2s, 4s, 8s, 15s (capped)
    val backoffMs = (1000L shl (controller.retryAttempt - 1)).coerceAtMost(MAX_BACKOFF_MS)
    
    scope.launch {
        delay(backoffMs)
        
        // Only retry if we're still on the same URL
        if (controller.currentUrl == url) {
            startPlayback(player, url)
        }
    }
}

/**
 * Lists every track of every audio group, not only the selected ones, in group then index order.
 * isTrackSelected marks the one that is currently playing.
 */
private fun collectAudioTracks(tracks: Tracks): List<AudioTrackInfo> {
    val result = mutableListOf<AudioTrackInfo>()

    tracks.groups.forEach { group ->
        if (group.type == C.TRACK_TYPE_AUDIO) {
            val mediaTrackGroup = group.mediaTrackGroup
            // The identity hash of the group object serves as its id. applyAudioSelection finds
            // the group again by the same hash, so a request matches only while the player still
            // reports that group object.
            val groupHash = System.identityHashCode(mediaTrackGroup)
            for (index in 0 until mediaTrackGroup.length) {
                val format = mediaTrackGroup.getFormat(index)
                // Uses the label when there is one, otherwise the language. Both can be null.
                val displayName = format.label ?: format.language

                // A bitrate of NO_VALUE becomes null instead of -1.
                result += AudioTrackInfo(
                    groupHash,
                    index,
                    format.language,
                    displayName,
                    format.sampleMimeType,
                    format.channelCount,
                    format.sampleRate,
                    if (format.bitrate != Format.NO_VALUE) format.bitrate else null,
                    group.isTrackSelected(index)
                )
            }
        }
    }

    return result
}

/**
 * Builds display strings from the selected video and audio tracks, using an empty string for
 * anything unknown. If several tracks of one type are selected, the last one wins.
 */
private fun extractStreamInfo(player: ExoPlayer, tracks: Tracks): StreamInfo {
    var videoCodec = ""
    var audioCodec = ""
    var videoBitrate = ""
    var audioBitrate = ""
    var fps = ""
    var videoResolution = ""
    var audioChannels = ""
    var audioSampleRate = ""

    tracks.groups.forEach { group ->
        when {
            // Look for selected video track info
            group.type == C.TRACK_TYPE_VIDEO && group.isSelected -> {
                val mediaTrackGroup = group.mediaTrackGroup
                for (index in 0 until mediaTrackGroup.length) {
                    if (group.isTrackSelected(index)) {
                        val format = mediaTrackGroup.getFormat(index)
                        
                        // Video codec from sample MIME type
                        videoCodec = when {
                            // Matches substrings in order, and unknown types fall back to the
                            // uppercased MIME subtype. For example, "video/mp4v-es" becomes
                            // "MP4V-ES", and a null MIME type gives "".
                            format.sampleMimeType?.contains("avc") == true -> "H.264"
                            format.sampleMimeType?.contains("hevc") == true || 
                            format.sampleMimeType?.contains("hvc") == true -> "H.265"
                            format.sampleMimeType?.contains("vp9") == true -> "VP9"
                            format.sampleMimeType?.contains("vp8") == true -> "VP8"
                            format.sampleMimeType?.contains("av01") == true -> "AV1"
                            else -> format.sampleMimeType?.substringAfter("/")?.uppercase() ?: ""
                        }
                        
                        // Video bitrate from format
                        if (format.bitrate != Format.NO_VALUE && format.bitrate > 0) {
                            // For example, 4_500_000 becomes "4.5 Mbps".
                            videoBitrate = "%.1f Mbps".format(format.bitrate / 1_000_000.0)
                        }
                        
                        // Frame rate from format
                        if (format.frameRate.toInt() != Format.NO_VALUE && format.frameRate > 0) {
                            fps = "%.0f fps".format(format.frameRate)
                        }
                        
                        // Video resolution
                        if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE && 
                            format.width > 0 && format.height > 0) {
                            videoResolution = "${format.width}x${format.height}"
                        }
                    }
                }
            }
            // Look for selected audio track info
            group.type == C.TRACK_TYPE_AUDIO && group.isSelected -> {
                val mediaTrackGroup = group.mediaTrackGroup
                for (index in 0 until mediaTrackGroup.length) {
                    if (group.isTrackSelected(index)) {
                        val format = mediaTrackGroup.getFormat(index)
                        
                        // Audio codec from sample MIME type
                        audioCodec = when {
                            // "audio/mp4a-latm" matches the first branch and becomes AAC. The ac-3
                            // branch is tested before eac3.
                            format.sampleMimeType?.contains("mp4a") == true -> "AAC"
                            format.sampleMimeType?.contains("ac-3") == true -> "AC3"
                            format.sampleMimeType?.contains("eac3") == true -> "EAC3"
                            format.sampleMimeType?.contains("mp3") == true -> "MP3"
                            format.sampleMimeType?.contains("opus") == true -> "Opus"
                            format.sampleMimeType?.contains("vorbis") == true -> "Vorbis"
                            else -> format.sampleMimeType?.substringAfter("/")?.uppercase() ?: ""
                        }
                        
                        // Audio bitrate
                        if (format.bitrate != Format.NO_VALUE && format.bitrate > 0) {
                            // Integer division, so 127_999 shows as "127 kbps".
                            audioBitrate = "${format.bitrate / 1000} kbps"
                        }
                        
                        // Audio channels
                        if (format.channelCount != Format.NO_VALUE && format.channelCount > 0) {
                            // 6 and 8 channels are shown as the usual surround layouts, and any
                            // other count as, for example, "4ch".
                            audioChannels = when (format.channelCount) {
                                1 -> "Mono"
                                2 -> "Stereo"
                                6 -> "5.1"
                                8 -> "7.1"
                                else -> "${format.channelCount}ch"
                            }
                        }

                        // Audio sample rate
                        if (format.sampleRate != Format.NO_VALUE && format.sampleRate > 0) {
                            // For example, 44100 becomes "44.1 kHz" and 48000 becomes "48.0 kHz".
                            audioSampleRate = "%.1f kHz".format(format.sampleRate / 1000.0)
                        }
                    }
                }
            }
        }
    }

    // Get performance metrics
    var droppedFrames = 0
    var bufferHealth = "Unknown"

    try {
        // Dropped frames are not tracked and stay at 0
        if (player.videoFormat != null) {
            droppedFrames = 0 
        }
    } catch (e: Exception) {
        // Ignore errors
    }
    
    // Buffer health based on player state
    bufferHealth = when (player.playbackState) {
        Player.STATE_READY -> "Good"
        Player.STATE_BUFFERING -> "Buffering..."
        Player.STATE_IDLE -> "Idle"
        else -> "Unknown"
    }

    // Summing all selected track bitrates
    var totalBitrateVal = 0
    // Sums the selected tracks of every type. For example, video at 4_000_000 plus audio at
    // 128_000 gives 4.128, shown as "4.1 Mbps".
    tracks.groups.forEach { group ->
        if (group.isSelected) {
            val mediaTrackGroup = group.mediaTrackGroup
            for (index in 0 until mediaTrackGroup.length) {
                if (group.isTrackSelected(index)) {
                    val format = mediaTrackGroup.getFormat(index)
                    if (format.bitrate != Format.NO_VALUE && format.bitrate > 0) {
                        totalBitrateVal += format.bitrate
                    }
                }
            }
        }
    }
    val totalBitrate = if (totalBitrateVal > 0) "%.1f Mbps".format(totalBitrateVal / 1_000_000.0) else ""

    // Fallback: use the total bitrate if the video bitrate is missing
    val finalVideoBitrate = if (videoBitrate.isBlank() && totalBitrate.isNotBlank()) totalBitrate else videoBitrate

    return StreamInfo(
        videoCodec,
        audioCodec,
        finalVideoBitrate,
        audioBitrate,
        fps,
        droppedFrames,
        bufferHealth,
        videoResolution,
        audioChannels,
        audioSampleRate,
        totalBitrate
    )
}

private fun applyAudioSelection(player: ExoPlayer, selection: AudioSelection) {
    val tracks = player.currentTracks ?: return

    when (selection) {
        is AudioSelection.ByLanguage -> {
            // Audio overrides are cleared first, because an override would otherwise keep forcing
            // its track over the language preference.
            val parameters = player.trackSelectionParameters
                .buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                .setPreferredAudioLanguage(selection.language)
                .build()
            player.trackSelectionParameters = parameters
        }

        is AudioSelection.ByOverride -> {
            // If no audio group still has the requested identity hash, for example after the
            // tracks were rebuilt, the request is dropped silently.
            val targetGroup = tracks.groups.firstOrNull {
                it.type == C.TRACK_TYPE_AUDIO && System.identityHashCode(it.mediaTrackGroup) == selection.groupUid
            } ?: return

            val mediaTrackGroup = targetGroup.mediaTrackGroup
            // An index outside the group is ignored rather than passed to TrackSelectionOverride.
            if (selection.trackIndex !in 0 until mediaTrackGroup.length) return

            val override = TrackSelectionOverride(mediaTrackGroup, listOf(selection.trackIndex))

            // The preferred language and any earlier audio overrides are cleared, so this single
            // override alone decides the audio track.
            val newParameters = player.trackSelectionParameters
                .buildUpon()
                .setPreferredAudioLanguage(null)
                .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                .addOverride(override)
                .build()

            player.trackSelectionParameters = newParameters
        }
    }
}
