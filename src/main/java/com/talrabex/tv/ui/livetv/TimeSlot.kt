package com.talrabex.tv.ui.livetv

/**
 * Private to this file; start and end are plain seconds values with a display label.
 */
private data class TimeSlot(
    val startSeconds: Long,
    val endSeconds: Long,
    val label: String,
)
