package com.talrabex.tv.ui.livetv

/**
 * Start and end are plain seconds values with a display label.
 */
internal data class TimeSlot(
    val startSeconds: Long,
    val endSeconds: Long,
    val label: String,
)
