/*
 * Backs a series-browsing screen. It builds the category list from the repository, filtered by the
 * active profile's allowed categories and its hidden set, and puts two built-in categories,
 * Favorites and Recently Viewed, in front. The chosen category id then drives the series list, and
 * the ui state combines the categories, the selection and the series into one state. Episodes and
 * seasons are loaded through ensureSeasons into caches that getEpisodes and getSeasons read at
 * once. Those loads use the set-top box context, so setStbContext needs to run before a series is
 * opened.
 */
package com.talrabex.tv.ui.series

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talrabex.data.SettingsPrefs
import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.ContentType
import com.talrabex.data.model.EpisodeEntity
import com.talrabex.data.model.HiddenCategoryEntity
import com.talrabex.data.model.SeriesEntity
import com.talrabex.data.repo.FavoritesRepository
import com.talrabex.data.repo.HiddenCategoriesRepository
import com.talrabex.data.repo.SeriesRepository
import com.talrabex.tv.profile.ContentFilterType
import com.talrabex.tv.profile.ProfileStore
import com.talrabex.tv.profile.ViewerProfile
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * SearchSeriesJob is handed this view model, which is why several members are internal and not
 * private.
 */
class SeriesViewModel(
    internal val repo: SeriesRepository,
    internal val favoritesRepo: FavoritesRepository,
    internal val hiddenCategoriesRepo: HiddenCategoriesRepository,
    internal val profileStore: ProfileStore,
    private val settingsPrefs: SettingsPrefs
) : ViewModel() {
    // Set-top box context used when loading episodes
    private var stbCode: String = ""
    /**
     * These stay empty until setStbContext runs, and ensureSeasons reads them only when its
     * coroutine starts.
     */
    private var stbIdentifier: String = ""
    private var stbModel: String = ""

    /**
     * Holds CategoryEntity.id, not the string category_id, and is null until
     * ensureCategorySelection picks a category; seriesFlow and ui both follow it.
     */
    private val selectedCategory = MutableStateFlow<Int?>(null)
    
    // Sort option for series list
    internal val _seriesSortOption = MutableStateFlow(SeriesSortOption.BY_ORDER)
    /**
     * The init block overwrites this with the saved preference once settingsPrefs emits.
     */
    val seriesSortOption = _seriesSortOption.asStateFlow()
    
    // Search results
    internal val _searchResults = MutableStateFlow<List<SeriesEntity>>(emptyList())
    val searchResults = _searchResults.asStateFlow()
    
    internal val _searchLoading = MutableStateFlow(false)
    val searchLoading = _searchLoading.asStateFlow()

    /**
     * combine waits until each of the four sources has emitted once. shareIn with replay 1 lets
     * seriesFlow, allSeriesFlow and ui share one upstream, which stops five seconds after the last
     * subscriber leaves.
     */
    private val categoriesFlow: Flow<List<CategoryEntity>> =
        combine(
            repo.seriesCategories(),
            profileStore.selectedProfile,
            profileStore.kidsCategories(ContentFilterType.Series),
            profileStore.selectedProfile.flatMapLatest { profile ->
                // Each profile has its own hidden set ("Kids" or "Me"). flatMapLatest drops the old
                // hidden-id stream when the profile changes.
                hiddenCategoriesRepo.observeHiddenCategoryIds(
                    if (profile == ViewerProfile.Kids) "Kids" else "Me",
                    ContentType.SERIES
                )
            }
        ) { cats, profile, allowedCategoryIds, hiddenIds ->
            val filtered = filterSeriesCategories(cats, profile, allowedCategoryIds)
                .filter { cat -> cat.category_id !in hiddenIds }

            // Add special Favorites and Recently Viewed categories at top
            val favoritesCategory = CategoryEntity(
                id = FAVORITES_SERIES_CATEGORY_ID,
                category_type = 3,
                category_id = "favorites",
                category_name = "⭐ Favorites",
                category_order = -1
            )
            val recentlyViewedCategory = CategoryEntity(
                id = RECENTLY_VIEWED_SERIES_CATEGORY_ID,
                category_type = 3,
                category_id = "recently_viewed",
                category_name = "🕒 Recently Viewed",
                category_order = -2
            )

            // Favorites then Recently Viewed lead because of their place in this list, not because
            // of their category_order values.
            val result = listOf(favoritesCategory, recentlyViewedCategory) + filtered
            // Runs on every new category list, so a selection that has just been hidden or
            // filtered out moves to Favorites in the same pass.
            ensureCategorySelection(result)
            result
        }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000), replay = 1)

    /**
     * flatMapLatest cancels the previous category's query whenever the category or the profile
     * changes, so a stale list never arrives after a switch.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val seriesFlow: Flow<List<SeriesEntity>> =
        combine(selectedCategory, profileStore.selectedProfile) { categoryId, profile ->
            categoryId to profile
        }.flatMapLatest { (catId, profile) ->
            when (catId) {
                // Matching on allSeriesFlow ids drops favorites whose category is hidden or not
                // allowed; favorites {5, 9} against visible {5, 7} gives only series 5.
                FAVORITES_SERIES_CATEGORY_ID -> {
                    // Favorites category - the favorite series in the categories the profile sees
                    combine(favoritesRepo.getFavoriteSeries(), allSeriesFlow) { favorites, visible ->
                        val visibleIds = visible.map { it.id }.toSet()
                        favorites.filter { it.id in visibleIds }
                    }
                }
                RECENTLY_VIEWED_SERIES_CATEGORY_ID -> {
                    // Recently Viewed category - show recently viewed series
                    val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
                    // Each emission of the profile's recently viewed records is turned into series
                    // entities by getRecentlyViewedSeries.
                    repo.getRecentlyViewedForProfile(profileName).map { repo.getRecentlyViewedSeries(it) }
                }
                else -> {
                    // Regular series
                    categoriesFlow.flatMapLatest { cats ->
                        val safeCatId = catId?.takeIf { id -> cats.any { it.id == id } }
                        // If the selection is not among the current categories (null at start, or
                        // just removed), an empty list is emitted instead of a query, until the
                        // selection is corrected.
                        safeCatId?.let { repo.seriesByCategory(it) } ?: flowOf(emptyList())
                    }
                }
            }
        }

    /**
     * category_server_id is matched against the string category_id of the filtered categories, so
     * this list follows the same profile and hidden rules as categoriesFlow.
     */
    val allSeriesFlow: Flow<List<SeriesEntity>> =
        combine(repo.allSeries(), categoriesFlow) { all, cats ->
            val allowedCategoryIds = cats.map { it.category_id }.toSet()
            // Series with a blank category_server_id are dropped, and so is any series whose category
            // the current profile filtering removed.
            all.filter { it.category_server_id.isNotBlank() && it.category_server_id in allowedCategoryIds }
        }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000), replay = 1)

    /**
     * The current id is kept while it is still listed; otherwise the first category is chosen.
     * With ids [Favorites, Recently Viewed, 4, 7] and current 12, the selection becomes the
     * Favorites id.
     */
    private fun ensureCategorySelection(cats: List<CategoryEntity>) {
        val current = selectedCategory.value

        if (cats.isEmpty()) {
            if (current != null) selectedCategory.value = null
            return
        }

        if (current != null && cats.any { it.id == current }) {
            return
        }

        selectedCategory.value = cats.first().id
    }

    /**
     * Until all three flows have emitted, subscribers see the default SeriesUiState().
     */
    val ui: StateFlow<SeriesUiState> =
        combine(
            categoriesFlow,
            selectedCategory,
            seriesFlow
        ) { cats, selectedId, items ->
            // All three inputs have arrived, so loading is over.
            SeriesUiState(cats, selectedId, items, loading = false)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), SeriesUiState())
    
    init {
        // Load persisted sort option
        viewModelScope.launch {
            // Collects for the whole life of the ViewModel, so any later stored value also
            // replaces the current option; an unknown name falls back to BY_ORDER.
            settingsPrefs.seriesSortFlow.collect { savedSort ->
                _seriesSortOption.value =
                    SeriesSortOption.entries.firstOrNull { it.name == savedSort } ?: SeriesSortOption.BY_ORDER
            }
        }
    }
    
    fun setStbContext(code: String, identifier: String, model: String) {
        stbCode = code
        stbIdentifier = identifier
        stbModel = model
    }

    /**
     * No check is made here: an id that is not among the categories gives an empty series list
     * until the category list next changes. Emitting the id already held causes no update, because
     * a StateFlow skips equal values.
     */
    fun selectCategory(id: Int): Job =
        viewModelScope.launch {
            selectedCategory.emit(id)
        }
    
    /**
     * The value is set before it is persisted, so the UI reflects the choice without waiting for
     * the write.
     */
    fun setSeriesSortOption(option: SeriesSortOption): Job =
        viewModelScope.launch {
            _seriesSortOption.value = option
            settingsPrefs.setSeriesSort(option.name)
        }
    
    // The search still running, cancelled by a newer one so that only the latest query's results land.
    private var searchJob: Job? = null

    /**
     * Cancelling the old job only takes effect at its next suspension point; the new job replaces
     * it in searchJob.
     */
    fun searchSeries(query: String): Job {
        searchJob?.cancel()
        return viewModelScope.launch {
            SearchSeriesJob(query, this@SeriesViewModel).run()
        }.also { searchJob = it }
    }

    fun clearSearchResults() {
        _searchResults.value = emptyList()
    }

    fun observeSeries(seriesId: Int): Flow<SeriesEntity?> {
        return repo.observeSeries(seriesId)
    }

    // Search functionality
    fun onSearchRequested() {
    }

    // Sort functionality
    fun onSortRequested() {
    }

    // Favorites functionality
    fun toggleFavorite(series: SeriesEntity): Job =
        viewModelScope.launch {
            // Keyed by the server-side series_id string, and a null icon is stored as an empty
            // string.
            favoritesRepo.toggleFavorite(
                type = "series",
                serverId = series.series_id,
                name = series.series_name,
                icon = series.series_icon.orEmpty()
            )
        }

    /**
     * Uses the same "series" type and series_id key as toggleFavorite, so this flow follows that
     * toggle.
     */
    fun isSeriesFavorite(seriesId: String): Flow<Boolean> {
        return favoritesRepo.isFavoriteFlow("series", seriesId)
    }

    fun getFavoriteSeries(): Flow<List<SeriesEntity>> {
        return favoritesRepo.getFavoriteSeries()
    }

    // Season/Episode functionality - loads episodes, then keeps the caches up to date
    // Series whose caches already follow the repository.
    private val followedSeries = mutableSetOf<Int>()

    fun ensureSeasons(series: SeriesEntity) {
        viewModelScope.launch {
            // The episodes are fetched or loaded first. The caches then follow the repository
            // flows for the lifetime of the ViewModel, once per series however often it is opened.
            repo.ensureEpisodesForSeries(
                stbCode,
                stbIdentifier,
                stbModel,
                series.id,
                series.series_id
            )
            // add returns false when the series is already followed. The episode fetch above still
            // runs on every open, but the collectors below start only once.
            if (!followedSeries.add(series.id)) return@launch
            // Both collectors are child coroutines and run until viewModelScope is cancelled.
            launch {
                repo.seasonsForSeries(series.id).collect { seasons ->
                    _seasonsCache.update { it + (series.id to seasons) }
                }
            }
            launch {
                repo.episodesBySeries(series.id).collect { episodes ->
                    _episodesCache.update { it + (series.id to episodes) }
                }
            }
        }
    }

    /**
     * Returns a snapshot, empty until the episodes flow first emits for this series; episodesCache
     * emits each newer map.
     */
    fun getEpisodes(series: SeriesEntity): List<EpisodeEntity> {
        return _episodesCache.value[series.id] ?: emptyList()
    }

    fun getSeasons(series: SeriesEntity): List<String> {
        return _seasonsCache.value[series.id] ?: emptyList()
    }

    // Season and episode caches keyed by series id
    internal val _seasonsCache = MutableStateFlow<Map<Int, List<String>>>(emptyMap())
    internal val _episodesCache = MutableStateFlow<Map<Int, List<EpisodeEntity>>>(emptyMap())
    val episodesCache = _episodesCache.asStateFlow()

    /**
     * Both caches are emptied so that no per-series lists are held after the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        _seasonsCache.value = emptyMap()
        _episodesCache.value = emptyMap()
    }

    fun updateEpisodeProgress(episodeId: Int, positionMs: Long, durationMs: Long): Job =
        viewModelScope.launch {
            // Stored as whole seconds and a duration text, as the episode entity holds them.
            saveEpisodeProgress(episodeId, positionMs, durationMs)
        }
    
    // Mark series as viewed - adds to recently viewed
    fun trackSeriesViewed(series: SeriesEntity): Job =
        viewModelScope.launch {
            // The profile is read once, when the coroutine runs, not observed.
            val profileName = if (profileStore.selectedProfile.value == ViewerProfile.Kids) "Kids" else "Me"
            repo.addToRecentlyViewed(profileName, series)
        }
    
    // Format duration from seconds to H:mm:ss or m:ss
    internal fun formatDuration(seconds: Int): String {
        // 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05"; 125 seconds has
        // no hours and shows as "2:05".
        val hours = seconds / 3600
        val mins = (seconds % 3600) / 60
        val secs = seconds % 60
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, mins, secs)
        } else {
            String.format("%d:%02d", mins, secs)
        }
    }

    fun toggleCategoryHidden(category: CategoryEntity): Job =
        viewModelScope.launch {
            // The category is hidden or shown again only for the profile selected at that moment,
            // and categoriesFlow then drops or restores it.
            val profileName = if (profileStore.selectedProfile.value == ViewerProfile.Kids) "Kids" else "Me"
            hiddenCategoriesRepo.toggleHidden(
                profileName = profileName,
                contentType = ContentType.SERIES,
                category = category
            )
        }

    /**
     * A blank id answers false without querying the repository; otherwise the query is repeated
     * for each profile switch.
     */
    fun isCategoryHidden(categoryServerId: String): Flow<Boolean> {
        return profileStore.selectedProfile.flatMapLatest { profile ->
            if (categoryServerId.isBlank()) {
                flowOf(false)
            } else {
                hiddenCategoriesRepo.isCategoryHidden(if (profile == ViewerProfile.Kids) "Kids" else "Me", ContentType.SERIES, categoryServerId)
            }
        }
    }

    fun getHiddenCategories(): Flow<List<HiddenCategoryEntity>> {
        return profileStore.selectedProfile.flatMapLatest { profile ->
            hiddenCategoriesRepo.observeHiddenCategories(if (profile == ViewerProfile.Kids) "Kids" else "Me", ContentType.SERIES)
        }
    }

    /**
     * Applies only the profile filter, leaving out the hidden-id filter and the two built-in
     * categories, so hidden categories still appear here to be shown again.
     */
    fun getAllCategoriesForHideDialog(): Flow<List<CategoryEntity>> {
        return combine(
            repo.seriesCategories(),
            profileStore.selectedProfile,
            profileStore.kidsCategories(ContentFilterType.Series)
        ) { categories, profile, allowedCategoryIds ->
            filterSeriesCategories(categories, profile, allowedCategoryIds)
        }
    }
}
