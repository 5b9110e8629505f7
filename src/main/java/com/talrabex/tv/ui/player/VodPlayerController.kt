package com.talrabex.tv.ui.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import kotlinx.coroutines.CoroutineScope

/**
 * Controller for the ExoPlayer of an on-demand stream (movie or episode). [VodPlayer] mirrors the
 * player's events into the Compose state here; the screens read it and drive playback through it.
 * The player is only released here when this controller owns it.
 */
class VodPlayerController(
    internal val scope: CoroutineScope,
    internal val ownsPlayer: Boolean,
    val player: ExoPlayer,
    internal val trackSelector: DefaultTrackSelector,
) {
    /**
     * The stream being played. A screen that stops playback sets it to null, so the same URL loads
     * again when it is opened again.
     */
    var currentUrl by mutableStateOf<String?>(null)

    /** Playback position in milliseconds, updated by [VodPlayer] while playing. */
    @get:JvmName("currentPositionMs")
    var currentPosition by mutableLongStateOf(0L)
        private set

    /** Length in milliseconds; 0 at first, then C.TIME_UNSET (negative) until the player knows it. */
    @get:JvmName("durationMs")
    var duration by mutableLongStateOf(0L)
        private set

    @get:JvmName("isPlayingState")
    var isPlaying by mutableStateOf(false)
        private set

    /** True from the start of a stream until the player is ready, ended or idle. */
    var isLoading by mutableStateOf(false)
        private set

    var isBuffering by mutableStateOf(false)
        private set

    var error by mutableStateOf<String?>(null)
        private set

    @get:JvmName("audioTrackList")
    var audioTracks by mutableStateOf<List<AudioTrack>>(emptyList())
        private set

    @get:JvmName("subtitleTrackList")
    var subtitleTracks by mutableStateOf<List<SubtitleTrack>>(emptyList())
        private set

    fun getCurrentPosition(): Long = currentPosition

    fun getDuration(): Long = duration

    fun isPlaying(): Boolean = isPlaying

    fun getAudioTracks(): List<AudioTrack> = audioTracks

    fun getSubtitleTracks(): List<SubtitleTrack> = subtitleTracks

    fun play() = player.play()

    fun pause() = player.pause()

    /**
     * The position is written at once, so readers see the seek target before VodPlayer's next
     * position update.
     */
    fun seekTo(positionMs: Long) {
        player.seekTo(positionMs)
        currentPosition = positionMs
    }

    /**
     * The property setters are private, so these internal setters are how VodPlayer writes the
     * mirrored state.
     */
    internal fun setCurrentUrl(url: String?) { currentUrl = url }
    internal fun setCurrentPosition(positionMs: Long) { currentPosition = positionMs }
    internal fun setDuration(durationMs: Long) { duration = durationMs }
    internal fun setPlaying(playing: Boolean) { isPlaying = playing }
    internal fun setLoading(loading: Boolean) { isLoading = loading }
    internal fun setBuffering(buffering: Boolean) { isBuffering = buffering }
    internal fun setError(message: String?) { error = message }

    /** Rebuilds the audio and subtitle lists from the player's current tracks. */
    internal fun updateAvailableTracks() {
        val audio = mutableListOf<AudioTrack>()
        val subtitles = mutableListOf<SubtitleTrack>()
        // trackIndex counts tracks of one type across all groups, in group order. This is the same
        // numbering selectTrack rebuilds. Groups of other types are skipped.
        player.currentTracks.groups.forEach { group ->
            for (index in 0 until group.length) {
                val format = group.getTrackFormat(index)
                // The fallback numbers within the group, so tracks in two different groups can
                // both be labelled "Track 1".
                val label = format.label ?: format.language ?: "Track ${index + 1}"
                when (group.type) {
                    C.TRACK_TYPE_AUDIO -> audio += AudioTrack(audio.size, label, group.isTrackSelected(index))
                    C.TRACK_TYPE_TEXT -> subtitles += SubtitleTrack(subtitles.size, label, group.isTrackSelected(index))
                }
            }
        }
        // Whole new lists are assigned rather than edited in place, so Compose sees a changed
        // value.
        audioTracks = audio
        subtitleTracks = subtitles
    }

    /** Selects the audio track at [trackIndex] of [audioTracks]. */
    fun selectAudioTrack(trackIndex: Int) = selectTrack(C.TRACK_TYPE_AUDIO, trackIndex)

    /** Selects the subtitle track at [trackIndex] of [subtitleTracks]. */
    fun selectSubtitleTrack(trackIndex: Int) = selectTrack(C.TRACK_TYPE_TEXT, trackIndex)

    private fun selectTrack(type: Int, trackIndex: Int) {
        // The lists number the tracks of one type across all groups, in the player's order.
        val tracks = player.currentTracks.groups.filter { it.type == type }
            .flatMap { group -> (0 until group.length).map { group to it } }
        // An index outside the rebuilt list returns without touching the parameters.
        val (group, index) = tracks.getOrNull(trackIndex) ?: return
        // Re-enabling the type first lets the override take effect even when that type, such as
        // subtitles, was switched off. setOverrideForType replaces any earlier override for the
        // same type.
        player.trackSelectionParameters = player.trackSelectionParameters
            .buildUpon()
            .setTrackTypeDisabled(type, false)
            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, index))
            .build()
        // The lists are rebuilt from currentTracks straight away. isSelected can still show the
        // previous track until the player applies the new parameters and the lists are rebuilt
        // again.
        updateAvailableTracks()
    }

    /**
     * Safe to call when the player is shared: a borrowed player stays alive for its owner.
     */
    internal fun release() {
        if (ownsPlayer) {
            player.release()
        }
    }
}
