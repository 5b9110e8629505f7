package com.talrabex.tv.ui.player

/**
 * One audio track offered by the audio selector; [trackIndex] is its place in
 * [VodPlayerController.audioTracks].
 */
data class AudioTrack(
    val trackIndex: Int,
    val label: String,
    val isSelected: Boolean,
)
