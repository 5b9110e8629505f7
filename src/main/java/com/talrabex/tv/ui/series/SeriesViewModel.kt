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
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SeriesViewModel(
    private val repo: SeriesRepository,
    private val favoritesRepo: FavoritesRepository,
    private val hiddenCategoriesRepo: HiddenCategoriesRepository,
    private val profileStore: ProfileStore,
    private val settingsPrefs: SettingsPrefs
) : ViewModel() {
    // Set-top box context used when loading episodes
    private var stbCode: String = ""
    private var stbIdentifier: String = ""
    private var stbModel: String = ""

    private val selectedCategory = MutableStateFlow<Int?>(null)
    
    // Sort option for series list
    private val _seriesSortOption = MutableStateFlow(SeriesSortOption.BY_ORDER)
    val seriesSortOption = _seriesSortOption.asStateFlow()
    
    // Search results
    private val _searchResults = MutableStateFlow<List<SeriesEntity>>(emptyList())
    val searchResults = _searchResults.asStateFlow()
    
    private val _searchLoading = MutableStateFlow(false)
    val searchLoading = _searchLoading.asStateFlow()

    private val categoriesFlow: Flow<List<CategoryEntity>> =
        combine(
            repo.seriesCategories(),
            profileStore.selectedProfile,
            profileStore.kidsCategories(ContentFilterType.Series),
            profileStore.selectedProfile.flatMapLatest { profile ->
                if (profile == ViewerProfile.Kids) {
                    // Hidden categories only apply to the Kids profile, and any other profile gets
                    // an empty set. flatMapLatest drops the old hidden-id stream when the profile
                    // changes.
                    repo.hiddenCategoryServerIds("Kids", ContentType.SERIES)
                } else {
                    flowOf(emptySet())
                }
            }
        ) { cats, profile, allowedCategoryIds, hiddenIds ->
            val filtered = filterSeriesCategories(cats, profile, allowedCategoryIds)
                .filter { cat -> cat.category_id !in hiddenIds }

            // Add special Favorites and Recently Viewed categories at top
            val favoritesCategory = CategoryEntity(
                id = -1,
                type = 3,
                category_id = "favorites",
                category_name = "⭐ Favorites",
                parent_id = -1
            )
            val recentlyViewedCategory = CategoryEntity(
                id = -2,
                type = 3,
                category_id = "recently_viewed",
                category_name = "🕒 Recently Viewed",
                parent_id = -2
            )

            // The special categories use negative ids (-1, -2) so they can never clash with a
            // stored category id, and seriesFlow dispatches on exactly these values.
            val result = listOf(favoritesCategory, recentlyViewedCategory) + filtered
            // The selection is corrected inside the combine so the first emitted list already has
            // a valid selected category: a stale id is replaced by the first entry, which is
            // always Favorites (-1) because the two special categories are prepended.
            ensureCategorySelection(result)
            result
        }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000), replay = 1)

    @OptIn(ExperimentalCoroutinesApi::class)
    private val seriesFlow: Flow<List<SeriesEntity>> =
        combine(selectedCategory, profileStore.selectedProfile) { cat, profile ->
            cat to profile
        }.flatMapLatest { (catId, profile) ->
            when (catId) {
                -1 -> {
                    // Favorites category - show all favorite series
                    favoritesRepo.getFavoriteSeries()
                }
                -2 -> {
                    // Recently Viewed category - show recently viewed series
                    val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
                    repo.getRecentlyViewedSeries(profileName)
                }
                else -> {
                    // Regular series
                    categoriesFlow.flatMapLatest { cats ->
                        val safeCatId = catId?.takeIf { id -> cats.any { it.id == id } }
                        repo.series(safeCatId)
                    }
                }
            }
        }

    val allSeriesFlow: Flow<List<SeriesEntity>> =
        combine(repo.allSeries(), categoriesFlow) { all, cats ->
            val allowedCategoryIds = cats.map { it.category_id }.toSet()
            // Series with a blank category_id are dropped, and so is any series whose category the
            // current profile filtering removed.
            all.filter { it.category_id.isNotBlank() && it.category_id in allowedCategoryIds }
        }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000), replay = 1)

    private fun ensureCategorySelection(cats: List<CategoryEntity>) {
        val current = selectedCategory.value

        if (cats.isEmpty()) {
            // An empty list clears the selection, so nothing stale stays selected.
            if (current != null) selectedCategory.value = null
            return
        }

        if (current != null && cats.any { it.id == current }) {
            return
        }

        // Falls back to the first category when there is no valid selection.
        selectedCategory.value = cats.first().id
    }

    val ui: StateFlow<SeriesUiState> =
        combine(
            categoriesFlow,
            selectedCategory,
            seriesFlow
        ) { cats, cat, items ->
            SeriesUiState(cats, cat, items)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), SeriesUiState())
    
    init {
        // Load persisted sort option
        viewModelScope.launch {
            settingsPrefs.getSeriesSortFlow().collect { savedSort ->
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

    fun selectCategory(id: Int): Job =
        viewModelScope.launch {
            selectedCategory.emit(id)
        }
    
    fun setSeriesSortOption(option: SeriesSortOption): Job =
        viewModelScope.launch {
            _seriesSortOption.value = option
            settingsPrefs.setSeriesSort(option.name)
        }
    
    fun searchSeries(query: String): Job =
        viewModelScope.launch {
            _searchLoading.value = true
            // The loading flag clears only when the first result arrives. If the flow never emits,
            // the flag stays true. Each call starts a new collector and does not cancel earlier
            // ones.
            repo.searchSeries(query).collect {
                _searchResults.value = it
                _searchLoading.value = false
            }
        }

    fun clearSearchResults() {
        _searchResults.value = emptyList()
    }

    fun observeSeries(seriesId: Int): Flow<SeriesEntity> {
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
            favoritesRepo.toggleFavorite(
                contentType = "series",
                contentId = series.series_id,
                contentName = series.series_name,
                contentIcon = series.series_icon
            )
        }

    fun isSeriesFavorite(seriesId: String): Flow<Boolean> {
        return favoritesRepo.isFavoriteFlow("series", seriesId)
    }

    fun getFavoriteSeries(): Flow<List<SeriesEntity>> {
        return favoritesRepo.getFavoriteSeries()
    }

    // Season/Episode functionality - loads episodes, then keeps the caches up to date
    fun ensureSeasons(series: SeriesEntity) {
        viewModelScope.launch {
            // The episodes are fetched or loaded first. The caches then follow the repository
            // flows for the lifetime of the ViewModel, so calling this again for the same series
            // adds more collectors.
            repo.ensureEpisodesForSeries(
                stbCode,
                stbIdentifier,
                stbModel,
                series.id,
                series.series_id
            )
            launch {
                repo.seasonsForSeries(series.id).collect { seasons ->
                    _seasonsCache.update { it + (series.id to seasons) }
                }
            }
            launch {
                repo.episodesForSeries(series.id).collect { episodes ->
                    _episodesCache.update { it + (series.id to episodes) }
                }
            }
        }
    }

    fun getEpisodes(series: SeriesEntity): List<EpisodeEntity> {
        // Returns an empty list until ensureSeasons has filled the cache for this series.
        return _episodesCache.value[series.id] ?: emptyList()
    }

    fun getSeasons(series: SeriesEntity): List<String> {
        return _seasonsCache.value[series.id] ?: emptyList()
    }

    // Season and episode caches keyed by series id
    private val _seasonsCache = MutableStateFlow<Map<Int, List<String>>>(emptyMap())
    /**
     * These caches are declared after the methods that use them, but Kotlin runs property
     * initializers in declaration order, and ensureSeasons, getEpisodes and getSeasons only read
     * them once construction is done, so they are already set.
     */
    private val _episodesCache = MutableStateFlow<Map<Int, List<EpisodeEntity>>>(emptyMap())
    val episodesCache = _episodesCache.asStateFlow()

    override fun onCleared() {
        super.onCleared()
        _seasonsCache.value = emptyMap()
        _episodesCache.value = emptyMap()
    }

    fun updateEpisodeProgress(episodeId: Int, positionMs: Long, durationMs: Long): Job =
        viewModelScope.launch {
            // Integer percentage, for example 1,234,000 ms of 2,468,000 ms gives 50. A zero or
            // negative duration gives 0 instead of dividing by zero. The position is stored in
            // whole seconds, so 1,234,567 ms becomes 1234.
            val percentWatched = if (durationMs > 0) positionMs * 100 / durationMs else 0L
            repo.updateEpisodePercentWatched(episodeId, percentWatched, positionMs / 1000)
        }
    
    // Mark series as viewed - adds to recently viewed
    fun trackSeriesViewed(series: SeriesEntity): Job =
        viewModelScope.launch {
            // Recently viewed history is kept separately per profile name, "Kids" or "Me".
            val profileName = if (profileStore.selectedProfile.value == ViewerProfile.Kids) "Kids" else "Me"
            repo.addToRecentlyViewed(profileName, series)
        }
    
    // Format duration from seconds to H:mm:ss or m:ss
    private fun formatDuration(seconds: Int): String {
        val hours = seconds / 3600
        val mins = (seconds % 3600) / 60
        val secs = seconds % 60
        // For example 3725 s is shown as "1:02:05" and 125 s as "2:05".
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, mins, secs)
        } else {
            String.format("%d:%02d", mins, secs)
        }
    }

    fun toggleCategoryHidden(category: CategoryEntity): Job =
        viewModelScope.launch {
            val profileName = if (profileStore.selectedProfile.value == ViewerProfile.Kids) "Kids" else "Me"
            hiddenCategoriesRepo.toggleHidden(
                profileName = profileName,
                contentType = ContentType.SERIES,
                category = category
            )
        }

    fun isCategoryHidden(categoryServerId: String): Flow<Boolean> {
        return profileStore.selectedProfile.flatMapLatest { profile ->
            if (profile != ViewerProfile.Kids || categoryServerId.isBlank()) {
                flowOf(false)
            } else {
                hiddenCategoriesRepo.isHidden("Kids", ContentType.SERIES, categoryServerId)
            }
        }
    }

    fun getHiddenCategories(): Flow<List<HiddenCategoryEntity>> {
        return profileStore.selectedProfile.flatMapLatest { profile ->
            if (profile == ViewerProfile.Kids) {
                hiddenCategoriesRepo.getHiddenCategories("Kids", ContentType.SERIES)
            } else {
                flowOf(emptyList())
            }
        }
    }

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
