package com.talrabex.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A thin watched-progress bar: [progress] (0..1) of the track filled with [progressColor]. */
@Composable
fun ProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    height: Dp = 4.dp,
    trackColor: Color = Color.White.copy(alpha = 0.2f),
    progressColor: Color = Color.White,
) {
    // Half the height rounds the ends fully; both boxes share it so the fill matches the track.
    val shape = RoundedCornerShape(height / 2)
    Box(modifier = modifier.height(height).background(trackColor, shape)) {
        // Progress outside 0..1 is clamped, so the fill never overruns the track.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .background(progressColor, shape)
        )
    }
}

/**
 * Watched fraction of a title: [continueWatch] is the saved position in seconds, [duration] the
 * stored length as "m", "m:s" or "h:m:s" (the form the progress is saved with). 0 when either is
 * missing or the length is unknown.
 */
fun calculateProgress(continueWatch: Int?, duration: String?): Float {
    val position = continueWatch ?: return 0f
    // Any part that is not a number makes the whole result 0.
    val parts = duration?.split(":")?.map { it.trim().toIntOrNull() ?: return 0f } ?: return 0f
    val totalSeconds = when (parts.size) {
        // A single number is minutes: "90" gives 5400 seconds.
        1 -> parts[0] * 60
        2 -> parts[0] * 60 + parts[1]
        // "1:30:00" gives 5400 seconds; a saved position of 2700 gives 0.5.
        3 -> parts[0] * 3600 + parts[1] * 60 + parts[2]
        else -> 0
    }
    // Zero, negative or more than three parts give 0 rather than dividing by zero.
    if (totalSeconds <= 0) return 0f
    // A position past the end still reads as full, 1.
    return (position.toFloat() / totalSeconds).coerceIn(0f, 1f)
}
