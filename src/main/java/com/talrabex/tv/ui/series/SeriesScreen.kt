package com.talrabex.tv.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talrabex.data.model.EpisodeEntity
import com.talrabex.data.model.SeriesEntity
import com.talrabex.tv.ui.components.ScreenTitleBar
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.movies.CategoryRail
import com.talrabex.tv.ui.movies.TvPrimaryButton
import com.talrabex.tv.ui.movies.TvTonalButton
import com.talrabex.tv.ui.theme.CosmicBackdrop
import com.talrabex.tv.ui.theme.LunaColors
import kotlinx.coroutines.flow.flowOf

/**
 * The Series screen: the category rail and poster grid (the Movies screen's rail), the search, sort
 * and hide dialogs, the details of an opened series and the episode player over them. A non-null
 * [openSeriesId] (a local series id, e.g. a search result's `id`) opens that series' details; the
 * title bar's back arrow calls [onBack].
 */
@Composable
fun SeriesScreen(vm: SeriesViewModel, openSeriesId: Int? = null, onBack: () -> Unit = {}) {
    val ui by vm.ui.collectAsState()
    val sortOption by vm.seriesSortOption.collectAsState()
    val episodesCache by vm.episodesCache.collectAsState()
    var searchDialogOpen by remember { mutableStateOf(false) }
    var sortDialogOpen by remember { mutableStateOf(false) }
    var hideCategoriesDialogOpen by remember { mutableStateOf(false) }
    var expandedSeriesId by remember { mutableStateOf<Int?>(null) }
    var playingEpisode by remember { mutableStateOf<EpisodeEntity?>(null) }
    var nextEpisode by remember { mutableStateOf<EpisodeEntity?>(null) }
    // This runs only when openSeriesId changes. Passing the same id again after the details were
    // closed does not reopen them, and null leaves the open series as it is.
    LaunchedEffect(openSeriesId) { if (openSeriesId != null) expandedSeriesId = openSeriesId }

    val expandedSeries by remember(expandedSeriesId) { expandedSeriesId?.let(vm::observeSeries) ?: flowOf(null) }
        .collectAsState(initial = null)
    val series = expandedSeries
    // Seasons and episodes are fetched when a series is opened; the repository skips series that
    // already have episodes.
    LaunchedEffect(series?.id) { series?.let(vm::ensureSeasons) }
    // This is keyed on series_id, the id the favourite check takes. It is false while no series is
    // open.
    val isFavorite by remember(series?.series_id) { series?.let { vm.isSeriesFavorite(it.series_id) } ?: flowOf(false) }
        .collectAsState(initial = false)
    // The list is re-sorted only when the list or the option changes.
    val seriesSorted = remember(ui.series, sortOption) { sortSeries(ui.series, sortOption) }

    CosmicBackdrop(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            ScreenTitleBar(
                title = "Series",
                onBack = onBack,
                modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                actions = {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        TvTonalButton(text = "Search", onClick = { searchDialogOpen = true })
                        TvTonalButton(text = "Sort", onClick = { sortDialogOpen = true })
                        TvTonalButton(text = "Hide categories", onClick = { hideCategoriesDialogOpen = true })
                    }
                },
            )
            Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                CategoryRail(
                    categories = ui.categories,
                    selectedCategoryId = ui.selectedCategoryId,
                    onCategorySelected = { vm.selectCategory(it) },
                    modifier = Modifier.width(320.dp).fillMaxHeight(),
                )
                // A click only stores the local id. The details then follow from observeSeries.
                SeriesGrid(
                    series = seriesSorted,
                    onSeriesClick = { expandedSeriesId = it.id },
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                )
            }
        }

        // The episode cache is read under the local series id and gives an empty list until
        // ensureSeasons has filled it.
        SeriesDetailScreen(
            series = series,
            episodes = series?.let { episodesCache[it.id] }.orEmpty(),
            onDismiss = { expandedSeriesId = null },
            onPlay = { episode ->
                playingEpisode = episode
                series?.let(vm::trackSeriesViewed)
            },
            onToggleFavorite = { series?.let(vm::toggleFavorite) },
            isFavorite = isFavorite,
            isPlayerShowing = playingEpisode != null,
            modifier = Modifier.fillMaxSize(),
        )

        // Choosing a result closes the dialog and opens the details, but only dismissing the
        // dialog clears the results.
        if (searchDialogOpen) {
            SeriesSearchDialog(
                vm = vm,
                onSeriesSelected = {
                    searchDialogOpen = false
                    expandedSeriesId = it.id
                },
                onDismiss = {
                    searchDialogOpen = false
                    vm.clearSearchResults()
                },
            )
        }
        if (sortDialogOpen) SeriesSortDialog(vm, onDismiss = { sortDialogOpen = false })
        if (hideCategoriesDialogOpen) SeriesHideCategoriesDialog(vm, onDismiss = { hideCategoriesDialogOpen = false })

        // Dismissing also clears nextEpisode, so no offer is left behind once the player closes.
        // The next episode is looked up in episodesCache under the ended episode's series_id.
        EpisodePlayerScreen(
            episode = playingEpisode,
            onDismiss = {
                playingEpisode = null
                nextEpisode = null
            },
            onProgressUpdate = { episodeId, positionMs, durationMs -> vm.updateEpisodeProgress(episodeId, positionMs, durationMs) },
            // The player's listener keeps the callbacks of the episode it started with, so the
            // episode playing now is read from the state.
            onEpisodeEnded = {
                nextEpisode = playingEpisode?.let { ended -> nextEpisodeAfter(episodesCache[ended.series_id].orEmpty(), ended) }
            },
        )
        // The offer shows whenever nextEpisode is set. A null from nextEpisodeAfter after the last
        // episode shows nothing.
        nextEpisode?.let { next ->
            NextEpisodeOffer(next) {
                // Playing the offered episode clears the offer, and that episode's own end sets a
                // new one.
                playingEpisode = next
                nextEpisode = null
            }
        }
    }
}

/** The episode after [episode] in season and episode order (the detail's order), or null after the last. */
internal fun nextEpisodeAfter(episodes: List<EpisodeEntity>, episode: EpisodeEntity): EpisodeEntity? {
    // Numeric seasons come first, in numeric order, and non-numeric ones come last, ordered by
    // their text. For example, "2", "10", "Specials" sort as 2, 10, Specials, where plain text
    // order would put "10" before "2". Within a season, episodes with the same number sort by
    // name.
    val ordered = episodes.sortedWith(
        compareBy(
            { it.season_number.toIntOrNull() ?: Int.MAX_VALUE },
            { it.season_number },
            { it.episode_number.toIntOrNull() ?: Int.MAX_VALUE },
            { it.episode_name },
        )
    )
    // Episodes are matched by id. An episode missing from the list gives null, as does the last
    // one.
    val index = ordered.indexOfFirst { it.id == episode.id }
    return if (index < 0) null else ordered.getOrNull(index + 1)
}

/** [series] in the order of [option]. */
internal fun sortSeries(series: List<SeriesEntity>, option: SeriesSortOption): List<SeriesEntity> =
    when (option) {
        // The incoming list is returned as it is.
        SeriesSortOption.BY_ORDER -> series
        // Lowercasing makes the order ignore case, so "apple" and "Banana" sort as a, B. These
        // sorts are stable, so ties keep the incoming order. In the rating sort, a value that does
        // not parse counts as 0.0 and ties with a rating of zero.
        SeriesSortOption.BY_NAME -> series.sortedBy { it.series_name.lowercase() }
        // Series with no rating come last.
        SeriesSortOption.BY_RATING -> series.sortedByDescending { it.rating?.toDoubleOrNull() ?: 0.0 }
        // The entity holds no date; the newest stored row (highest local id) comes first.
        SeriesSortOption.BY_DATE -> series.sortedByDescending { it.id }
    }

/** Shown over the player when an episode has ended and another follows it. */
@Composable
private fun NextEpisodeOffer(next: EpisodeEntity, onPlayNext: () -> Unit) {
    val focusRequester = remember { FocusRequester() }
    // Focus moves to the button each time a different episode is offered, so one press plays it.
    // runCatching drops the failure when the button is not attached yet.
    LaunchedEffect(next.id) { runCatching { focusRequester.requestFocus() } }
    Box(modifier = Modifier.fillMaxSize().padding(48.dp), contentAlignment = Alignment.BottomEnd) {
        Column(
            modifier = Modifier
                .background(LunaColors.MidnightPlum.copy(alpha = 0.95f), RoundedCornerShape(16.dp))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            TvText(text = "Up next", color = LunaColors.SoftSky, style = TvMaterialTheme.typography.labelLarge)
            TvText(text = next.episode_name, color = Color.White, style = TvMaterialTheme.typography.titleLarge)
            TvPrimaryButton(text = "Play next episode", onClick = onPlayNext, focusRequester = focusRequester)
        }
    }
}
