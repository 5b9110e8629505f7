package com.talrabex.tv.ui.livetv

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.ProgramEntity
import com.talrabex.tv.ui.FocusDelays
import com.talrabex.tv.ui.components.Button
import com.talrabex.tv.ui.components.ScreenTitleBar
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LocalUiSizing
import com.talrabex.tv.ui.theme.LunaColors
import com.talrabex.tv.ui.theme.LunaCosmicBackdrop
import com.talrabex.tv.ui.theme.LunaTextMuted
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * Live TV: the category rail, the channel list with its pages and sort, the preview player, and
 * the full-screen player with its info, guide and audio overlays; the replay list, the channel
 * search and the hide-categories dialog open over it.
 */
@Composable
fun LiveTvScreen(
    viewModel: LiveTvViewModel,
    onBack: () -> Unit,
) {
    val uiSizing = LocalUiSizing.current
    val ui by viewModel.ui.collectAsState()
    val replayItems by viewModel.replayProgramsFlow.collectAsState(initial = emptyList())
    val sortOption by viewModel.channelSortOption.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val pageSize by viewModel.pageSize.collectAsState()
    val hasMoreChannels by viewModel.hasMoreChannels.collectAsState()
    val categoryChannels by viewModel.currentCategoryChannels.collectAsState()
    val autoplayChannel by viewModel.autoplayChannel.collectAsState()

    // Player and overlay state is remembered here, not in the view model, so it resets whenever
    // the screen leaves composition.
    val livePlayerController = rememberLivePlayerController()
    val fullScreen = remember { mutableStateOf(false) }
    val playingChannel = remember { mutableStateOf<ChannelEntity?>(null) }
    val videoW = remember { mutableStateOf(0) }
    val videoH = remember { mutableStateOf(0) }
    val audioTracks = remember { mutableStateOf<List<AudioTrackInfo>>(emptyList()) }
    val streamInfo = remember { mutableStateOf(StreamInfo()) }
    val pendingAudioSelection = remember { mutableStateOf<AudioSelection?>(null) }
    val epgGridOpen = remember { mutableStateOf(false) }
    val audioMenuOpen = remember { mutableStateOf(false) }
    val detailedInfoOpen = remember { mutableStateOf(false) }
    val showInfo = remember { mutableStateOf(false) }
    val searchOpen = remember { mutableStateOf(false) }
    val hideCategoriesOpen = remember { mutableStateOf(false) }
    val channelsFocus = remember { FocusRequester() }
    val firstChannelFocus = remember { FocusRequester() }
    val lastChannelFocus = remember { FocusRequester() }
    val playerFocus = remember { FocusRequester() }
    val pendingChannelFocus = remember { mutableStateOf<ChannelFocusTarget?>(null) }
    val initialFocusDone = remember { mutableStateOf(false) }
    // Created once over the same state holders that FullScreenPlayer writes, so both players share
    // the video size, tracks, stream info and pending audio choice.
    val miniPlayerCardContent = remember {
        MiniPlayerCardContent(
            livePlayerController, fullScreen, playingChannel, videoW, videoH, audioTracks, streamInfo,
            pendingAudioSelection
        )
    }

    // Plays a channel: the players follow playingChannel; the view model selects it, stores it as
    // the last channel and fetches its programmes.
    val switchToChannel: (ChannelEntity) -> Unit = { channel ->
        playingChannel.value = channel
        viewModel.onChannelSelected(channel.id)
        viewModel.saveLastPlayedChannel(channel)
        viewModel.fetchEpgForChannel(channel)
    }
    // OK on the channel that is already playing opens it full screen.
    val playChannel: (ChannelEntity) -> Unit = { channel ->
        if (playingChannel.value == channel) fullScreen.value = true else switchToChannel(channel)
    }
    // Channel up/down walks the whole sorted category, so the page follows the new channel.
    val zapChannel: (Int) -> Unit = { step ->
        val channels = categoryChannels.ifEmpty { ui.channels }
        if (channels.isNotEmpty()) {
            // Zapping falls back to the loaded page when the full category list is empty. A
            // playing channel outside the list goes to the first entry, whatever the step. mod
            // wraps both ways: with 5 channels, index 0 and step -1 give 4, and index 4 and step 1
            // give 0.
            val index = channels.indexOfFirst { it.id == playingChannel.value?.id }
            switchToChannel(channels[if (index < 0) 0 else (index + step).mod(channels.size)])
        }
    }
    // Channel up and down reach the handler as zap steps of +1 and -1.
    val keyHandler = LiveTvScreenKeyHandler(
        { zapChannel(1) }, { zapChannel(-1) }, viewModel, channelsFocus, epgGridOpen, fullScreen,
        audioMenuOpen, detailedInfoOpen, showInfo
    )

    // The last channel, once known, is asked for by the view model (requestAutoplay).
    LaunchedEffect(autoplayChannel) {
        val channel = autoplayChannel ?: return@LaunchedEffect
        // A request for the channel already playing leaves playback untouched. Unlike
        // switchToChannel, this neither selects the channel nor stores it as the last one.
        if (playingChannel.value?.id != channel.id) {
            playingChannel.value = channel
            viewModel.fetchEpgForChannel(channel)
        }
        // Clearing sets the key back to null, so a later request for the same channel runs this
        // effect again.
        viewModel.clearAutoplayRequest()
    }

    // Focus starts on the channel list; after a page change it lands on the page's first or last
    // channel, following the direction of travel.
    LaunchedEffect(ui.channels) {
        // An empty list keeps the pending target and initialFocusDone as they are, for the next
        // non-empty list.
        if (ui.channels.isEmpty()) return@LaunchedEffect
        // This waits for the new rows to be composed and their requesters attached.
        delay(FocusDelays.FOCUS_RESTORATION)
        // A requester whose row is not composed throws; runCatching drops that, and focus stays
        // put.
        runCatching {
            when (pendingChannelFocus.value) {
                ChannelFocusTarget.FIRST -> firstChannelFocus.requestFocus()
                ChannelFocusTarget.LAST -> lastChannelFocus.requestFocus()
                // With no page change pending, focus moves only for the first list, so later list
                // updates do not pull focus off the rail.
                null -> if (!initialFocusDone.value) channelsFocus.requestFocus()
            }
        }
        // Cleared even if focusing failed, so an old target never applies to a later list.
        pendingChannelFocus.value = null
        initialFocusDone.value = true
    }

    // The full-screen player takes the keys while no overlay holds them; leaving it hands focus
    // back to the channel list.
    LaunchedEffect(fullScreen.value, epgGridOpen.value, audioMenuOpen.value) {
        delay(FocusDelays.FOCUS_RESTORATION)
        runCatching {
            // The guide and the audio menu keep their own focus, so the player takes it only when
            // neither is open.
            if (fullScreen.value && !epgGridOpen.value && !audioMenuOpen.value) {
                playerFocus.requestFocus()
            } else if (!fullScreen.value && !epgGridOpen.value && !audioMenuOpen.value && initialFocusDone.value) {
                channelsFocus.requestFocus()
            }
        }
    }

    BackHandler {
        // Back closes the innermost layer first: the guide, then the audio menu, then full screen.
        // Only after that does it leave the screen.
        when {
            epgGridOpen.value -> epgGridOpen.value = false
            audioMenuOpen.value -> audioMenuOpen.value = false
            fullScreen.value -> {
                // Leaving full screen also drops both info overlays, so they are not showing on
                // the next entry.
                fullScreen.value = false
                showInfo.value = false
                detailedInfoOpen.value = false
            }
            else -> onBack()
        }
    }

    val playing = playingChannel.value
    // The view model's current programme is shown only while it belongs to the playing channel, so
    // a stale one from another channel is hidden.
    val playingProgram = ui.currentProgram?.takeIf { it.channel_id == playing?.channel_id }
    // The next programme is read again whenever the channel or its current programme changes.
    val nextProgram by produceState<ProgramEntity?>(null, playing?.channel_id, playingProgram) {
        value = playing?.let { viewModel.repo.getNextProgram(it.channel_id) }
    }
    // Favourites act on the playing channel; only when nothing is playing do they act on the
    // focused one.
    val favoriteSubject = playing ?: ui.focusedChannel
    // The flow is rebuilt only when the subject's channel_id changes. With no subject it is a
    // constant false.
    val isFavorite by remember(favoriteSubject?.channel_id) {
        favoriteSubject?.let { viewModel.isChannelFavorite(it.channel_id) } ?: flowOf(false)
    }.collectAsState(initial = false)
    val outerPadding = 16.dp * uiSizing.scale

    LunaCosmicBackdrop(modifier = Modifier.fillMaxSize()) {
        // Preview handling on the outer Box sees keys before any focused child inside it,
        // including the channel rows and the full-screen player.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onPreviewKeyEvent(keyHandler)
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                ScreenTitleBar(
                    title = "Live TV",
                    onBack = onBack,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = outerPadding, top = outerPadding / 2, end = outerPadding),
                    actions = {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Button("Search", 12.dp, {
                                viewModel.onSearchRequested()
                                searchOpen.value = true
                            })
                            Button("Sort: ${sortOption.label()}", 12.dp, {
                                viewModel.onSortRequested()
                                // Cycles through the enum in declaration order and wraps at the
                                // end: DEFAULT, A_TO_Z, Z_TO_A, then DEFAULT again.
                                val options = ChannelSortOption.values()
                                viewModel.setChannelSortOption(options[(sortOption.ordinal + 1) % options.size])
                            })
                            Button("TV Guide", 12.dp, {
                                // The guide opens at once and shows its last data, or a loading
                                // note, while it refreshes.
                                epgGridOpen.value = true
                                refreshEpgGrid(viewModel)
                            })
                            Button("Hide categories", 12.dp, { hideCategoriesOpen.value = true })
                        }
                    }
                )

                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(outerPadding),
                    horizontalArrangement = Arrangement.spacedBy(16.dp * uiSizing.scale)
                ) {
                    CategoryRail(
                        categories = ui.categories,
                        selectedCategoryId = ui.selectedCategoryId,
                        onCategorySelected = { viewModel.selectCategory(it) },
                        modifier = Modifier
                            .width(220.dp * uiSizing.scale)
                            .fillMaxHeight()
                    )

                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                    ) {
                        val category = ui.categories.firstOrNull { it.id == ui.selectedCategoryId }
                        // Ceiling division with at least one page: 45 channels at 20 a page give
                        // (45 + 19) / 20 = 3 pages. No channels still read as page 1 of 1.
                        val pageCount = maxOf(1, (categoryChannels.size + pageSize - 1) / maxOf(1, pageSize))
                        TvText(
                            text = if (ui.selectedCategoryId == REPLAY_CATEGORY_ID) {
                                category?.category_name.orEmpty()
                            } else {
                                "${category?.category_name.orEmpty()} · Page ${currentPage + 1} of $pageCount"
                            },
                            style = TvMaterialTheme.typography.titleMedium,
                            color = Color.White,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(Modifier.height(8.dp))
                        if (ui.selectedCategoryId == REPLAY_CATEGORY_ID) {
                            ReplayList(
                                items = replayItems,
                                onPlay = { item -> playChannel(item.channel.copy(channel_url = item.catchUpUrl)) },
                                modifier = Modifier
                                    .weight(1f)
                                    .focusRequester(channelsFocus)
                            )
                        } else {
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .focusRequester(channelsFocus)
                                    .verticalScroll(rememberScrollState()),
                                verticalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                if (ui.channels.isEmpty()) {
                                    TvText("No channels", color = LunaTextMuted)
                                }
                                ui.channels.forEachIndexed { index, channel ->
                                    ChannelRow(
                                        channel = channel,
                                        number = currentPage * pageSize + index + 1,
                                        isPlaying = channel.id == playing?.id,
                                        onClick = { playChannel(channel) },
                                        modifier = Modifier
                                            .then(if (index == 0) Modifier.focusRequester(firstChannelFocus) else Modifier)
                                            .then(if (index == ui.channels.lastIndex) Modifier.focusRequester(lastChannelFocus) else Modifier)
                                            .onFocusChanged { if (it.isFocused) viewModel.onChannelFocused(channel) }
                                            .onPreviewKeyEvent { ev ->
                                                // Down past the page's last channel opens the next
                                                // page, Up past its first the previous one.
                                                if (ev.type != KeyEventType.KeyDown) {
                                                    false
                                                } else if (ev.key == Key.DirectionDown && index == ui.channels.lastIndex && hasMoreChannels) {
                                                    // The target is set before loading, so the focus
                                                    // effect finds it when the new page's channels
                                                    // arrive.
                                                    pendingChannelFocus.value = ChannelFocusTarget.FIRST
                                                    viewModel.loadNextPage()
                                                    true
                                                } else if (ev.key == Key.DirectionUp && index == 0 && currentPage > 0) {
                                                    pendingChannelFocus.value = ChannelFocusTarget.LAST
                                                    viewModel.loadPreviousPage()
                                                    true
                                                } else {
                                                    false
                                                }
                                            }
                                    )
                                }
                            }
                            // These buttons page like the D-pad but move no focus, because
                            // pendingChannelFocus stays unset.
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                if (currentPage > 0) {
                                    Button("Previous page", 12.dp, { viewModel.loadPreviousPage() })
                                }
                                if (hasMoreChannels) {
                                    Button("Next page", 12.dp, { viewModel.loadNextPage() })
                                }
                            }
                        }
                    }

                    PreviewPanel(
                        miniPlayerCardContent = miniPlayerCardContent,
                        channel = playing,
                        program = playingProgram,
                        isFavorite = isFavorite,
                        onToggleFavorite = { favoriteSubject?.let { viewModel.toggleFavorite(it) } },
                        onFullScreen = { if (playing != null) fullScreen.value = true },
                        modifier = Modifier
                            .width(400.dp * uiSizing.scale)
                            .fillMaxHeight()
                    )
                }
            }

            // Drawn over the whole layout inside the key Box, so keyHandler still previews its
            // keys.
            if (fullScreen.value && playing != null) {
                FullScreenPlayer(
                    controller = livePlayerController,
                    channel = playing,
                    program = playingProgram,
                    nextProgram = nextProgram,
                    showInfo = showInfo.value,
                    detailedInfo = detailedInfoOpen.value,
                    streamInfo = streamInfo,
                    videoW = videoW,
                    videoH = videoH,
                    audioTracks = audioTracks,
                    pendingAudioSelection = pendingAudioSelection,
                    focusRequester = playerFocus
                )
            }

            if (epgGridOpen.value) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(LunaColors.overlay60)
                        .padding(outerPadding)
                ) {
                    TvGuideGrid(
                        channelsEpg = ui.epgGridData,
                        currentPlayingChannelId = playing?.id,
                        onChannelSelected = { channel ->
                            if (playing?.id != channel.id) switchToChannel(channel)
                            epgGridOpen.value = false
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                    // The loading note shows only while no guide data exists; a refresh keeps the
                    // old data on screen.
                    if (ui.epgGridLoading && ui.epgGridData.isEmpty()) {
                        TvText("Loading guide...", color = Color.White, modifier = Modifier.align(Alignment.Center))
                    }
                }
            }
        }

        // Drawn outside the key Box, so keyHandler does not preview the keys sent to this menu.
        if (audioMenuOpen.value) {
            AudioMenu(
                tracks = audioTracks.value,
                onSelect = { track ->
                    pendingAudioSelection.value = AudioSelection.ByOverride(track.groupUid, track.trackIndex)
                    audioMenuOpen.value = false
                },
                onDismiss = { audioMenuOpen.value = false }
            )
        }

        if (searchOpen.value) {
            ChannelSearchDialog(
                viewModel = viewModel,
                onChannelSelected = { channel ->
                    searchOpen.value = false
                    viewModel.clearSearchResults()
                    switchToChannel(channel)
                },
                onDismiss = {
                    searchOpen.value = false
                    viewModel.clearSearchResults()
                }
            )
        }

        if (hideCategoriesOpen.value) {
            HideCategoriesDialog(viewModel = viewModel, onDismiss = { hideCategoriesOpen.value = false })
        }
    }
}

/**
 * The when is exhaustive, so a new sort option fails to compile until it has a label here.
 */
private fun ChannelSortOption.label(): String = when (this) {
    ChannelSortOption.DEFAULT -> "Default"
    ChannelSortOption.A_TO_Z -> "A-Z"
    ChannelSortOption.Z_TO_A -> "Z-A"
}

/**
 * Formats in the device's default time zone and locale: a start_time of 3600 gives 01:00 on a UTC
 * device.
 */
private fun ProgramEntity.timeRange(): String {
    val format = SimpleDateFormat("HH:mm", Locale.getDefault())
    // Programme times are epoch seconds.
    return "${format.format(Date(start_time * 1000))} - ${format.format(Date(end_time * 1000))}"
}

@Composable
private fun CategoryRail(
    categories: List<CategoryEntity>,
    selectedCategoryId: Int?,
    onCategorySelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    LazyColumn(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Keys must be unique; two categories with the same id make the lazy list throw.
        items(categories, key = { it.id }) { category ->
            val selected = category.id == selectedCategoryId
            TvCard(
                onClick = { onCategorySelected(category.id) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = TvCardDefaults.cardColors(
                    containerColor = if (selected) LunaColors.violetIndigo else LunaColors.midnightPlum.copy(alpha = 0.6f)
                ),
                focusedBorder = BorderStroke(2.dp, Color.White)
            ) {
                TvText(
                    text = category.category_name,
                    color = Color.White,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp)
                )
            }
        }
    }
}

@Composable
private fun ChannelRow(
    channel: ChannelEntity,
    number: Int,
    isPlaying: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    TvCard(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp),
        shape = RoundedCornerShape(12.dp),
        colors = TvCardDefaults.cardColors(
            containerColor = if (isPlaying) LunaColors.violetIndigo else LunaColors.midnightPlum.copy(alpha = 0.6f)
        ),
        focusedBorder = BorderStroke(2.dp, Color.White)
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            TvText("$number", color = LunaTextMuted, modifier = Modifier.width(28.dp))
            AsyncImage(
                model = channel.channel_icon,
                contentDescription = null,
                modifier = Modifier
                    .size(28.dp)
                    .clip(RoundedCornerShape(6.dp)),
                contentScale = ContentScale.Crop
            )
            TvText(
                text = channel.channel_name,
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
private fun ReplayList(
    items: List<ReplayItem>,
    onPlay: (ReplayItem) -> Unit,
    modifier: Modifier = Modifier
) {
    LazyColumn(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        if (items.isEmpty()) {
            item { TvText("No catch-up programmes", color = LunaTextMuted) }
        }
        // The key joins the channel id and the start time. Two programmes of one channel with the
        // same start would clash and make the list throw.
        items(items, key = { "${it.channel.id}:${it.program.start_time}" }) { item ->
            TvCard(
                onClick = { onPlay(item) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = TvCardDefaults.cardColors(containerColor = LunaColors.midnightPlum.copy(alpha = 0.6f)),
                focusedBorder = BorderStroke(2.dp, Color.White)
            ) {
                Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                    TvText(item.program.title, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    TvText(
                        "${item.channel.channel_name} · ${item.program.timeRange()}",
                        color = LunaTextMuted,
                        style = TvMaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

@Composable
private fun PreviewPanel(
    miniPlayerCardContent: MiniPlayerCardContent,
    channel: ChannelEntity?,
    program: ProgramEntity?,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    onFullScreen: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(24.dp))
                .background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            // The mini player is always composed; with no channel, the prompt is drawn on top of
            // it.
            miniPlayerCardContent(this)
            if (channel == null) {
                TvText("Choose a channel", color = LunaTextMuted)
            }
        }
        if (channel != null) {
            TvText(
                channel.channel_name,
                style = TvMaterialTheme.typography.titleLarge,
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (program != null) {
                TvText("${program.timeRange()}  ${program.title}", color = LunaTextMuted, maxLines = 2)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(if (isFavorite) "Remove from favorites" else "Add to favorites", 12.dp, onToggleFavorite)
                Button("Full screen", 12.dp, onFullScreen)
            }
        }
    }
}

@Composable
private fun FullScreenPlayer(
    controller: LivePlayerController,
    channel: ChannelEntity,
    program: ProgramEntity?,
    nextProgram: ProgramEntity?,
    showInfo: Boolean,
    detailedInfo: Boolean,
    streamInfo: MutableState<StreamInfo>,
    videoW: MutableState<Int>,
    videoH: MutableState<Int>,
    audioTracks: MutableState<List<AudioTrackInfo>>,
    pendingAudioSelection: MutableState<AudioSelection?>,
    focusRequester: FocusRequester
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focusRequester)
            .focusable()
    ) {
        // The callbacks write into the screen's shared states, so the detailed info and the audio
        // menu see what this player reports.
        LivePlayer(
            controller,
            channel.channel_url,
            Modifier.fillMaxSize(),
            false,
            { w: Int, h: Int ->
                videoW.value = w
                videoH.value = h
            },
            { tracks: List<AudioTrackInfo> -> audioTracks.value = tracks },
            { info: StreamInfo -> streamInfo.value = info },
            pendingAudioSelection.value
        )
        // Short and detailed info share this one bottom panel; detailed adds the description and
        // the stream lines.
        if (showInfo || detailedInfo) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .background(LunaColors.overlay60)
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                TvText(channel.channel_name, style = TvMaterialTheme.typography.headlineSmall, color = Color.White)
                TvText(
                    program?.let { "Now: ${it.title}  ${it.timeRange()}" } ?: "No programme information",
                    color = Color.White
                )
                nextProgram?.let { TvText("Next: ${it.title}  ${it.timeRange()}", color = LunaTextMuted) }
                if (detailedInfo) {
                    program?.description?.let { TvText(it, color = LunaTextMuted, maxLines = 3) }
                    val info = streamInfo.value
                    // A blank reported resolution falls back to the decoded size, for example
                    // 1920x1080. It reads 0x0 until the first size arrives.
                    val resolution = info.videoResolution.ifBlank { "${videoW.value}x${videoH.value}" }
                    // trim drops only outer blanks; empty fields in the middle leave double
                    // spaces.
                    TvText("Video: ${info.videoCodec} $resolution ${info.fps} ${info.videoBitrate}".trim(), color = LunaTextMuted)
                    TvText(
                        "Audio: ${info.audioCodec} ${info.audioChannels} ${info.audioSampleRate} ${info.audioBitrate}".trim(),
                        color = LunaTextMuted
                    )
                    TvText("Buffer: ${info.bufferHealth} · Dropped frames: ${info.droppedFrames}", color = LunaTextMuted)
                }
            }
        }
    }
}

@Composable
private fun AudioMenu(
    tracks: List<AudioTrackInfo>,
    onSelect: (AudioTrackInfo) -> Unit,
    onDismiss: () -> Unit
) {
    val firstItemFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        // The delay lets the menu attach before focus is asked for; a failed request is dropped.
        delay(FocusDelays.DIALOG_OPEN)
        runCatching { firstItemFocus.requestFocus() }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LunaColors.overlay40),
        contentAlignment = Alignment.CenterEnd
    ) {
        Column(
            modifier = Modifier
                .width(360.dp)
                .fillMaxHeight()
                .background(LunaColors.midnightPlum.copy(alpha = 0.95f))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            TvText("Audio", style = TvMaterialTheme.typography.headlineSmall, color = Color.White)
            if (tracks.isEmpty()) {
                TvText("No audio tracks", color = LunaTextMuted)
                // The requester goes to Close only when there are no tracks, so exactly one item
                // holds it.
                Button("Close", 12.dp, onDismiss, Modifier.focusRequester(firstItemFocus))
            }
            tracks.forEachIndexed { index, track ->
                TvCard(
                    onClick = { onSelect(track) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(if (index == 0) Modifier.focusRequester(firstItemFocus) else Modifier),
                    focusedBorder = BorderStroke(2.dp, Color.White)
                ) {
                    // Label, then language, then a 1-based fallback: a third track with neither
                    // reads "Track 3".
                    val name = track.label ?: track.language ?: "Track ${index + 1}"
                    TvText(
                        if (track.selected) "✓ $name" else name,
                        color = Color.White,
                        modifier = Modifier.padding(12.dp)
                    )
                }
            }
        }
    }
}

@Composable
private fun ChannelSearchDialog(
    viewModel: LiveTvViewModel,
    onChannelSelected: (ChannelEntity) -> Unit,
    onDismiss: () -> Unit
) {
    val scope = rememberCoroutineScope()
    val searchQuery = remember { mutableStateOf("") }
    val results by viewModel.searchResults.collectAsState()
    val searchFieldFocusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusSearchFieldOnOpen(searchFieldFocusRequester) }
    // Registered after the screen's handler, so while the dialog is shown Back closes it instead
    // of running the screen's Back.
    BackHandler(onBack = onDismiss)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LunaColors.overlay60),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(560.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(LunaColors.midnightPlum.copy(alpha = 0.95f))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            TvText("Search channels", style = TvMaterialTheme.typography.headlineSmall, color = Color.White)
            // Typing only edits the query; results change only through Search or the key handler.
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                singleLine = true,
                placeholder = { TvText("Channel name") },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(searchFieldFocusRequester)
                    .onPreviewKeyEvent(SearchDialogKeyHandler(viewModel, searchQuery))
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button("Search", 12.dp, { viewModel.searchChannels(searchQuery.value) })
                Button("Clear", 12.dp, {
                    searchQuery.value = ""
                    viewModel.clearSearchResults()
                    // Focus goes back to the field after the reset. It runs in the dialog's scope,
                    // so it stops if the dialog closes.
                    scope.launch { refocusSearchFieldAfterClear(searchFieldFocusRequester) }
                })
            }
            LazyColumn(
                modifier = Modifier.height(240.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Results are keyed by id; duplicate ids in the results would make the list throw.
                items(results, key = { it.id }) { channel ->
                    TvCard(
                        onClick = SearchDialogChannelSelection(onChannelSelected, channel),
                        modifier = Modifier.fillMaxWidth(),
                        focusedBorder = BorderStroke(2.dp, Color.White)
                    ) {
                        TvText(channel.channel_name, color = Color.White, modifier = Modifier.padding(12.dp))
                    }
                }
            }
        }
    }
}

@Composable
private fun HideCategoriesDialog(
    viewModel: LiveTvViewModel,
    onDismiss: () -> Unit
) {
    // remember has no keys, so each flow is built once per opening of the dialog.
    val categories by remember { viewModel.getAllCategoriesForHideDialog() }.collectAsState(initial = emptyList())
    val hidden by remember { viewModel.getHiddenCategories() }.collectAsState(initial = emptyList())
    BackHandler(onBack = onDismiss)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LunaColors.overlay60),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(480.dp)
                .fillMaxHeight(0.9f)
                .clip(RoundedCornerShape(24.dp))
                .background(LunaColors.midnightPlum.copy(alpha = 0.95f))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            TvText("Hide categories", style = TvMaterialTheme.typography.headlineSmall, color = Color.White)
            TvText("${hidden.size} hidden", color = LunaTextMuted)
            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                items(
                    count = categories.size,
                    key = { index -> categories[index].id },
                    contentType = HideCategoriesItemContentType(categories)
                ) { index ->
                    val category = categories[index]
                    // Each row watches its own hidden flag, rebuilt only when its category_id
                    // changes.
                    val isHidden by remember(category.category_id) {
                        viewModel.isCategoryHidden(category.category_id)
                    }.collectAsState(initial = false)
                    // Toggling goes through the view model; the row's label updates when its flow
                    // emits.
                    TvCard(
                        onClick = { viewModel.toggleCategoryHidden(category) },
                        modifier = Modifier.fillMaxWidth(),
                        focusedBorder = BorderStroke(2.dp, Color.White)
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            TvText(category.category_name, color = Color.White)
                            TvText(if (isHidden) "Hidden" else "Shown", color = LunaTextMuted)
                        }
                    }
                }
            }
            Button("Done", 12.dp, onDismiss)
        }
    }
}
