/*
 * Draws the TV playback controls for video on demand: a panel with title, progress bar, elapsed
 * and total time and a row of focusable buttons, plus full-screen pickers for audio and subtitle
 * tracks and a spinning loading overlay. None of these composables hold playback state. Position,
 * duration, play state and track lists come in as parameters, and every press goes out through a
 * callback, so the caller must recompose with new values for anything to change. Buttons and track
 * rows track their own focus in remembered state to restyle themselves. Elements marked for
 * initial focus ask for it through a FocusRequester.
 */
package com.talrabex.tv.ui.player

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateValue
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvSurface
import com.talrabex.tv.ui.components.TvSurfaceDefaults
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors

/**
 * VOD player control overlay
 */
@Composable
fun VodPlayerControls(
    title: String,
    subtitle: String = "",
    currentPosition: Long = 0L,
    duration: Long = 0L,
    isPlaying: Boolean = false,
    onPlayPause: () -> Unit = {},
    onRewind: () -> Unit = {},
    onFastForward: () -> Unit = {},
    onAudioClick: () -> Unit = {},
    onSubtitlesClick: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The same shape goes to the border, the shadow and the surface, so outline, shadow and fill
    // all follow one 18 dp rounded outline.
    val borderShape = RoundedCornerShape(18.dp)
    
    // Width is held between 600 and 1200 dp while height follows the content. The border gradient
    // runs from a faint overlay color to a half-transparent sky tone.
    TvSurface(
        modifier = modifier
            .wrapContentHeight()
            .widthIn(min = 600.dp, max = 1200.dp)
            .border(
                width = 1.5.dp,
                brush = Brush.linearGradient(
                    listOf(
                        LunaColors.Overlay20,
                        LunaColors.SoftSky.copy(alpha = 0.45f)
                    )
                ),
                shape = borderShape
            )
            .shadow(28.dp, borderShape),
        shape = borderShape,
        colors = TvSurfaceDefaults.colors(
            containerColor = LunaColors.MidnightPlum.copy(alpha = 0.92f)
        ),
        tonalElevation = 8.dp
    ) {
        // Fraction of playback done, clamped to 0..1 so a position past the end, or a negative
        // one, cannot overfill or invert the bar. With duration 120000 and position 90000 it is
        // 0.75. When duration is 0 or less the float division is skipped, which keeps the bar
        // empty instead of producing NaN or infinity.
        val progress = if (duration > 0) {
            (currentPosition.toFloat() / duration).coerceIn(0f, 1f)
        } else 0f
        
        // Content is stacked in this order: title, optional subtitle, progress bar, time labels,
        // then the button row.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 32.dp, vertical = 24.dp)
        ) {
            // The title is limited to one line and ends in an ellipsis when too long, so a long
            // title never adds height to the panel.
            TvText(
                text = title,
                style = TvMaterialTheme.typography.headlineMedium,
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            
            // An empty subtitle adds nothing to the layout, so the progress bar then sits 16 dp
            // under the title.
            if (subtitle.isNotEmpty()) {
                TvText(
                    text = subtitle,
                    style = TvMaterialTheme.typography.bodyMedium,
                    color = LunaColors.SoftSky,
                    maxLines = 1
                )
            }
            
            Spacer(modifier = Modifier.height(16.dp))
            
            // Playback progress
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .background(LunaColors.Overlay20, RoundedCornerShape(2.dp))
            ) {
                // The filled part takes progress as its share of the track's width, so 0.75 covers
                // three quarters of the 4 dp track. It is drawn inside the grey track Box, so it
                // overlays the track from the left edge.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(progress)
                        .fillMaxHeight()
                        .background(LunaColors.SoftSky, RoundedCornerShape(2.dp))
                )
            }
            
            Spacer(modifier = Modifier.height(8.dp))
            
            // SpaceBetween pins elapsed time to the left edge and total duration to the right,
            // lined up with the ends of the bar above.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Elapsed time as formatted by formatTime; zero or a negative position reads
                // "00:00".
                TvText(
                    text = formatTime(currentPosition),
                    style = TvMaterialTheme.typography.bodyMedium,
                    color = Color.White
                )
                // Total length; a duration of 0 also reads "00:00", matching the empty bar.
                TvText(
                    text = formatTime(duration),
                    style = TvMaterialTheme.typography.bodyMedium,
                    color = Color.White
                )
            }
            
            Spacer(modifier = Modifier.height(16.dp))
            
            // Playback buttons
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each button only forwards its click to the matching callback; the panel itself
                // does not seek or change playback.
                ControlButton(
                    icon = Icons.Default.FastRewind,
                    label = "Rewind",
                    onClick = onRewind
                )
                // Play/pause is the only control here given initialFocus, so remote focus lands on
                // it when the panel first composes rather than on Rewind to its left.
                PlayPauseButton(
                    isPlaying = isPlaying,
                    onClick = onPlayPause,
                    initialFocus = true
                )
                ControlButton(
                    icon = Icons.Default.FastForward,
                    label = "Forward",
                    onClick = onFastForward
                )
                // Audio and Subtitles only fire callbacks; the track pickers further down are
                // separate composables the caller must show.
                ControlButton(
                    icon = Icons.Default.Audiotrack,
                    label = "Audio",
                    onClick = onAudioClick
                )
                ControlButton(
                    icon = Icons.Default.Subtitles,
                    label = "Subtitles",
                    onClick = onSubtitlesClick
                )
            }
        }
    }
}

/**
 * A 90 by 70 dp card with an icon above a text label. The card's own border is set transparent for
 * both states, so the visible outline comes only from the border modifier, which changes width and
 * colors with local focus state.
 */
@Composable
internal fun ControlButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    initialFocus: Boolean = false
) {
    val borderShape = RoundedCornerShape(12.dp)
    // Mirrors the card's focus, is written by onFocusChanged, and drives border width, gradient
    // and container color. It starts false, so the first frame is drawn unfocused even when focus
    // is about to be requested.
    var isFocused by remember { mutableStateOf(false) }
    // Remembered so the same requester survives recomposition; it is attached to the card only
    // when initialFocus is true.
    val focusRequester = remember { FocusRequester() }
    
    // Keyed on initialFocus, so focus is requested after the first composition and again only if
    // the flag changes. The guard matches the conditional focusRequester modifier below, so
    // requestFocus is called only on a requester that is attached.
    LaunchedEffect(initialFocus) {
        if (initialFocus) {
            focusRequester.requestFocus()
        }
    }
    
    // isFocused is Compose state, so each focus change recomposes the card with the new border and
    // container. Focused, the border is 2 dp from white to sky; unfocused, it is 1 dp in a flat
    // overlay color.
    TvCard(
        onClick = onClick,
        modifier = modifier
            .size(width = 90.dp, height = 70.dp)
            .onFocusChanged {
                // Fires on every focus change, including loss of focus when the remote moves on,
                // so the flag returns to false and the unfocused style comes back.
                isFocused = it.isFocused
            }
            .then(
                if (initialFocus) {
                    // Without initialFocus the empty Modifier leaves the chain unchanged.
                    Modifier.focusRequester(focusRequester)
                } else Modifier
            )
            .border(
                width = if (isFocused) 2.dp else 1.dp,
                brush = Brush.linearGradient(
                    listOf(
                        if (isFocused) Color.White else LunaColors.Overlay20,
                        if (isFocused) LunaColors.SoftSky else LunaColors.Overlay20
                    )
                ),
                shape = borderShape
            ),
        shape = borderShape,
        colors = TvCardDefaults.cardColors(
            containerColor = if (isFocused) {
                // The focused fill is violet at 65% opacity; the unfocused fill is a dim wine tone
                // at 35%, so the focused button stands out in the row.
                LunaColors.VioletIndigo.copy(alpha = 0.65f)
            } else {
                LunaColors.WineShadow.copy(alpha = 0.35f)
            }
        ),
        border = TvCardDefaults.border(
            border = BorderStroke(0.dp, Color.Transparent),
            focusedBorder = BorderStroke(0.dp, Color.Transparent)
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The label doubles as the icon's content description, so accessibility services read
            // the same word shown under the icon.
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(28.dp),
                tint = Color.White
            )
            Spacer(modifier = Modifier.height(4.dp))
            TvText(
                text = label,
                style = TvMaterialTheme.typography.labelSmall,
                color = Color.White,
                maxLines = 1
            )
        }
    }
}

/**
 * A circular 80 dp version of ControlButton with the same focus handling and a thicker border: 3
 * dp when focused, 2 dp otherwise. The icon and its description follow isPlaying alone. A click
 * does not flip that flag, so the icon changes only when the caller recomposes with a new
 * isPlaying.
 */
@Composable
internal fun PlayPauseButton(
    isPlaying: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    initialFocus: Boolean = false
) {
    // CircleShape is reused for both the border and the card shape, so the ring and the fill stay
    // round together.
    val circleShape = CircleShape
    var isFocused by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    
    // Same guard as in ControlButton: the requester is attached, and focus requested, only when
    // initialFocus is true.
    LaunchedEffect(initialFocus) {
        if (initialFocus) {
            focusRequester.requestFocus()
        }
    }
    
    TvCard(
        onClick = onClick,
        modifier = modifier
            .size(80.dp)
            .onFocusChanged {
                isFocused = it.isFocused
            }
            .then(
                if (initialFocus) {
                    Modifier.focusRequester(focusRequester)
                } else Modifier
            )
            .border(
                width = if (isFocused) 3.dp else 2.dp,
                brush = Brush.linearGradient(
                    listOf(
                        if (isFocused) Color.White else LunaColors.SoftSky.copy(alpha = 0.5f),
                        if (isFocused) LunaColors.SoftSky else LunaColors.VioletIndigo.copy(alpha = 0.5f)
                    )
                ),
                shape = circleShape
            ),
        shape = circleShape,
        colors = TvCardDefaults.cardColors(
            containerColor = if (isFocused) {
                // Focus turns the fill to a sky tone at 80% opacity; without focus it is violet at
                // 70%.
                LunaColors.SoftSky.copy(alpha = 0.8f)
            } else {
                LunaColors.VioletIndigo.copy(alpha = 0.7f)
            }
        ),
        border = TvCardDefaults.border(
            border = BorderStroke(0.dp, Color.Transparent),
            focusedBorder = BorderStroke(0.dp, Color.Transparent)
        )
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Pause is shown while playing and Play while paused, so the icon names the action a
            // press will trigger.
            Icon(
                imageVector = if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                contentDescription = if (isPlaying) "Pause" else "Play",
                modifier = Modifier.size(40.dp),
                tint = Color.White
            )
        }
    }
}

/**
 * Formats milliseconds as a clock string and drops the hour field below one hour. Zero or negative
 * input returns "00:00". For 3725000 ms, 3725 s gives 1 hour, 2 minutes and 5 seconds, so
 * "01:02:05"; for 125000 ms hours are 0, so "02:05". Integer division truncates partial seconds,
 * so 1999 ms shows "00:01".
 */
internal fun formatTime(milliseconds: Long): String {
    if (milliseconds <= 0) return "00:00"
    
    val seconds = milliseconds / 1000
    // Hours are not capped, and %02d only sets a minimum width, so 100 hours prints as
    // "100:00:00".
    val hours = seconds / 3600
    // The remainder by 3600 removes whole hours first, keeping minutes in 0..59.
    val minutes = (seconds % 3600) / 60
    val secs = seconds % 60
    
    return if (hours > 0) {
        String.format("%02d:%02d:%02d", hours, minutes, secs)
    } else {
        String.format("%02d:%02d", minutes, secs)
    }
}

/**
 * A full-screen picker listing audio tracks as rows; the row whose track is marked selected shows
 * a check mark and asks for focus. Choosing a row reports that track's trackIndex through
 * onTrackSelected and then calls onDismiss, so the choice reaches the caller before the close
 * request. The Back hint is text only; this composable has no key handling of its own.
 */
@Composable
fun AudioTrackSelectorDialog(
    audioTracks: List<AudioTrack>,
    onTrackSelected: (Int) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Full-screen dimmed, focusable backdrop
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f))
            .focusable(),
        contentAlignment = Alignment.Center
    ) {
        // One rounded shape bounds the border, the shadow and the surface.
        val borderShape = RoundedCornerShape(20.dp)
        
        TvSurface(
            modifier = Modifier
                .widthIn(min = 500.dp, max = 700.dp)
                .wrapContentHeight()
                .border(
                    width = 2.dp,
                    brush = Brush.linearGradient(
                        listOf(LunaColors.SoftSky, LunaColors.VioletIndigo)
                    ),
                    shape = borderShape
                )
                .shadow(32.dp, borderShape),
            shape = borderShape,
            colors = TvSurfaceDefaults.colors(
                containerColor = LunaColors.MidnightPlum.copy(alpha = 0.95f)
            ),
            tonalElevation = 12.dp
        ) {
            // Padding comes before fillMaxWidth, so the 32 dp inset sits inside the surface and
            // the content fills the width that remains.
            Column(
                modifier = Modifier
                    .padding(32.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TvText(
                    text = "Audio Tracks",
                    style = TvMaterialTheme.typography.headlineMedium,
                    color = Color.White,
                    modifier = Modifier.padding(bottom = 24.dp)
                )
                
                // An empty list shows a muted notice instead of rows, which leaves the backdrop as
                // the only focusable element in the dialog.
                if (audioTracks.isEmpty()) {
                    TvText(
                        text = "No audio tracks available",
                        style = TvMaterialTheme.typography.bodyLarge,
                        color = Color.White.copy(alpha = 0.6f),
                        modifier = Modifier.padding(vertical = 16.dp)
                    )
                } else {
                    // Track list
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // One row per track, in list order. initialFocus follows isSelected, so
                        // the currently selected track is focused when the dialog opens; if
                        // several tracks are marked selected, each of them requests focus.
                        audioTracks.forEach { track ->
                            TrackSelectionItem(
                                label = track.label,
                                isSelected = track.isSelected,
                                onClick = { 
                                    onTrackSelected(track.trackIndex)
                                    onDismiss()
                                },
                                initialFocus = track.isSelected
                            )
                        }
                    }
                }
                
                // The gap between the list, or the empty notice, and the centered close hint.
                Spacer(modifier = Modifier.height(16.dp))
                
                // Close hint
                TvText(
                    text = "Press Back to close",
                    style = TvMaterialTheme.typography.bodyMedium,
                    color = LunaColors.SoftSky.copy(alpha = 0.7f),
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
            }
        }
    }
}

/**
 * Same layout and flow as AudioTrackSelectorDialog, fed with subtitle tracks. The selected row is
 * checked and asks for focus, and a choice reports its trackIndex before onDismiss is called.
 */
@Composable
fun SubtitleSelectorDialog(
    subtitleTracks: List<SubtitleTrack>,
    onTrackSelected: (Int) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Full-screen dimmed, focusable backdrop
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f))
            .focusable(),
        contentAlignment = Alignment.Center
    ) {
        val borderShape = RoundedCornerShape(20.dp)
        
        TvSurface(
            modifier = Modifier
                .widthIn(min = 500.dp, max = 700.dp)
                .wrapContentHeight()
                .border(
                    width = 2.dp,
                    brush = Brush.linearGradient(
                        listOf(LunaColors.SoftSky, LunaColors.VioletIndigo)
                    ),
                    shape = borderShape
                )
                .shadow(32.dp, borderShape),
            shape = borderShape,
            colors = TvSurfaceDefaults.colors(
                containerColor = LunaColors.MidnightPlum.copy(alpha = 0.95f)
            ),
            tonalElevation = 12.dp
        ) {
            Column(
                modifier = Modifier
                    .padding(32.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TvText(
                    text = "Subtitles",
                    style = TvMaterialTheme.typography.headlineMedium,
                    color = Color.White,
                    modifier = Modifier.padding(bottom = 24.dp)
                )
                
                // With no subtitle tracks, only the muted notice and the close hint are shown.
                if (subtitleTracks.isEmpty()) {
                    TvText(
                        text = "No subtitles available",
                        style = TvMaterialTheme.typography.bodyLarge,
                        color = Color.White.copy(alpha = 0.6f),
                        modifier = Modifier.padding(vertical = 16.dp)
                    )
                } else {
                    // Track list
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Each row's click lambda captures its own track, so the index reported
                        // belongs to the row pressed, not to whichever row is marked selected.
                        subtitleTracks.forEach { track ->
                            TrackSelectionItem(
                                label = track.label,
                                isSelected = track.isSelected,
                                onClick = { 
                                    onTrackSelected(track.trackIndex)
                                    onDismiss()
                                },
                                initialFocus = track.isSelected
                            )
                        }
                    }
                }
                
                Spacer(modifier = Modifier.height(16.dp))
                
                // Close hint
                TvText(
                    text = "Press Back to close",
                    style = TvMaterialTheme.typography.bodyMedium,
                    color = LunaColors.SoftSky.copy(alpha = 0.7f),
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
            }
        }
    }
}

/**
 * One row in the track dialogs, shaped by two signals. isSelected comes from the caller and sets
 * the fill, the border and the check mark. isFocused is tracked locally and only brightens the
 * label text. The focused fill is handed to TvCard as focusedContainerColor.
 */
@Composable
private fun TrackSelectionItem(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    initialFocus: Boolean = false
) {
    // The shape is passed to the card only; this row's outline comes from the card's border
    // parameter, not from a border modifier.
    val itemShape = RoundedCornerShape(12.dp)
    var isFocused by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    
    // Request focus for selected item when dialog opens
    LaunchedEffect(initialFocus) {
        if (initialFocus) {
            focusRequester.requestFocus()
        }
    }
    
    // The two branches differ only in the focusRequester modifier. It is attached just when
    // initialFocus is true, so the LaunchedEffect above never requests focus through an unattached
    // requester. Both branches keep full width and a fixed 60 dp height.
    val cardModifier = if (initialFocus) {
        modifier
            .fillMaxWidth()
            .height(60.dp)
            .focusRequester(focusRequester)
            .onFocusChanged {
                isFocused = it.isFocused
            }
    } else {
        modifier
            .fillMaxWidth()
            .height(60.dp)
            .onFocusChanged {
                isFocused = it.isFocused
            }
    }
    
    TvCard(
        onClick = onClick,
        modifier = cardModifier,
        shape = itemShape,
        colors = TvCardDefaults.cardColors(
            containerColor = if (isSelected) {
                // Selected rows get a violet fill at 90% opacity and the others a midnight fill at
                // 80%.
                LunaColors.VioletIndigo.copy(alpha = 0.9f)
            } else {
                LunaColors.MidnightPlum.copy(alpha = 0.8f)
            },
            focusedContainerColor = LunaColors.VioletIndigo
        ),
        border = if (isSelected) {
            // Selected rows are outlined in 2 dp sky color, the rest in a 1 dp white line at 30%
            // opacity.
            BorderStroke(
                width = 2.dp,
                color = LunaColors.SoftSky
            )
        } else {
            BorderStroke(
                width = 1.dp,
                color = Color.White.copy(alpha = 0.3f)
            )
        }
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) gives the label all width left over by the check mark, so long names end
            // in an ellipsis instead of pushing the icon off the row. The label is full white when
            // selected or focused and 90% white otherwise.
            TvText(
                text = label,
                style = TvMaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
                color = if (isSelected || isFocused) Color.White else Color.White.copy(alpha = 0.9f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            
            // Checkmark for selected track
            if (isSelected) {
                // Only selected rows draw the icon; its "Selected" description lets accessibility
                // services announce the state.
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = "Selected",
                    modifier = Modifier.size(28.dp),
                    tint = LunaColors.SoftSky
                )
            }
        }
    }
}

/**
 * Loading indicator for the player
 */
@Composable
fun PlayerLoadingIndicator(
    message: String = "Loading...",
    isBuffering: Boolean = false,
    modifier: Modifier = Modifier
) {
    // A single infinite transition drives the rotation, the pulse and the dot count, so all three
    // start together and run as long as the indicator stays composed.
    val infiniteTransition = rememberInfiniteTransition("loading_rotation")
    
    // Turns from 0 to 360 degrees every 1000 ms at linear speed and restarts. Since 360 and 0 are
    // the same angle, the spin shows no jump.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "rotation"
    )
    
    // The pulse goes from 0.3 to 0.8 in 1500 ms and back, so one full cycle lasts 3000 ms. It is
    // multiplied by 0.4 below, so the halo's center alpha swings between 0.12 and 0.32.
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.8f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse"
    )
    
    // Covers the whole area in 70% black, dimming whatever is drawn behind it while the indicator
    // shows.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f)),
        contentAlignment = Alignment.Center
    ) {
        // The 140 dp halo, the 100 dp ring and the 70 dp core are nested boxes, and only the 100
        // dp box rotates. Its sweep gradient ends in transparent stops, so the ring reads as a
        // spinning arc. isBuffering only chooses the center icon: a play arrow when true, a
        // refresh arrow otherwise.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Animated loading icon with outer pulse ring
            Box(
                modifier = Modifier
                    .size(140.dp)
                    .background(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                LunaColors.SoftSky.copy(alpha = pulseAlpha * 0.4f),
                                Color.Transparent
                            )
                        ),
                        shape = CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Rotating spinner
                Box(
                    modifier = Modifier
                        .size(100.dp)
                        .rotate(rotation)
                        .background(
                            color = LunaColors.MidnightPlum.copy(alpha = 0.9f),
                            shape = CircleShape
                        )
                        .border(
                            width = 4.dp,
                            brush = Brush.sweepGradient(
                                colors = listOf(
                                    LunaColors.SoftSky,
                                    LunaColors.VioletIndigo,
                                    LunaColors.SoftSky.copy(alpha = 0.3f),
                                    Color.Transparent,
                                    Color.Transparent
                                )
                            ),
                            shape = CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // Inner glow
                    Box(
                        modifier = Modifier
                            .size(70.dp)
                            .background(
                                brush = Brush.radialGradient(
                                    colors = listOf(
                                        LunaColors.VioletIndigo.copy(alpha = 0.6f),
                                        LunaColors.MidnightPlum.copy(alpha = 0.9f)
                                    )
                                ),
                                shape = CircleShape
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Icon in center
                        Icon(
                            imageVector = if (isBuffering) Icons.Filled.PlayArrow else Icons.Filled.Refresh,
                            contentDescription = null,
                            modifier = Modifier
                                .size(40.dp)
                                .rotate(-rotation), // Counter-rotate to keep icon upright
                            tint = LunaColors.SoftSky
                        )
                    }
                }
            }
            
            // The gap between the spinner and the message.
            Spacer(modifier = Modifier.height(24.dp))
            
            // Loading message
            TvText(
                text = message,
                style = TvMaterialTheme.typography.titleMedium,
                color = Color.White
            )
            
            // The value below animates from 0 toward 3 over 1000 ms and then restarts, so the
            // trailing dots grow and reset once a second.
            Spacer(modifier = Modifier.height(8.dp))
            
            // Animated dots
            val dotCount by infiniteTransition.animateValue(
                initialValue = 0,
                targetValue = 3,
                typeConverter = Int.VectorConverter,
                animationSpec = infiniteRepeatable(
                    animation = tween(1000, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart
                ),
                label = "dots"
            )
            
            // Adding 1 keeps at least one dot on screen. The fixed 40 dp width stops the text box
            // from resizing as dots are added, so the centered column does not shift.
            TvText(
                text = ".".repeat(dotCount + 1),
                style = TvMaterialTheme.typography.titleMedium,
                color = LunaColors.SoftSky,
                modifier = Modifier.width(40.dp)
            )
        }
    }
}
