package com.talrabex.tv.ui.livetv

/** Stream statistics; every text field defaults to empty. */
data class StreamInfo(
    val videoCodec: String = "",
    val audioCodec: String = "",
    val videoBitrate: String = "",
    val audioBitrate: String = "",
    val fps: String = "",
    val droppedFrames: Int = 0,
    val bufferHealth: String = "",
    val videoResolution: String = "",
    val audioChannels: String = "",
    val audioSampleRate: String = "",
    val totalBitrate: String = "",
)
