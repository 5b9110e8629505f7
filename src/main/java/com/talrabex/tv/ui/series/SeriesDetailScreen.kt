/*
 * Shows the detail view for one series as a full-screen overlay: a hero image, the title, rating
 * and genre badges, a favorite toggle, a row of season tabs and a row of episode cards for the
 * selected season. SeriesDetailScreen derives the sorted seasons and the selected season's
 * episodes from the flat episode list, then passes them and a set of FocusRequesters to the child
 * rows. Up and Down key presses move focus between the favorite button, the season tabs and the
 * episodes through these requesters. The season and episode rows handle Left and Right themselves,
 * scrolling their LazyRow before asking the target item for focus.
 */
package com.talrabex.tv.ui.series

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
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
import com.talrabex.data.model.EpisodeEntity
import com.talrabex.data.model.SeriesEntity
import com.talrabex.tv.ui.components.ProgressBar
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.components.calculateProgress
import com.talrabex.tv.ui.theme.LunaColors
import kotlinx.coroutines.launch

@Composable
fun SeriesDetailScreen(
    series: SeriesEntity?,
    episodes: List<EpisodeEntity>,
    onDismiss: () -> Unit,
    onPlay: (EpisodeEntity) -> Unit,
    onToggleFavorite: () -> Unit = {},
    isFavorite: Boolean = false,
    isPlayerShowing: Boolean = false,
    modifier: Modifier = Modifier
) {
    // A null series hides the screen, so one nullable value drives the back handler, the fade
    // animation and the initial focus request.
    val visible = series != null

    // Only handle back when we're visible AND player is not showing
    BackHandler(enabled = visible && !isPlayerShowing) {
        onDismiss()
    }

    // Extract unique seasons from episodes
    val seasons = remember(episodes) {
        // Seasons with numeric names sort by value and the rest go last, in string order; for
        // example "10", "2", "Specials", "1" come out as "1", "2", "10", "Specials". distinct()
        // keeps each season once, which the tab row relies on for its item keys.
        episodes.map { it.season_number }
            .distinct()
            .sortedWith(compareBy({ it.toIntOrNull() ?: Int.MAX_VALUE }, { it }))
    }

    // State for selected season (default to first season)
    var selectedSeason by remember(seasons) {
        // Keyed on seasons, so a new seasons list (compared by equality) resets the choice to the
        // first season. A new episode list with the same seasons keeps the current selection. The
        // "1" fallback applies only when there are no episodes, so the filter below then yields
        // nothing.
        mutableStateOf(seasons.firstOrNull() ?: "1")
    }

    // Filter episodes by selected season
    val seasonEpisodes = remember(episodes, selectedSeason) {
        // Episodes sort by their numeric episode number; non-numeric numbers go last, and ties are
        // broken by name. For example, "3", "10", "x" gives 3, 10, then x.
        episodes.filter { it.season_number == selectedSeason }
            .sortedWith(compareBy({ it.episode_number.toIntOrNull() ?: Int.MAX_VALUE }, { it.episode_name }))
    }

    // The modifier from the caller goes on the animated container, so the caller's sizing and
    // placement apply to both the fade and the content.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // Checking series here gives the children a non-null SeriesEntity.
        if (series != null) {
            val favoriteFocusRequester = remember { FocusRequester() }
            val firstSeasonTabFocusRequester = remember { FocusRequester() }
            // There is one requester per card of the current season, in the same order as
            // seasonEpisodes, so index i in the episode row always targets card i. Switching
            // season builds a new list.
            val episodeRequesters = remember(seasonEpisodes) { seasonEpisodes.map { FocusRequester() } }

            // Take focus when the screen is shown and no player covers it
            LaunchedEffect(visible, isPlayerShowing) {
                // Because isPlayerShowing is a key, the effect runs again when the player closes,
                // which returns focus to the favorite button. While the player is showing, the
                // effect requests nothing.
                if (visible && !isPlayerShowing) {
                    favoriteFocusRequester.requestFocus()
                }
            }

            Box(modifier = Modifier.fillMaxSize()) {
                // The backdrop is drawn first and fills the Box, so the Column below is painted on
                // top of it.
                HeroBackdrop(series = series)

                // Arrangement.Bottom pushes the title, badges, button and rows to the bottom of
                // the screen, over the darkest part of the backdrop gradient.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 48.dp, vertical = 32.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.Bottom)
                ) {
                    TvText(
                        text = series.series_name,
                        color = Color.White,
                        style = TvMaterialTheme.typography.headlineLarge,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )

                    MetadataRow(series = series)

                    // Down goes to the season tab row only when it has tabs. When there are none,
                    // Down is still consumed by the button and focus stays put.
                    FavoriteButton(
                        isFavorite = isFavorite,
                        onClick = onToggleFavorite,
                        focusRequester = favoriteFocusRequester,
                        onMoveDown = {
                            if (seasons.isNotEmpty()) firstSeasonTabFocusRequester.requestFocus()
                        }
                    )

                    // The screen does not track the focused tab index, so it passes a no-op
                    // callback. Selection changes only when a tab is clicked; focusing a tab does
                    // not switch the episode list.
                    SeasonTabsRow(
                        seasons = seasons,
                        selectedSeason = selectedSeason,
                        onSeasonSelected = { selectedSeason = it },
                        firstSeasonTabFocusRequester = firstSeasonTabFocusRequester,
                        onMoveUp = { favoriteFocusRequester.requestFocus() },
                        onMoveDownToEpisode = { episodeRequesters.firstOrNull()?.requestFocus() },
                        onFocusedIndexChanged = {}
                    )

                    // With trapEdges set, Left on the first card and Right on the last are
                    // consumed, so focus cannot slide out of the row sideways.
                    EpisodesHorizontalRow(
                        series = series,
                        episodes = seasonEpisodes,
                        onPlay = onPlay,
                        episodeRequesters = episodeRequesters,
                        onMoveUp = {
                            if (seasons.isNotEmpty()) firstSeasonTabFocusRequester.requestFocus()
                        },
                        onFocusedIndexChanged = {},
                        trapEdges = true
                    )
                }
            }
        }
    }
}

/**
 * Hero backdrop with series cover image and gradient
 */
@Composable
internal fun HeroBackdrop(
    series: SeriesEntity
) {
    // The image falls back to series_icon only when series_image is null, not when it is blank.
    // Both gradients use fixed pixel lengths. The vertical one goes from 60% black at the top,
    // through clear at 750px, to 95% black at 1500px. The horizontal one fades from 70% black at
    // the left edge to clear at 1000px. Past those lengths, each gradient's last colour continues.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Backdrop image
        AsyncImage(
            model = series.series_image ?: series.series_icon,
            contentDescription = series.series_name,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Dark gradient overlay from top to bottom for readability
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.6f),           // Top: semi-transparent
                            Color.Transparent,                       // Middle: fully transparent
                            Color.Black.copy(alpha = 0.95f)            // Bottom: nearly opaque
                        ),
                        startY = 0f,
                        endY = 1500f
                    )
                )
        )

        // Side gradient for text readability
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.7f),           // Left: dark
                            Color.Transparent                          // Right: transparent
                        ),
                        startX = 0f,
                        endX = 1000f
                    )
                )
        )
    }
}

/**
 * Metadata row showing rating and genre badges
 */
@Composable
internal fun MetadataRow(
    series: SeriesEntity
) {
    // Each badge group is optional, so a series with neither a usable rating nor a genre renders
    // an empty row that still takes its bottom padding.
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.padding(bottom = 8.dp)
    ) {
        // Rating badge
        series.rating?.takeIf { it.isNotBlank() }?.let { rating ->
            val numericRating = rating.toDoubleOrNull()
            // Text that does not parse as a number, such as "N/A", produces no badge, the same as
            // a blank or null rating.
            if (numericRating != null) {
                Box(
                    modifier = Modifier
                        .background(
                            LunaColors.SoftSky.copy(alpha = 0.2f),
                            shape = RoundedCornerShape(6.dp)
                        )
                        .border(
                            1.dp,
                            LunaColors.SoftSky.copy(alpha = 0.5f),
                            shape = RoundedCornerShape(6.dp)
                        )
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    // One decimal place, using the device's default locale. For example, "8" shows
                    // as "★ 8.0".
                    TvText(
                        text = "★ ${String.format("%.1f", numericRating)}",
                        color = LunaColors.SoftSky,
                        style = TvMaterialTheme.typography.titleMedium
                    )
                }
            }
        }

        // Genre badges
        series.genre?.takeIf { it.isNotBlank() }?.let { genre ->
            val genres = genre.split(Regex("[,/]"))
                .map { it.trim() }
                .filter { it.isNotBlank() }
                .take(4) // Limit to 4 genres

            // The genre text is split on commas and slashes, trimmed and stripped of blanks, and
            // at most four badges are kept. For example, "Drama, Crime / Thriller,," gives three
            // badges: Drama, Crime, Thriller.
            genres.forEach { genreItem ->
                Box(
                    modifier = Modifier
                        .background(
                            LunaColors.VioletIndigo.copy(alpha = 0.3f),
                            shape = RoundedCornerShape(6.dp)
                        )
                        .border(
                            1.dp,
                            LunaColors.VioletIndigo.copy(alpha = 0.5f),
                            shape = RoundedCornerShape(6.dp)
                        )
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    TvText(
                        text = genreItem,
                        color = Color.White,
                        style = TvMaterialTheme.typography.labelLarge
                    )
                }
            }
        }
    }
}

/**
 * Horizontal row of season tabs
 */
@Composable
internal fun SeasonTabsRow(
    seasons: List<String>,
    selectedSeason: String,
    onSeasonSelected: (String) -> Unit,
    firstSeasonTabFocusRequester: FocusRequester,
    onMoveUp: (() -> Unit)? = null,
    onMoveDownToEpisode: (() -> Unit)? = null,
    onFocusedIndexChanged: (Int) -> Unit
) {
    // The coroutine scope outlives individual key presses, so a scroll started by one press keeps
    // running across recompositions.
    val scope = rememberCoroutineScope()
    val listState = remember { LazyListState() }
    // There is one requester per tab, index-aligned with seasons. The list is rebuilt when the
    // seasons list changes.
    val seasonFocusRequesters = remember(seasons) { seasons.map { FocusRequester() } }
    // Tracks the tab last moved to or focused. Left and Right step from this index rather than
    // asking the focus system.
    var focusedIndex by remember { mutableStateOf(0) }

    // Moves focus to the tab at the given index, kept inside the list bounds
    fun clampFocusTo(index: Int) {
        // At either end the index stays put. For example, Left from index 0 scrolls to tab 0 and
        // refocuses it.
        val clamped = index.coerceIn(0, seasons.lastIndex)
        // The scroll runs first so that a tab currently off screen is composed before its
        // requester is asked for focus; a newer move cancels this one's scroll, and its request
        // with it. getOrNull covers an index the list no longer has.
        scope.launch {
            listState.animateScrollToItem(clamped)
            seasonFocusRequesters.getOrNull(clamped)?.requestFocus()
        }
        // Updated at once, before the scroll finishes, so quick repeated presses step from the
        // intended tab rather than the one focused so far.
        focusedIndex = clamped
        onFocusedIndexChanged(clamped)
    }

    // Preview key events pass through this row before they reach the focused tab inside it, so
    // these arrow keys are handled here whichever tab has focus.
    LazyRow(
        modifier = Modifier
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (keyEvent.key) {
                    Key.DirectionLeft -> {
                        // Left and Right are always consumed, even at the ends, so focus never
                        // leaves the tab row sideways.
                        clampFocusTo(focusedIndex - 1); true
                    }
                    Key.DirectionRight -> {
                        clampFocusTo(focusedIndex + 1); true
                    }
                    Key.DirectionUp -> {
                        // Consumed even when there is no callback, in which case Up does nothing.
                        onMoveUp?.invoke(); true
                    }
                    Key.DirectionDown -> {
                        // An episode card scrolled out of its row is not composed and cannot take
                        // the focus; the default search then moves down to a card on screen.
                        runCatching { onMoveDownToEpisode?.invoke() }.isSuccess
                    }
                    else -> false
                }
            }
            // On the row, not on its first tab, so it still finds a tab when the first one has
            // scrolled away.
            .focusRequester(firstSeasonTabFocusRequester),
        state = listState,
        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Keys are the season names. These are unique because the caller de-duplicates them, as
        // LazyRow keys must be.
        itemsIndexed(
            seasons,
            key = { _, season -> season }
        ) { index, season ->
            SeasonTab(
                season = season,
                isSelected = season == selectedSeason,
                onClick = { onSeasonSelected(season) },
                focusRequester = seasonFocusRequesters[index],
                index = index,
                onFocus = { idx ->
                    focusedIndex = idx
                    onFocusedIndexChanged(idx)
                }
            )
        }
    }
}

/**
 * Individual season tab
 */
@Composable
internal fun SeasonTab(
    season: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    index: Int,
    onFocus: (Int) -> Unit
) {
    // Local copy of the focus state, used for the border and text colour and to detect when focus
    // arrives.
    var isFocused by remember { mutableStateOf(false) }

    // Style based on selection state
    val backgroundColor = if (isSelected) {
        LunaColors.VioletIndigo.copy(alpha = 0.9f)
    } else {
        LunaColors.MidnightPlum.copy(alpha = 0.8f)
    }

    // Selected or focused tabs get fully opaque white text; other tabs get 90% opacity.
    val textColor = if (isSelected || isFocused) {
        Color.White
    } else {
        Color.White.copy(alpha = 0.9f)
    }

    // The background shows which season is selected, and the white border shows focus, so both
    // cues can appear on different tabs at once.
    TvCard(
        onClick = onClick,
        modifier = Modifier
            .focusRequester(focusRequester)
            .onFocusChanged {
                val nowFocused = it.isFocused
                // The focus is reported only on the change from unfocused to focused, so repeated
                // focus events on a tab that already has focus do not call onFocus again.
                if (nowFocused && !isFocused) {
                    onFocus(index)
                }
                isFocused = nowFocused
            },
        shape = RoundedCornerShape(8.dp),
        colors = TvCardDefaults.cardColors(
            containerColor = backgroundColor,
            focusedContainerColor = LunaColors.VioletIndigo
        ),
        border = BorderStroke(
            width = if (isFocused) 2.dp else 0.dp,
            color = if (isFocused) Color.White else Color.Transparent
        )
    ) {
        Box(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            TvText(
                text = "Season $season",
                color = textColor,
                style = TvMaterialTheme.typography.titleMedium
            )
        }
    }
}

/**
 * Horizontal row of episodes
 */
@Composable
internal fun EpisodesHorizontalRow(
    series: SeriesEntity,
    episodes: List<EpisodeEntity>,
    onPlay: (EpisodeEntity) -> Unit,
    episodeRequesters: List<FocusRequester>,
    onMoveUp: (() -> Unit)? = null,
    onMoveDown: (() -> Unit)? = null,
    onFocusedIndexChanged: (Int) -> Unit,
    trapEdges: Boolean
) {
    // The scope runs the scroll-then-focus coroutines started by clampFocusTo.
    val scope = rememberCoroutineScope()
    val listState = remember { LazyListState() }
    // This index is not keyed on episodes, so it and the scroll position persist when a different
    // season's list is passed in.
    var focusedIndex by remember { mutableStateOf(0) }

    // Moves focus to the episode at the given index, kept inside the list bounds
    fun clampFocusTo(index: Int) {
        // Edge cases are filtered out by the key handler, so this is reached only when a neighbour
        // exists. With an empty list, neither Left nor Right ever calls it.
        val clamped = index.coerceIn(0, episodes.lastIndex)
        // As for the season tabs: focus is asked for once the scroll has composed the card.
        scope.launch {
            listState.animateScrollToItem(clamped)
            episodeRequesters.getOrNull(clamped)?.requestFocus()
        }
        focusedIndex = clamped
        onFocusedIndexChanged(clamped)
    }

    // As with the tabs, the row's preview handler sees arrow keys before the focused card does.
    LazyRow(
        modifier = Modifier
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (keyEvent.key) {
                    Key.DirectionLeft -> {
                        // At an end no move happens, and trapEdges decides the result: true keeps
                        // focus on the card, false lets the default focus search leave the row.
                        // For example, with 5 episodes and index 4, Right returns trapEdges.
                        if (focusedIndex > 0) { clampFocusTo(focusedIndex - 1); true } else trapEdges
                    }
                    Key.DirectionRight -> {
                        if (focusedIndex < episodes.lastIndex) { clampFocusTo(focusedIndex + 1); true } else trapEdges
                    }
                    // Up and Down are always consumed. With no callback, which is the case for
                    // Down on this screen, the key does nothing.
                    Key.DirectionUp -> { onMoveUp?.invoke(); true }
                    Key.DirectionDown -> { onMoveDown?.invoke(); true }
                    else -> false
                }
            },
        state = listState,
        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Each episode id must be unique within the list, and episodeRequesters must have at least
        // as many entries as episodes, because cards look up their requester by index.
        itemsIndexed(
            episodes,
            key = { _, episode -> episode.id }
        ) { index, episode ->
            HorizontalEpisodeCard(
                series = series,
                episode = episode,
                onClick = { onPlay(episode) },
                focusRequester = episodeRequesters[index],
                index = index,
                onFocus = { idx ->
                    focusedIndex = idx
                    onFocusedIndexChanged(idx)
                }
            )
        }
    }
}

/**
 * Horizontal episode card showing episode thumbnail, number, and title
 */
@Composable
private fun HorizontalEpisodeCard(
    series: SeriesEntity,
    episode: EpisodeEntity,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    index: Int,
    onFocus: (Int) -> Unit
) {
    // Drives the border and tells when focus has just arrived, as in SeasonTab.
    var isFocused by remember { mutableStateOf(false) }

    // The card is 320 by 180, a 16:9 frame for the cropped thumbnail.
    val cardWidth = 320.dp
    val cardHeight = 180.dp

    TvCard(
        onClick = onClick,
        modifier = Modifier
            .focusRequester(focusRequester)
            .width(cardWidth)
            .height(cardHeight)
            .onFocusChanged {
                val nowFocused = it.isFocused
                if (nowFocused && !isFocused) {
                    onFocus(index)
                }
                isFocused = nowFocused
            },
        shape = RoundedCornerShape(12.dp),
        colors = TvCardDefaults.cardColors(
            containerColor = LunaColors.MidnightPlum.copy(alpha = 0.6f),
            focusedContainerColor = LunaColors.VioletIndigo.copy(alpha = 0.5f)
        ),
        border = BorderStroke(
            width = if (isFocused) 3.dp else 0.dp,
            color = if (isFocused) Color.White else Color.Transparent
        )
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Episode thumbnail with gradient overlay
            val imageUrl = episode.episode_icon?.takeIf { it.isNotBlank() }
                ?: episode.episode_image?.takeIf { it.isNotBlank() }
                ?: series.series_image?.takeIf { it.isNotBlank() }
                ?: series.series_icon?.takeIf { it.isNotBlank() }

            // The first non-null, non-blank source wins, in this order: episode icon, episode
            // image, series image, series icon. If none exists, a plain DeepIndigo fill is shown
            // instead.
            if (imageUrl != null) {
                AsyncImage(
                    model = imageUrl,
                    contentDescription = episode.episode_name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(LunaColors.DeepIndigo)
                )
            }

            // Gradient overlay for text readability
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.7f)
                            )
                        )
                    )
            )

            // Episode info overlay
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(12.dp),
                verticalArrangement = Arrangement.SpaceBetween,
                horizontalAlignment = Alignment.Start
            ) {
                // Play button indicator (top-right)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .background(
                                Color.Black.copy(alpha = 0.6f),
                                shape = CircleShape
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = Icons.Default.PlayArrow,
                            contentDescription = "Play",
                            modifier = Modifier.size(20.dp),
                            tint = Color.White
                        )
                    }
                }

                Column {
                    // Episode number
                    TvText(
                        text = "Episode ${episode.episode_number}",
                        color = LunaColors.SoftSky,
                        style = TvMaterialTheme.typography.labelMedium
                    )

                    // Episode title
                    TvText(
                        text = episode.episode_name,
                        color = Color.White,
                        style = TvMaterialTheme.typography.titleSmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            // Progress indicator (bottom)
            val progress = calculateProgress(episode.continue_watch, episode.duration)
            // The bar appears only for episodes that are partly watched. A progress of 0.5 shows a
            // half bar, while 0 or anything from 0.98 upward hides it. Being the Box's last child,
            // it draws over the image and gradient.
            if (progress > 0f && progress < 0.98f) {
                ProgressBar(
                    progress = progress,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter),
                    height = 4.dp,
                    trackColor = Color.Black.copy(alpha = 0.7f),
                    progressColor = LunaColors.SeatOrange
                )
            }
        }
    }
}

/**
 * Favorite toggle button with heart icon
 */
@Composable
internal fun FavoriteButton(
    isFavorite: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
    onMoveUp: (() -> Unit)? = null,
    onMoveDown: (() -> Unit)? = null
) {
    val textColor = Color.White
    // Used only for the border; the container colour change on focus comes from the card colours.
    var isFocused by remember { mutableStateOf(false) }

    // Favorite button styling
    val buttonColor = Color.White.copy(alpha = 0.15f)
    val buttonFocusedColor = Color.White.copy(alpha = 0.25f)

    // The requester is attached only when one is passed, so the button also works where nothing
    // needs to focus it directly.
    TvCard(
        onClick = onClick,
        modifier = Modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { isFocused = it.isFocused }
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (keyEvent.key) {
                    // Up and Down are always consumed, even without a callback, so vertical focus
                    // moves only where the caller sends it. On this screen no onMoveUp is given,
                    // so Up does nothing. Left and Right fall through to the default focus search.
                    Key.DirectionUp -> { onMoveUp?.invoke(); true }
                    Key.DirectionDown -> { onMoveDown?.invoke(); true }
                    else -> false
                }
            },
        shape = RoundedCornerShape(12.dp),
        colors = TvCardDefaults.cardColors(
            containerColor = buttonColor,
            focusedContainerColor = buttonFocusedColor
        ),
        border = BorderStroke(
            width = if (isFocused) 2.dp else 0.dp,
            color = if (isFocused) Color.White else Color.Transparent
        )
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label next to the icon states the favorite status, so the icon has no content
            // description. The heart is filled red when the series is a favorite and outlined
            // white when it is not.
            Icon(
                imageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = if (isFavorite) Color.Red else textColor
            )
            // The label names the action a click will take, so it flips with isFavorite.
            TvText(
                text = if (isFavorite) "Remove from Favorites" else "Add to Favorites",
                color = textColor,
                style = TvMaterialTheme.typography.labelLarge
            )
        }
    }
}
