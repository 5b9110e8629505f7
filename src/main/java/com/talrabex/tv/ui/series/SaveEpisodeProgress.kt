/*
 * Saves how far an episode was watched, ignoring playback under 1% and storing position 0 once
 * more than 98% has played.
 */
package com.talrabex.tv.ui.series

internal suspend fun SeriesViewModel.saveEpisodeProgress(episodeId: Int, positionMs: Long, durationMs: Long) {
    if (durationMs <= 0L) return
    val posSec = (positionMs / 1000L).toInt()
    val durSec = (durationMs / 1000L).toInt()
    val durStr = formatDuration(durSec)
    // For example, 59,000 ms of 60,000 ms gives about 0.983, which is above 0.98, so position 0 is
    // saved with the duration text.
    val watchedFraction = positionMs.toFloat() / durationMs.toFloat()
    when {
        watchedFraction < 0.01f -> return  // barely started
        watchedFraction > 0.98f -> repo.updateEpisodeProgress(episodeId, 0, durStr)  // finished → reset
        else -> repo.updateEpisodeProgress(episodeId, posSec, durStr)
    }
}
