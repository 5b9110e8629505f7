package com.talrabex.tv.ui.player

/**
 * One subtitle track offered by the subtitle selector; [trackIndex] is its place in
 * [VodPlayerController.subtitleTracks].
 */
data class SubtitleTrack(
    val trackIndex: Int,
    val label: String,
    val isSelected: Boolean,
)
