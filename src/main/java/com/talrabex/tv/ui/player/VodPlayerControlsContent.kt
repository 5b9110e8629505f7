/*
 * Draws the playback controls overlay: a header with the title, an optional subtitle and an
 * elapsed/total clock, a progress bar when the duration is known, and a row of seek, play/pause,
 * audio and subtitle buttons. It holds no state of its own. Every value comes in as a parameter,
 * and every press goes to a lambda the caller supplies. The clock and bar only move when the
 * caller recomposes this with a new currentPosition.
 */
package com.talrabex.tv.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors

@Composable
internal fun VodPlayerControlsContent(
    duration: Long,
    currentPosition: Long,
    title: String,
    subtitle: String,
    onRewind: () -> Unit,
    isPlaying: Boolean,
    onPlayPause: () -> Unit,
    onFastForward: () -> Unit,
    onAudioClick: () -> Unit,
    onSubtitlesClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(20.dp)
            .fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives this column only the width left after the spacer and the clock. A
            // long title is then cut off with an ellipsis instead of pushing the time off screen.
            Column(modifier = Modifier.weight(1f)) {
                TvText(
                    text = title,
                    color = Color.White,
                    style = TvMaterialTheme.typography.titleLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A blank or whitespace-only subtitle skips both the spacer and the text, so no
                // empty 4dp gap is left under the title.
                if (subtitle.isNotBlank()) {
                    Spacer(modifier = Modifier.height(4.dp))
                    TvText(
                        text = subtitle,
                        color = LunaColors.SoftSky.copy(alpha = 0.9f),
                        style = TvMaterialTheme.typography.labelLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Spacer(modifier = Modifier.width(16.dp))
            // The clock is shown even when duration is 0, unlike the progress bar below.
            TvText(
                text = "${formatTime(currentPosition)} / ${formatTime(duration)}",
                color = Color.White,
                style = TvMaterialTheme.typography.titleMedium,
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Progress bar, shown only when the duration is known
        if (duration > 0) {
            // The duration > 0 guard keeps this from dividing by zero. coerceIn clamps a position
            // that is past the end or negative to the 0..1 range. For example, 30000 of 120000
            // gives 0.25, so a quarter of the track is filled.
            val progress = (currentPosition.toFloat() / duration.toFloat()).coerceIn(0f, 1f)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(6.dp)
                    .background(
                        color = Color.White.copy(alpha = 0.2f),
                        shape = RoundedCornerShape(3.dp),
                    ),
            ) {
                // The fill takes the progress fraction of the track's width and uses the same 3dp
                // rounded shape, so its ends match the track's.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(progress)
                        .background(
                            brush = Brush.horizontalGradient(
                                listOf(
                                    LunaColors.SeatOrange.copy(alpha = 0.9f),
                                    LunaColors.SeatOrange,
                                ),
                            ),
                            shape = RoundedCornerShape(3.dp),
                        ),
                )
            }
            // This spacer sits inside the duration check. When the bar is hidden, only the 16dp
            // spacer above separates the header from the buttons.
            Spacer(modifier = Modifier.height(16.dp))
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both seek buttons say "10s", but the step itself is decided by onRewind and
            // onFastForward, not here.
            ControlButton(
                icon = Icons.Default.FastRewind,
                label = "10s",
                onClick = onRewind,
            )
            // Only this button is passed initialFocus = true.
            PlayPauseButton(
                isPlaying = isPlaying,
                onClick = onPlayPause,
                initialFocus = true,
            )
            ControlButton(
                icon = Icons.Default.FastForward,
                label = "10s",
                onClick = onFastForward,
            )
            // The weighted spacer takes the free width, pushing the audio and subtitle buttons to
            // the right edge. The 12dp spacing still applies on each side of it.
            Spacer(modifier = Modifier.weight(1f))
            ControlButton(
                icon = Icons.Default.Audiotrack,
                label = "Audio",
                onClick = onAudioClick,
            )
            ControlButton(
                icon = Icons.Default.Subtitles,
                label = "Subs",
                onClick = onSubtitlesClick,
            )
        }
    }
}
