/*
 * Renders a TV series detail screen into a Box: a hero backdrop behind a scrolling column with the
 * title, metadata, a favorite button, an optional plot, optional season tabs and an optional
 * episode row. The constructor holds the screen's inputs, and invoke builds the focus state with
 * remember so that it survives recomposition. D-pad movement is wired by hand through
 * FocusRequesters: each child gets callbacks that decide where up and down go among the favorite
 * button, the season tabs and the episodes. The last focused episode index is shared by those
 * callbacks, so moving back down lands on the episode the user left. Initial focus goes to the
 * favorite button once per series, after the content becomes visible.
 */
package com.talrabex.tv.ui.series

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talrabex.data.model.EpisodeEntity
import com.talrabex.data.model.SeriesEntity
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText

/**
 * The series detail content. It scrolls vertically within the available area, so the backdrop
 * at the top stays visible and the content below can be scrolled through in full.
 */
class SeriesDetailBoxContent(
    private val series: SeriesEntity,
    private val seasonEpisodes: List<EpisodeEntity>,
    private val visible: Boolean,
    private val isFavorite: Boolean,
    private val onToggleFavorite: () -> Unit,
    private val seasons: List<String>,
    private val selectedSeason: MutableState<String>,
    private val onPlay: (EpisodeEntity) -> Unit,
) {
    /**
     * Focuses the episode at index, clamped to the list's range, with null treated as 0. For
     * example, with 5 episodes an index of 7 becomes 4 and -2 becomes 0.
     */
    private fun requestEpisodeFocusAt(
        seasonEpisodes: List<EpisodeEntity>,
        episodeRequesters: List<FocusRequester>,
        index: Int?,
    ) {
        // The early return matters because coerceIn(0, -1) on an empty list would throw an
        // IllegalArgumentException.
        if (seasonEpisodes.isEmpty()) return
        val idx = (index ?: 0).coerceIn(0, seasonEpisodes.lastIndex)
        // getOrNull leaves focus unchanged if the requester list is shorter than the episode list.
        episodeRequesters.getOrNull(idx)?.requestFocus()
    }

    @Composable
    operator fun invoke(scope: BoxScope) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            HeroBackdrop(series = series)

            val favoriteBtnFocusRequester = remember { FocusRequester() }
            val seasonTabsFocusRequester = remember { FocusRequester() }
            // Keyed on seasonEpisodes, so each new list gets one fresh requester per episode,
            // matched to it by position.
            val episodeRequesters = remember(seasonEpisodes) {
                seasonEpisodes.map { FocusRequester() }
            }
            // This is not keyed, so it outlives a change of episode list; requestEpisodeFocusAt
            // clamps a stale value into range.
            val lastFocusedEpisodeIndex = remember { mutableStateOf(0) }
            val firstEpisodeRequester = remember(episodeRequesters) { episodeRequesters.firstOrNull() }
            val focusedSeasonIndex = remember { mutableStateOf(0) }
            val focusedEpisodeIndex = remember { mutableStateOf(0) }

            val scrollState = rememberScrollState()
            // Keyed on series.id, so opening a different series resets the flag and the favorite
            // button gets initial focus again.
            val hasRequestedInitialFocus = remember(series.id) { mutableStateOf(false) }

            // The effect reruns when visible or the flag changes. Setting the flag after the
            // request stops later recompositions or visibility toggles from pulling focus back.
            // Example: when visible turns true with the flag false, focus is requested and the
            // flag becomes true, and the rerun then does nothing.
            LaunchedEffect(visible, hasRequestedInitialFocus.value) {
                if (visible && !hasRequestedInitialFocus.value) {
                    favoriteBtnFocusRequester.requestFocus()
                    hasRequestedInitialFocus.value = true
                }
            }

            // The 280 dp top padding sits inside the scroll modifier. At scroll 0 it leaves the
            // backdrop area clear, and it scrolls away together with the content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(start = 60.dp, top = 280.dp, end = 60.dp, bottom = 40.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                TvText(
                    text = series.series_name,
                    modifier = Modifier.padding(bottom = 16.dp),
                    color = Color.White,
                    style = TvMaterialTheme.typography.displayLarge,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                MetadataRow(series = series)
                Spacer(Modifier.height(24.dp))
                // Up requests this button's own focus, so pressing up at the top of the screen
                // keeps focus here.
                FavoriteButton(
                    isFavorite = isFavorite,
                    onClick = onToggleFavorite,
                    focusRequester = favoriteBtnFocusRequester,
                    onMoveUp = { favoriteBtnFocusRequester.requestFocus() },
                    onMoveDown = {
                        // Down goes to the season tabs first, and to the episodes only without seasons.
                        if (seasons.isNotEmpty()) {
                            seasonTabsFocusRequester.requestFocus()
                        } else if (seasonEpisodes.isNotEmpty()) {
                            // Resumes at the episode focused last, not always the first.
                            requestEpisodeFocusAt(
                                seasonEpisodes = seasonEpisodes,
                                episodeRequesters = episodeRequesters,
                                index = lastFocusedEpisodeIndex.value,
                            )
                        }
                    },
                )
                Spacer(Modifier.height(32.dp))
                // Copying the property to a local lets the null check smart-cast it to a non-null
                // String for the text below.
                val plot = series.plot
                // A null or blank plot hides both the heading and the text.
                if (!plot.isNullOrBlank()) {
                    TvText(
                        text = "Overview",
                        modifier = Modifier.padding(bottom = 12.dp),
                        color = Color.White,
                        style = TvMaterialTheme.typography.titleLarge,
                    )
                    // The text uses 1.3 times the body line height and is cut to three lines with
                    // an ellipsis.
                    TvText(
                        text = plot,
                        color = Color.White.copy(alpha = 0.85f),
                        lineHeight = TvMaterialTheme.typography.bodyLarge.lineHeight * 1.3f,
                        style = TvMaterialTheme.typography.bodyLarge,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Spacer(Modifier.height(28.dp))
                if (seasons.isNotEmpty()) {
                    TvText(
                        text = "Seasons",
                        modifier = Modifier.padding(bottom = 12.dp),
                        color = Color.White,
                        style = TvMaterialTheme.typography.titleLarge,
                    )
                    // Selecting a season writes into the MutableState that the caller passed in.
                    // It also resets the remembered episode index to 0 and moves focus to the
                    // first episode. Moving down from the tabs instead returns to the last focused
                    // episode.
                    SeasonTabsRow(
                        seasons = seasons,
                        selectedSeason = selectedSeason.value,
                        onSeasonSelected = { season ->
                            selectedSeason.value = season
                            lastFocusedEpisodeIndex.value = 0
                            requestEpisodeFocusAt(
                                seasonEpisodes = seasonEpisodes,
                                episodeRequesters = episodeRequesters,
                                index = 0,
                            )
                        },
                        firstSeasonTabFocusRequester = seasonTabsFocusRequester,
                        onMoveUp = { favoriteBtnFocusRequester.requestFocus() },
                        onMoveDownToEpisode = {
                            requestEpisodeFocusAt(
                                seasonEpisodes = seasonEpisodes,
                                episodeRequesters = episodeRequesters,
                                index = lastFocusedEpisodeIndex.value,
                            )
                        },
                        onFocusedIndexChanged = { index ->
                            focusedSeasonIndex.value = index
                        },
                    )
                }
                // The episode section appears only when there are episodes, which matches the
                // empty-list guard in requestEpisodeFocusAt.
                if (seasonEpisodes.isNotEmpty()) {
                    Spacer(Modifier.height(24.dp))
                    TvText(
                        text = "Episodes",
                        modifier = Modifier.padding(bottom = 12.dp),
                        color = Color.White,
                        style = TvMaterialTheme.typography.titleLarge,
                    )
                    // Each focus change in the row is stored in lastFocusedEpisodeIndex. That is
                    // the index the favorite button's and the season tabs' down callbacks restore.
                    EpisodesHorizontalRow(
                        series = series,
                        episodes = seasonEpisodes,
                        onPlay = onPlay,
                        episodeRequesters = episodeRequesters,
                        // With no season tabs, up goes to the favorite button, as down came from it.
                        onMoveUp = {
                            if (seasons.isNotEmpty()) seasonTabsFocusRequester.requestFocus()
                            else favoriteBtnFocusRequester.requestFocus()
                        },
                        onFocusedIndexChanged = { index ->
                            focusedEpisodeIndex.value = index
                            lastFocusedEpisodeIndex.value = index
                        },
                        trapEdges = true,
                    )
                }
            }
        }
    }
}
