/*
 * Builds a flow of per-type visible category counts for one viewer profile and passes every value
 * on to the calling collector. The id sources are combined into one bundle: hidden ids for every
 * profile, plus allow-lists for Kids. flatMapLatest turns each bundle into three visible-category
 * queries, and the sizes of their lists are combined into CategoryCounts. A change in any id
 * source cancels the running queries and starts new ones, so counts are not built from an outdated
 * id bundle.
 */
package com.talrabex.tv.ui.home

import com.talrabex.data.model.ContentType
import com.talrabex.tv.profile.ContentFilterType
import com.talrabex.tv.profile.ViewerProfile
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest

// Emits the category counts for the given profile. The kids profile is limited to its
// allowed categories and its own hidden lists; every other profile uses the "Me" hidden lists.
@OptIn(ExperimentalCoroutinesApi::class)
@Suppress("UNCHECKED_CAST")
internal suspend fun FlowCollector<Any?>.emitHomeCounts(
    viewModel: HomeDashboardViewModel,
    profile: ViewerProfile,
) {
    // Any profile other than Kids reads its hidden ids under the "Me" key, so Adults uses the "Me"
    // lists.
    val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
    val flow = if (profile == ViewerProfile.Kids) {
        // Six sources need the array form of combine, which passes the lambda an untyped array, so
        // the casts below depend on argument order. Indexes 0–2 are the Kids allow-lists and 3–5
        // are the hidden ids, each in live, movies, series order. Reordering the arguments would
        // swap counts without any error. Nothing is emitted until all six sources have emitted at
        // least once.
        combine(
            viewModel.profileStore.kidsCategories(ContentFilterType.LiveTv),
            viewModel.profileStore.kidsCategories(ContentFilterType.Movies),
            viewModel.profileStore.kidsCategories(ContentFilterType.Series),
            viewModel.hiddenCategoriesRepo.observeHiddenCategoryIds(profileKey, ContentType.LIVE_TV),
            viewModel.hiddenCategoriesRepo.observeHiddenCategoryIds(profileKey, ContentType.MOVIES),
            viewModel.hiddenCategoriesRepo.observeHiddenCategoryIds(profileKey, ContentType.SERIES),
        ) { values ->
            AllowedAndHiddenIds(
                AllowedCategoryIds.Only(values[0] as Set<String>),
                AllowedCategoryIds.Only(values[1] as Set<String>),
                AllowedCategoryIds.Only(values[2] as Set<String>),
                values[3] as Set<String>,
                values[4] as Set<String>,
                values[5] as Set<String>,
            )
        }
            .flatMapLatest { ids ->
                val liveCategories = viewModel.categoryRepo.observeVisibleCategories(
                    ContentType.LIVE_TV, ids.liveAllowed, ids.liveHidden,
                )
                val moviesCategories = viewModel.categoryRepo.observeVisibleCategories(
                    ContentType.MOVIES, ids.moviesAllowed, ids.moviesHidden,
                )
                val seriesCategories = viewModel.categoryRepo.observeVisibleCategories(
                    ContentType.SERIES, ids.seriesAllowed, ids.seriesHidden,
                )
                // Each count is a list size. For example, 12 live, 40 movie and 7 series
                // categories returned gives CategoryCounts(12, 40, 7). A change in any one list
                // re-emits all three numbers.
                combine(liveCategories, moviesCategories, seriesCategories) { live, movies, series ->
                    CategoryCounts(live.size, movies.size, series.size)
                }
            }
    } else {
        // Non-Kids profiles have no allow-list, so only these three hidden-id sources drive the
        // queries below.
        val hiddenLive = viewModel.hiddenCategoriesRepo.observeHiddenCategoryIds(profileKey, ContentType.LIVE_TV)
        val hiddenMovies = viewModel.hiddenCategoriesRepo.observeHiddenCategoryIds(profileKey, ContentType.MOVIES)
        val hiddenSeries = viewModel.hiddenCategoriesRepo.observeHiddenCategoryIds(profileKey, ContentType.SERIES)
        // A change to any one hidden set rebuilds the whole HiddenIds bundle, and flatMapLatest
        // then cancels the queries built from the previous bundle.
        combine(hiddenLive, hiddenMovies, hiddenSeries) { live, movies, series ->
            HiddenIds(live, movies, series)
        }.flatMapLatest { hidden ->
            val liveCategories = viewModel.categoryRepo.observeVisibleCategories(
                ContentType.LIVE_TV, AllowedCategoryIds.NoRestriction, hidden.live,
            )
            // NoRestriction takes the place of the Kids allow-list here, while the hidden ids are
            // still passed per type.
            val moviesCategories = viewModel.categoryRepo.observeVisibleCategories(
                ContentType.MOVIES, AllowedCategoryIds.NoRestriction, hidden.movies,
            )
            val seriesCategories = viewModel.categoryRepo.observeVisibleCategories(
                ContentType.SERIES, AllowedCategoryIds.NoRestriction, hidden.series,
            )
            combine(liveCategories, moviesCategories, seriesCategories) { live, movies, series ->
                CategoryCounts(live.size, movies.size, series.size)
            }
        }
    }

    // emitAll suspends while it collects, so this function returns only when the combined flow
    // completes or the caller's coroutine is cancelled. Each CategoryCounts reaches the collector
    // typed as Any?.
    emitAll(flow)
}

/**
 * The allowed ids of live, movies and series, then the hidden ids of each.
 */
private data class AllowedAndHiddenIds(
    val liveAllowed: AllowedCategoryIds,
    val moviesAllowed: AllowedCategoryIds,
    val seriesAllowed: AllowedCategoryIds,
    val liveHidden: Set<String>,
    val moviesHidden: Set<String>,
    val seriesHidden: Set<String>,
)

/**
 * Hidden category ids per type, used only on the non-Kids path.
 */
private data class HiddenIds(val live: Set<String>, val movies: Set<String>, val series: Set<String>)

/**
 * Sizes of the visible category lists for live, movies and series.
 */
private data class CategoryCounts(val live: Int, val movies: Int, val series: Int)
