/*
 * Drives a search screen: typed text is held apart from the confirmed query, and only the
 * confirmed query starts database lookups of channels, movies and series. The state flow combines
 * both queries with the selected profile and rebuilds its inner flows whenever any of them
 * changes. A Kids profile restricts each content type to the categories chosen for it, first
 * mapping their server ids to local ids through categoryDao. Every other profile searches without
 * a category filter.
 */
package com.talrabex.tv.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.talrabex.data.db.CategoryDao
import com.talrabex.data.db.ChannelDao
import com.talrabex.data.db.MovieDao
import com.talrabex.data.db.SeriesDao
import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.MovieEntity
import com.talrabex.data.model.SeriesEntity
import com.talrabex.tv.profile.ContentFilterType
import com.talrabex.tv.profile.ProfileStore
import com.talrabex.tv.profile.ViewerProfile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn

class SearchViewModel(
    private val channelDao: ChannelDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao,
    private val categoryDao: CategoryDao,
    private val profileStore: ProfileStore
) : ViewModel() {

    /**
     * Text as typed; it shows up in state straight away but never starts a search by itself.
     */
    private val _inputQuery = MutableStateFlow("")
    /**
     * Changed only by executeSearch and clearSearch; a blank value means no search is shown.
     */
    private val _confirmedQuery = MutableStateFlow("")

    /**
     * flatMapLatest cancels the previous inner flow on each new key, so results from an older
     * query or profile are dropped. The typed text is part of the key, so each edit also restarts
     * the queries for the unchanged confirmed query. Lazily starts collecting on the first
     * subscriber and keeps running for the life of viewModelScope.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val state: StateFlow<SearchState> = combine(
        _inputQuery,
        _confirmedQuery,
        profileStore.selectedProfile
    ) { input, confirmed, profile ->
        Triple(input, confirmed, profile)
    }.flatMapLatest { (inputQuery, confirmedQuery, profile) ->
        if (confirmedQuery.isBlank()) {
            // Whitespace-only queries count as blank, so they yield an empty result state without
            // touching any DAO.
            flowOf(SearchState(inputQuery = inputQuery, searchedQuery = ""))
        } else {
            // The category flows stay live, so changing the Kids selection re-runs the search.
            if (profile == ViewerProfile.Kids) {
                // Kids profile only searches within the categories selected for it
                combine(
                    profileStore.kidsCategories(ContentFilterType.LiveTv),
                    profileStore.kidsCategories(ContentFilterType.Movies),
                    profileStore.kidsCategories(ContentFilterType.Series)
                ) { liveTvCats, moviesCats, seriesCats ->
                    Triple(liveTvCats, moviesCats, seriesCats)
                }.flatMapLatest { (selectedLiveTvCatServerIds, selectedMoviesCatServerIds, selectedSeriesCatServerIds) ->
                    val liveTvCatLocalIdsFlow = if (selectedLiveTvCatServerIds.isEmpty()) flowOf(emptyList()) else categoryDao.observeLocalIdsByServerIds(selectedLiveTvCatServerIds.toList(), 1)
                    // An empty selection skips categoryDao and yields an empty id list, which
                    // makes that type return no results, unlike the null used for other profiles.
                    val moviesCatLocalIdsFlow = if (selectedMoviesCatServerIds.isEmpty()) flowOf(emptyList()) else categoryDao.observeLocalIdsByServerIds(selectedMoviesCatServerIds.toList(), 2)
                    val seriesCatLocalIdsFlow = if (selectedSeriesCatServerIds.isEmpty()) flowOf(emptyList()) else categoryDao.observeLocalIdsByServerIds(selectedSeriesCatServerIds.toList(), 3)

                    // Any change in the resolved local ids re-runs all three searches together.
                    combine(
                        liveTvCatLocalIdsFlow,
                        moviesCatLocalIdsFlow,
                        seriesCatLocalIdsFlow
                    ) { liveTvCatIds, moviesCatIds, seriesCatIds ->
                        Triple(liveTvCatIds, moviesCatIds, seriesCatIds)
                    }.flatMapLatest { (liveTvCatLocalIds, moviesCatLocalIds, seriesCatLocalIds) ->
                        combine(
                            searchChannels(confirmedQuery, liveTvCatLocalIds),
                            searchMovies(confirmedQuery, moviesCatLocalIds),
                            searchSeries(confirmedQuery, seriesCatLocalIds)
                        ) { channels, movies, series ->
                            SearchState(inputQuery, confirmedQuery, channels, movies, series, isSearching = false)
                        }
                    }
                }
            } else {
                // null tells each search helper to ignore categories.
                combine(
                    searchChannels(confirmedQuery, null),
                    searchMovies(confirmedQuery, null),
                    searchSeries(confirmedQuery, null)
                ) { channels, movies, series ->
                    SearchState(inputQuery, confirmedQuery, channels, movies, series, isSearching = false)
                }
            }
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Lazily,
        initialValue = SearchState()
    )

    fun updateQuery(query: String) {
        _inputQuery.value = query
    }

    /**
     * StateFlow ignores equal values, so confirming the same text again does not re-run the
     * search.
     */
    fun executeSearch() {
        _confirmedQuery.value = _inputQuery.value
    }

    /**
     * Trims the query and wraps it in % wildcards, so "  news " becomes "%news%". null searches
     * every channel, an empty list returns nothing with no query, and a non-empty list limits the
     * search to those categories. Emits a single list, computed on Dispatchers.IO.
     */
    private fun searchChannels(query: String, categoryIds: List<Int>?): Flow<List<ChannelEntity>> = flow {
        val q = "%${query.trim()}%"
        val res = if (categoryIds == null) {
            channelDao.searchByName(q)
        } else if (categoryIds.isEmpty()) {
            emptyList()
        } else {
            channelDao.searchByNameInCategories(q, categoryIds)
        }
        emit(res)
    }.flowOn(Dispatchers.IO)

    /**
     * Same pattern and category rules as searchChannels, applied to movie titles.
     */
    private fun searchMovies(query: String, categoryIds: List<Int>?): Flow<List<MovieEntity>> = flow {
        val q = "%${query.trim()}%"
        val res = if (categoryIds == null) {
            movieDao.searchByTitle(q)
        } else if (categoryIds.isEmpty()) {
            emptyList()
        } else {
            movieDao.searchByTitleInCategories(q, categoryIds)
        }
        emit(res)
    }.flowOn(Dispatchers.IO)

    /**
     * Same pattern and category rules as searchChannels, applied to series titles.
     */
    private fun searchSeries(query: String, categoryIds: List<Int>?): Flow<List<SeriesEntity>> = flow {
        val q = "%${query.trim()}%"
        val res = if (categoryIds == null) {
            seriesDao.searchByTitle(q)
        } else if (categoryIds.isEmpty()) {
            emptyList()
        } else {
            seriesDao.searchByTitleInCategories(q, categoryIds)
        }
        emit(res)
    }.flowOn(Dispatchers.IO)

    /**
     * Blanking the confirmed query sends state back to the empty, no-search branch.
     */
    fun clearSearch() { 
        _inputQuery.value = ""
        _confirmedQuery.value = "" 
    }
}
