package com.talrabex.tv.ui.livetv

/** Represents an available audio track in a media item. */
data class AudioTrackInfo(
    val groupUid: Int,
    val trackIndex: Int,
    val language: String?,
    val label: String?,
    val mimeType: String?,
    val channels: Int?,
    val sampleRate: Int?,
    val bitrate: Int?,
    val selected: Boolean,
)
