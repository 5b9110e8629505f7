/*
 * Draws a live TV program guide: a header of half-hour time labels, one lazily built row per
 * channel with its logo and a strip of program cards sized by their airtime, and a red line over
 * the grid at the current time. Every horizontal position uses one scale, a slot width per 30
 * minutes, measured from a timeline start fixed half an hour before the moment the grid was first
 * composed. calculateTimeOffset and calculateProgramWidth apply that scale, so the header, cells
 * and marker line up. The grid owns a one-shot flag that the playing channel's row flips after it
 * moves focus to the program on air. Selecting any card reports that card's channel, not the
 * program.
 */
package com.talrabex.tv.ui.livetv

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.ProgramEntity
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LocalUiSizing
import com.talrabex.tv.ui.theme.LunaColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay


/**
 * Length of one header slot. It is converted to seconds wherever widths and offsets are computed,
 * so one slot width stands for 1800 seconds.
 */
private const val TIME_SLOT_MINUTES = 30

private const val TIME_SLOTS_VISIBLE = 6

@Composable
fun TvGuideGrid(
    channelsEpg: List<ChannelEpgData>,
    currentPlayingChannelId: Int?,
    onChannelSelected: (ChannelEntity) -> Unit,
    modifier: Modifier = Modifier
) {
    val uiSizing = LocalUiSizing.current
    // Epoch seconds, captured once for the grid's lifetime. The timeline, the highlighted slot,
    // the on-air programs and the marker all use this instant, and it does not advance while the
    // grid stays composed.
    val currentTime = remember { System.currentTimeMillis() / 1000L }
    // The window runs from 30 minutes before that instant to 3 hours after it. Example: an instant
    // of 14:07 gives 13:37 to 17:07, which is seven 30-minute slots labelled 13:37, 14:07 and so
    // on up to 16:37.
    val timelineStartTime = currentTime - (30 * 60) 
    val timelineEndTime = currentTime + (3 * 60 * 60) 
    
    // Remembered without keys, so the labels stay those of the first composition. Slot starts
    // follow the captured instant and are not rounded to the hour or half hour.
    val timeSlots = remember {
        generateTimeSlots(timelineStartTime, timelineEndTime, TIME_SLOT_MINUTES)
    }
    
    // This state is never scrolled and the header has user scrolling off, so the header keeps
    // showing the slots from the timeline start.
    val channelListState = rememberLazyListState()
    val timelineListState = rememberLazyListState()
    
    // Find current playing channel index
    val currentChannelIndex = remember(channelsEpg, currentPlayingChannelId) {
        // Falls back to the first row when nothing is playing or the playing id is not in the
        // list, so the scroll and the initial focus still target a row.
        channelsEpg.indexOfFirst { it.channel.id == currentPlayingChannelId }.takeIf { it >= 0 } ?: 0
    }
    
    // Track if initial focus has been set
    var initialFocusSet by remember { mutableStateOf(false) }
    
    // Auto-scroll to current playing channel
    LaunchedEffect(channelsEpg, currentPlayingChannelId) {
        if (currentChannelIndex >= 0) {
            // Runs again whenever the list or the playing channel changes. It jumps to the row
            // without animation and brings it to the top.
            channelListState.scrollToItem(currentChannelIndex)
        }
    }
    
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(24.dp))
            .background(LunaColors.midnightPlum.copy(alpha = 0.95f))
            .border(
                width = 2.dp,
                color = Color.White.copy(alpha = 0.2f),
                shape = RoundedCornerShape(24.dp)
            )
            .padding(16.dp * uiSizing.scale)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Header row with time slots
            Row(modifier = Modifier.fillMaxWidth()) {
                // Channel column header
                Box(
                    modifier = Modifier
                        .width(CHANNEL_COLUMN_WIDTH_DP.dp * uiSizing.scale)
                        .height(60.dp * uiSizing.scale),
                    contentAlignment = Alignment.Center
                ) {
                    TvText(
                        text = "TV Guide",
                        style = TvMaterialTheme.typography.headlineSmall,
                        color = Color.White
                    )
                }
                
                // Time slots timeline
                LazyRow(
                    modifier = Modifier.weight(1f),
                    state = timelineListState,
                    userScrollEnabled = false
                ) {
                    // Slot start seconds are unique keys because each slot begins where the
                    // previous one ends.
                    itemsIndexed(timeSlots, key = { _, slot -> slot.startSeconds }) { _, slot ->
                        TimeSlotHeader(
                            timeSlot = slot,
                            currentTime = currentTime,
                            width = TIME_SLOT_WIDTH_DP.dp * uiSizing.scale
                        )
                    }
                }
            }
            
            Spacer(modifier = Modifier.height(8.dp * uiSizing.scale))
            
            // Channel rows
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = channelListState,
                verticalArrangement = Arrangement.spacedBy(4.dp * uiSizing.scale)
            ) {
                // Keyed by channel id, so ids must be unique within channelsEpg; a duplicate key
                // makes the lazy list throw.
                itemsIndexed(
                    channelsEpg,
                    key = { _, data -> data.channel.id }
                ) { index, channelData ->
                    TvGuideRow(
                        channelData = channelData,
                        timeSlots = timeSlots,
                        currentTime = currentTime,
                        isPlayingChannel = channelData.channel.id == currentPlayingChannelId,
                        isCurrentChannelRow = index == currentChannelIndex,
                        hasFocusSet = initialFocusSet,
                        onFocusApplied = { initialFocusSet = true },
                        onChannelSelected = onChannelSelected,
                        channelColumnWidth = CHANNEL_COLUMN_WIDTH_DP.dp * uiSizing.scale,
                        timeSlotWidth = TIME_SLOT_WIDTH_DP.dp * uiSizing.scale,
                        rowHeight = PROGRAM_ROW_HEIGHT_DP.dp * uiSizing.scale
                    )
                }
            }
        }
        
        // Time marker (red line showing current time)
        val timeMarkerOffset = calculateTimeOffset(
            currentTime = currentTime,
            startTime = timelineStartTime,
            timeSlotWidth = TIME_SLOT_WIDTH_DP.dp * uiSizing.scale,
            slotDuration = (TIME_SLOT_MINUTES * 60).toLong()
        )
        // Drawn after the Column in the same Box, so it sits on top of the cells. Its x is the
        // channel column width plus the time since the timeline start. At scale 1 with the
        // 30-minute lead, that is 200 + 200 = 400 dp, the left edge of the second header slot. Its
        // y skips the 60 dp header.
        Box(
            modifier = Modifier
                .offset(
                    x = (CHANNEL_COLUMN_WIDTH_DP.dp * uiSizing.scale) + timeMarkerOffset,
                    y = 60.dp * uiSizing.scale
                )
                .width(2.dp)
                .fillMaxHeight()
                .background(Color.Red.copy(alpha = 0.8f))
        )
    }
}

/**
 * One channel's line: its info column, then either a placeholder or a scrollable strip of program
 * cards placed against the same timeline start as the header. When currentProgram also appears in
 * allPrograms, distinctBy keeps the copy from allPrograms. Only the row at the grid's
 * current-channel index gets a focus requester, and only on its on-air cell.
 */
@Composable
private fun TvGuideRow(
    channelData: ChannelEpgData,
    timeSlots: List<TimeSlot>,
    currentTime: Long,
    isPlayingChannel: Boolean,
    isCurrentChannelRow: Boolean,
    hasFocusSet: Boolean,
    onFocusApplied: () -> Unit,
    onChannelSelected: (ChannelEntity) -> Unit,
    channelColumnWidth: Dp,
    timeSlotWidth: Dp,
    rowHeight: Dp
) {
    val channel = channelData.channel
    // The cells are laid out from the timeline's start, as the time header is.
    val timelineStart = timeSlots.first().startSeconds
    // Programs ordered by start time for consistent focus/navigation
    val channelPrograms = remember(channelData.allPrograms, channelData.currentProgram) {
        // Sorting by start time lets an index match on-screen order, so `currentProgramIndex`
        // refers to the same cell. The program on now is listed even when it began before the
        // listing's window; programs that ended before the timeline starts have no place on it.
        (channelData.allPrograms + listOfNotNull(channelData.currentProgram)).distinctBy { it.id }
            .filter { it.end_time > timelineStart }
            .sortedWith(Comparator { a, b -> compareValues(a.start_time, b.start_time) })
    }
    
    // Find current playing program index
    val currentProgramIndex = remember(channelPrograms, currentTime) {
        // A program is on air when its half-open range [start, end) holds the instant. Example:
        // with 13:00–14:00 and 14:00–15:00 at 14:07, index 1 is chosen. If none holds it, as in a
        // schedule gap, the first cell is used.
        channelPrograms.indexOfFirst { program ->
            currentTime >= program.start_time && currentTime < program.end_time
        }.takeIf { it >= 0 } ?: 0
    }
    
    // Each row keeps its own scroll position, so rows scroll independently of each other and of
    // the header.
    val programListState = rememberLazyListState()
    // Remembered so the same requester stays with the on-air cell across recompositions.
    val currentProgramFocusRequester = remember { FocusRequester() }
    
    // Set the initial focus once on the current program, which the marker shows one slot in, so
    // its cell is on screen without scrolling the row away from the time header.
    LaunchedEffect(isCurrentChannelRow, channelPrograms, hasFocusSet) {
        // The keys include hasFocusSet, so once onFocusApplied flips it this effect restarts and
        // skips. A row with no programs never requests focus, and the flag then stays false.
        if (isCurrentChannelRow && channelPrograms.isNotEmpty() && !hasFocusSet) {
            // The pause lets the row lay out, so the target cell is composed and its requester is
            // attached. Requesting focus on an unattached requester throws.
            delay(300)
            currentProgramFocusRequester.requestFocus()
            // Called only after the request, so the shared flag flips once focus has actually been
            // asked for.
            onFocusApplied()
        }
    }
    
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(rowHeight)
            .background(
                if (isPlayingChannel) {
                    LunaColors.violetIndigo.copy(alpha = 0.15f)
                } else {
                    Color.Transparent
                },
                RoundedCornerShape(12.dp)
            )
    ) {
        // Channel info column
        ChannelInfoColumn(
            channel = channel,
            isPlaying = isPlayingChannel,
            width = channelColumnWidth,
            height = rowHeight
        )
        
        // Programs timeline
        if (channelPrograms.isEmpty()) {
            // Takes the whole timeline width when no program ends after the timeline start.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                contentAlignment = Alignment.Center
            ) {
                TvText(
                    text = "No schedule",
                    style = TvMaterialTheme.typography.bodySmall,
                    color = Color.White.copy(alpha = 0.5f)
                )
            }
        } else {
            // maxOf clamps a first program that began before the timeline to a start padding of
            // zero. Example: a first program starting 15 minutes after the timeline start gets
            // half a slot, which is 100 dp at a 200 dp slot width.
            LazyRow(
                modifier = Modifier.weight(1f),
                state = programListState,
                // A first program that starts after the timeline's start begins that far in.
                contentPadding = PaddingValues(
                    start = calculateTimeOffset(
                        currentTime = maxOf(channelPrograms.first().start_time, timelineStart),
                        startTime = timelineStart,
                        timeSlotWidth = timeSlotWidth,
                        slotDuration = (TIME_SLOT_MINUTES * 60).toLong()
                    )
                ),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                userScrollEnabled = true
            ) {
                // Program ids are the keys, and the distinctBy above keeps them unique.
                itemsIndexed(
                    channelPrograms,
                    key = { _, program -> program.id }
                ) { index, program ->
                    ProgramCell(
                        program = program,
                        isCurrentProgram = program.isOnAir(currentTime),
                        isFirstProgram = index == currentProgramIndex,
                        width = calculateProgramWidth(program, timelineStart, timeSlotWidth, (TIME_SLOT_MINUTES * 60).toLong()),
                        height = rowHeight,
                        onClick = { onChannelSelected(channel) },
                        focusRequester = if (isCurrentChannelRow && index == currentProgramIndex) currentProgramFocusRequester else null
                    )
                }
            }
        }
    }
}

/**
 * Fixed-size cell with the channel logo and name. It is tinted and marked with a red dot when the
 * channel is the one playing.
 */
@Composable
private fun ChannelInfoColumn(
    channel: ChannelEntity,
    isPlaying: Boolean,
    width: Dp,
    height: Dp
) {
    Box(
        modifier = Modifier
            .width(width)
            .height(height)
            .background(
                if (isPlaying) {
                    LunaColors.violetIndigo.copy(alpha = 0.2f)
                } else {
                    LunaColors.midnightPlum.copy(alpha = 0.4f)
                },
                RoundedCornerShape(12.dp)
            )
            .padding(8.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Channel icon
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(LunaColors.deepIndigo)
            ) {
                val context = LocalContext.current
                // The logo is requested at 112 by 112 pixels and cropped to fill the 56 dp square,
                // fading in once loaded.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(channel.channel_icon)
                        .size(112, 112)
                        .crossfade(true)
                        .build(),
                    contentDescription = channel.channel_name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            
            // Channel name and status
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (isPlaying) {
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .background(Color.Red, CircleShape)
                        )
                    }
                    TvText(
                        text = channel.channel_name,
                        style = TvMaterialTheme.typography.titleSmall,
                        color = Color.White,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/**
 * A clickable card for one program. Its border shows focus first and on-air state second, and its
 * fill shows on-air state. The card's own border is zero-width and transparent, so the modifier
 * border is the only visible outline.
 */
@Composable
private fun ProgramCell(
    program: ProgramEntity,
    isCurrentProgram: Boolean,
    isFirstProgram: Boolean,
    width: Dp,
    height: Dp,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null
) {
    // Set by onFocusChanged below; it drives both the border colour and the border width.
    val isFocused = remember { mutableStateOf(false) }
    // Focus takes priority over on-air, so a focused on-air cell gets the white 3 dp border.
    // Colour changes animate, while width changes switch at once.
    val borderColor = animateColorAsState(
        if (isFocused.value) {
            Color.White
        } else if (isCurrentProgram) {
            LunaColors.softSky
        } else {
            Color.White.copy(alpha = 0.2f)
        },
        label = "program_border"
    )
    
    val backgroundColor = if (isCurrentProgram) {
        LunaColors.seatOrange.copy(alpha = 0.4f)
    } else {
        LunaColors.wineShadow.copy(alpha = 0.3f)
    }
    
    // Widths below 100 dp are raised to 100 dp before the 4 dp gap is removed. Example: a
    // 10-minute program, about 67 dp at a 200 dp slot, is drawn 96 dp wide, so the later cells of
    // its row move right by about 33 dp.
    TvCard(
        onClick = onClick,
        modifier = Modifier
            // The row's 4dp gap after each cell is taken from its width, so the cells keep in step
            // with the time header.
            .width(width.coerceAtLeast(100.dp) - 4.dp)
            .height(height)
            .then(focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier)
            .border(
                width = if (isFocused.value) 3.dp else if (isCurrentProgram) 2.dp else 1.dp,
                color = borderColor.value,
                shape = RoundedCornerShape(8.dp)
            )
            // The card's own click target takes the focus, the requester and the select key.
            .onFocusChanged { isFocused.value = it.isFocused },
        shape = RoundedCornerShape(8.dp),
        colors = TvCardDefaults.cardColors(containerColor = backgroundColor),
        border = BorderStroke(0.dp, Color.Transparent)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Formatter created once and kept across recompositions
            val dateFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
            // Formatted time range, recomputed only when the timestamps change
            val timeString = remember(program.start_time, program.end_time) {
                // Epoch seconds times 1000 gives the milliseconds Date expects. SimpleDateFormat
                // formats in the device's default time zone.
                val start = dateFormat.format(Date(program.start_time * 1000))
                val end = dateFormat.format(Date(program.end_time * 1000))
                "$start - $end"
            }
            TvText(
                text = timeString,
                style = TvMaterialTheme.typography.labelSmall,
                color = Color.White.copy(alpha = 0.8f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            
            TvText(
                text = program.title,
                style = TvMaterialTheme.typography.bodyMedium,
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Header cell for one slot, highlighted when the instant falls in [start, end). As the grid uses
 * it, with a timeline starting 30 minutes early, that is the second slot, where the marker begins.
 */
@Composable
private fun TimeSlotHeader(
    timeSlot: TimeSlot,
    currentTime: Long,
    width: Dp
) {
    val isCurrentTimeSlot = currentTime >= timeSlot.startSeconds && currentTime < timeSlot.endSeconds
    
    Box(
        modifier = Modifier
            .width(width)
            .height(60.dp)
            .background(
                if (isCurrentTimeSlot) {
                    LunaColors.softSky.copy(alpha = 0.2f)
                } else {
                    Color.Transparent
                },
                RoundedCornerShape(8.dp)
            )
            .border(
                width = 1.dp,
                color = if (isCurrentTimeSlot) {
                    LunaColors.softSky
                } else {
                    Color.White.copy(alpha = 0.2f)
                },
                shape = RoundedCornerShape(8.dp)
            )
            .padding(8.dp),
        contentAlignment = Alignment.Center
    ) {
        TvText(
            text = timeSlot.label,
            style = TvMaterialTheme.typography.titleSmall,
            color = if (isCurrentTimeSlot) Color.White else Color.White.copy(alpha = 0.7f),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Cuts [startTime, endTime) into consecutive slots, each starting where the last ended and
 * labelled with its start time. It returns an empty list when startTime is not before endTime. A
 * last slot can run past endTime: 100 minutes cut into 30-minute slots gives four slots, ending 20
 * minutes late.
 */
private fun generateTimeSlots(startTime: Long, endTime: Long, minutesPerSlot: Int): List<TimeSlot> {
    val result = ArrayList<TimeSlot>()
    var currentTime = startTime
    
    // Labels are formatted in the device's default locale
    val locale = Locale.getDefault()
    val dateFormat = SimpleDateFormat("HH:mm", locale)
    
    while (currentTime < endTime) {
        // Multiplying by 60L keeps the arithmetic in Long.
        val slotEnd = currentTime + (minutesPerSlot * 60L)
        val label = dateFormat.format(Date(currentTime * 1000))
        result.add(TimeSlot(currentTime, slotEnd, label))
        currentTime = slotEnd
    }
    return result
}

/**
 * Scales a program's on-timeline seconds to dp, at one slot width per slotDurationSeconds.
 * Example: 13:00–14:00 on a timeline starting 13:37 counts 23 minutes, and 23/30 × 200 dp ≈ 153
 * dp. There is no upper clamp, so a program running past the timeline end keeps its full remaining
 * width.
 */
private fun calculateProgramWidth(
    program: ProgramEntity,
    timelineStart: Long,
    timeSlotWidth: Dp,
    slotDurationSeconds: Long
): Dp {
    // A program that began before the timeline counts from the timeline's start.
    val durationSeconds = program.end_time - maxOf(program.start_time, timelineStart)
    val ratio = durationSeconds.toFloat() / slotDurationSeconds.toFloat()
    return timeSlotWidth * ratio
}

/**
 * Converts seconds since startTime into dp at the same scale as calculateProgramWidth. Example:
 * 1800 seconds at 200 dp per 1800 seconds gives 200 dp. The offset is negative when currentTime is
 * before startTime, which the row avoids by clamping with maxOf.
 */
private fun calculateTimeOffset(
    currentTime: Long,
    startTime: Long,
    timeSlotWidth: Dp,
    slotDuration: Long
): Dp {
    val elapsedSeconds = currentTime - startTime
    val ratio = elapsedSeconds.toFloat() / slotDuration.toFloat()
    return timeSlotWidth * ratio
}

/**
 * Base sizes in dp. Every use multiplies them by uiSizing.scale, so the header, rows and marker
 * grow together. Header slots and program widths must both use TIME_SLOT_WIDTH_DP for cells to
 * line up with the header.
 */
private val CHANNEL_COLUMN_WIDTH_DP = 200
private val TIME_SLOT_WIDTH_DP = 200
private val PROGRAM_ROW_HEIGHT_DP = 80
