/*
 * Backs the Movies screen. It filters repository categories by the active profile's kids allowlist
 * and hidden ids, puts two virtual categories in front, and keeps the selected category valid. The
 * selected id and the profile decide which movie stream feeds ui: recently viewed, favorites
 * limited to visible movies, or one category's movies in the persisted sort order. Search, detail
 * fetching, progress, history, favorites and hiding are launched in viewModelScope and passed to
 * repositories. Per-profile data is keyed "Kids" for the Kids profile and "Me" otherwise.
 */
package com.talrabex.tv.ui.movies

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talrabex.data.SettingsPrefs
import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.ContentType
import com.talrabex.data.model.HiddenCategoryEntity
import com.talrabex.data.model.MovieEntity
import com.talrabex.data.remote.dto.StbRequest
import com.talrabex.data.repo.FavoritesRepository
import com.talrabex.data.repo.HiddenCategoriesRepository
import com.talrabex.data.repo.MoviesRepository
import com.talrabex.tv.profile.ContentFilterType
import com.talrabex.tv.profile.ProfileStore
import com.talrabex.tv.profile.ViewerProfile
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Negative ids mark the virtual categories. moviesFlow routes on them, and categoriesFlow places
 * them first.
 */
const val FAVORITES_MOVIE_CATEGORY_ID = -1
const val RECENTLY_VIEWED_MOVIE_CATEGORY_ID = -2

/**
 * Only the Kids profile is restricted. A null allowlist leaves the list as is, and an empty one
 * hides everything. Matching is on the string category_id, so an allowlist of {"12"} keeps just
 * the category whose category_id is "12".
 */
internal fun filterCategories(
    categories: List<CategoryEntity>,
    profile: ViewerProfile,
    allowedCategoryIds: Set<String>?,
): List<CategoryEntity> {
    if (profile != ViewerProfile.Kids) {
        return categories
    }
    val allowed = allowedCategoryIds ?: return categories
    if (allowed.isEmpty()) {
        return emptyList()
    }
    return categories.filter { it.category_id in allowed }
}

class MoviesViewModel(
    internal val repo: MoviesRepository,
    private val favoritesRepo: FavoritesRepository,
    internal val hiddenCategoriesRepo: HiddenCategoriesRepository,
    private val profileStore: ProfileStore,
    private val settingsPrefs: SettingsPrefs
) : ViewModel() {

    // ---- Sort option (persisted, default BY_ORDER) ----

    internal val _moviesSortOption = MutableStateFlow(MoviesSortOption.BY_ORDER)
    /**
     * Written by the init collector and by setMoviesSortOption.
     */
    val moviesSortOption: StateFlow<MoviesSortOption> = _moviesSortOption.asStateFlow()

    // ---- Search state ----

    private val _searchResults = MutableStateFlow<List<MovieEntity>>(emptyList())
    val searchResults: StateFlow<List<MovieEntity>> = _searchResults.asStateFlow()

    private val _searchLoading = MutableStateFlow(false)
    val searchLoading: StateFlow<Boolean> = _searchLoading.asStateFlow()

    /**
     * Null until setStbContext runs. While it is null, ensureDetailsFor does nothing.
     */
    private val stb = MutableStateFlow<StbRequest?>(null)

    /**
     * Local id of the selected category. Null yields an empty movie list.
     */
    private val selectedCategory = MutableStateFlow<Int?>(null)

    /**
     * flatMapLatest re-subscribes to hidden ids whenever the profile changes. Hidden ids are
     * compared with the server category_id.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val categoriesFlow: Flow<List<CategoryEntity>> = combine(
        repo.movieCategories(),
        profileStore.selectedProfile,
        profileStore.kidsCategories(ContentFilterType.Movies),
        profileStore.selectedProfile.flatMapLatest { profile ->
            hiddenCategoriesRepo.observeHiddenCategoryIds(if (profile == ViewerProfile.Kids) "Kids" else "Me", ContentType.MOVIES)
        }
    ) { cats, profile, allowed, hiddenIds ->
        val notHidden = filterCategories(cats, profile, allowed).filter { it.category_id !in hiddenIds }
        // Virtual categories for favorites and recently viewed come before the real ones.
        val favoritesCategory = CategoryEntity(FAVORITES_MOVIE_CATEGORY_ID, 2, "favorites", "\u2b50 Favorites", -1)
        val recentlyViewedCategory = CategoryEntity(RECENTLY_VIEWED_MOVIE_CATEGORY_ID, 2, "recently_viewed", "\ud83d\udd52 Recently Viewed", -2)
        val withSpecial = listOf(favoritesCategory, recentlyViewedCategory) + notHidden
        // Runs as a side effect on every emission, so the selection follows hiding and profile
        // changes. The list always holds the two virtual entries, so a lost selection falls back
        // to favorites (-1).
        ensureCategorySelection(withSpecial)
        withSpecial
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), replay = 1)

    /**
     * An unknown or null stored name makes valueOf throw, and runCatching turns that into
     * BY_ORDER.
     */
    init {
        viewModelScope.launch {
            settingsPrefs.moviesSortFlow.collect { name ->
                _moviesSortOption.value = runCatching { MoviesSortOption.valueOf(name.orEmpty()) }
                    .getOrDefault(MoviesSortOption.BY_ORDER)
            }
        }
    }

    /**
     * allMoviesFlow is declared further down, but it is only read inside the lambda when this flow
     * is collected, after construction has finished.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val moviesFlow: Flow<List<MovieEntity>> = combine(
        selectedCategory,
        profileStore.selectedProfile
    ) { sel, profile -> sel to profile }
        .flatMapLatest { (sel, profile) ->
            when {
                // With no selection the list is empty.
                sel == null -> flowOf(emptyList())
                // Maps this profile's history rows to movie entities each time the history
                // changes.
                sel == RECENTLY_VIEWED_MOVIE_CATEGORY_ID ->
                    repo.getRecentlyViewedForProfile(if (profile == ViewerProfile.Kids) "Kids" else "Me").map { recentlyViewed ->
                        repo.getRecentlyViewedMovies(recentlyViewed)
                    }
                // Covers the favorites virtual category (-1), and any other negative id that is
                // not the recently-viewed one: the favorite movies in the categories the profile
                // sees.
                sel < 0 -> combine(favoritesRepo.getFavoriteMovies(), allMoviesFlow) { favorites, visible ->
                    val visibleIds = visible.map { it.id }.toSet()
                    // Set lookup on local ids. A favorite whose category is hidden or not allowed
                    // drops out.
                    favorites.filter { it.id in visibleIds }
                }
                else -> combine(repo.moviesByCategory(sel), _moviesSortOption) { movies, sortOption ->
                    when (sortOption) {
                        // Keeps the repository's order. Sorting is combined with the option flow,
                        // so changing the option re-sorts without reloading.
                        MoviesSortOption.BY_ORDER        -> movies
                        // Lowercasing keeps "alien" and "Alien" together.
                        MoviesSortOption.BY_NAME         -> movies.sortedBy { it.movie_name.lowercase() }
                        // Movies with no rating come last.
                        MoviesSortOption.BY_RATING       -> movies.sortedByDescending { it.rating ?: it.rate ?: 0.0 }
                        // The entity holds no date; the newest stored row (highest local id) comes
                        // first.
                        MoviesSortOption.BY_DATE         -> movies.sortedByDescending { it.id }
                    }
                }
            }
        }

    /** All movies in the categories visible to the current profile. */
    val allMoviesFlow: Flow<List<MovieEntity>> = combine(
        repo.allMovies(),
        categoriesFlow
    ) { movies, categories ->
        // A movie whose category is not in the visible list, for example a hidden category, is
        // left out.
        filterMoviesByAllowedCategories(movies, categories)
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), replay = 1)

    /**
     * stateIn begins with MoviesUiState(), which has empty lists and a null selection, until all
     * three sources have emitted.
     */
    val ui: StateFlow<MoviesUiState> = combine(
        categoriesFlow,
        selectedCategory,
        moviesFlow
    ) { categories, sel, movies ->
        MoviesUiState(categories = categories, selectedCategoryId = sel, movies = movies)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), MoviesUiState())

    /**
     * Needed before ensureDetailsFor does anything. The fourth field is always null here.
     */
    fun setStbContext(code: String, identifier: String, model: String) {
        stb.value = StbRequest(code, identifier, model, null)
    }

    /**
     * Returns the launched Job. moviesFlow picks up the new id, and the next category emission
     * checks that it is valid.
     */
    fun selectCategory(id: Int) = viewModelScope.launch { selectedCategory.emit(id) }

    fun setMoviesSortOption(option: MoviesSortOption) = viewModelScope.launch {
        // The in-memory value is set first so the list re-sorts at once. Persisting it then makes
        // the init collector read back the same name.
        _moviesSortOption.value = option
        settingsPrefs.setMoviesSort(option.name)
    }

    // ---- Search ----

    // The search still running, cancelled by a newer one so that only the latest query's results land.
    private var searchJob: Job? = null

    /**
     * Clears the old results and sets loading to true straight away. After the 300 ms delay it
     * searches only in the categories of movies the profile can see.
     */
    fun searchMovies(query: String): Job {
        // Cancelling a search during its delay leaves loading true, and the newer search clears it
        // when it finishes.
        searchJob?.cancel()
        return viewModelScope.launch {
            _searchLoading.value = true
            _searchResults.value = emptyList()
            // Debounce of 300 ms: a newer search within it cancels this one.
            delay(300)
            // first() suspends until the visible movie list has emitted once.
            val allMovies = allMoviesFlow.first()
            _searchResults.value = repo.searchMoviesInCategories(query, allMovies.map { it.category_id }.distinct())
            _searchLoading.value = false
        }.also { searchJob = it }
    }

    /**
     * The loading flag is left as it is.
     */
    fun clearSearchResults() { _searchResults.value = emptyList() }

    fun observeMovie(movieId: Int): Flow<MovieEntity?> = repo.observeMovie(movieId)

    /**
     * Local ids whose detail fetch is running. Launched calls can overlap, so every access goes
     * through inFlightLock.
     */
    private val inFlightIds = hashSetOf<Int>()
    private val inFlightLock = Mutex()

    /**
     * Swallows any exception from a detail fetch, so a failure ends that coroutine quietly.
     */
    private val errorHandler = CoroutineExceptionHandler { _, _ -> }

    fun ensureDetailsFor(localMovieId: Int): Job =
        viewModelScope.launch(errorHandler) {
            val stbReq = stb.value ?: return@launch

            inFlightLock.withLock {
                // A second call for an id already being fetched returns at once. It is not queued.
                if (localMovieId in inFlightIds) return@launch
                inFlightIds.add(localMovieId)
            }
            try {
                repo.ensureMovieDetailsIfNeeded(localMovieId, stbReq)
            } finally {
                // Runs in finally so a failed fetch still frees the id for a later try.
                inFlightLock.withLock { inFlightIds.remove(localMovieId) }
            }
        }

    /** Keeps the selected category valid, falling back to the first one when it is missing. */
    private fun ensureCategorySelection(cats: List<CategoryEntity>) {
        val current = selectedCategory.value
        // An empty list clears any selection.
        if (cats.isEmpty()) {
            if (current != null) selectedCategory.value = null
            return
        }
        // Compared by local id, not by the server category_id.
        if (current != null && cats.any { it.id == current }) return
        // For example, when the selected category becomes hidden, the first entry is chosen
        // instead.
        selectedCategory.value = cats.first().id
    }

    /**
     * Launched work ends when viewModelScope is cancelled.
     */
    override fun onCleared() {
        super.onCleared()
        inFlightIds.clear()
    }

    /** Persist resume/completion position for a movie. */
    fun updateMovieProgress(movieId: Int, positionMs: Long, durationMs: Long) =
        viewModelScope.launch {
            // Stored as seconds and a duration text, as the entity holds them.
            repo.updateMovieProgress(movieId, (positionMs / 1000).toInt(), formatDuration((durationMs / 1000).toInt()))
        }

    /** Record a movie in Recently Viewed for the currently selected profile. */
    fun trackMovieViewed(movie: MovieEntity) = viewModelScope.launch {
        // The profile is read once, when the call is made.
        val profileName = if (profileStore.selectedProfile.value == ViewerProfile.Kids) "Kids" else "Me"
        repo.addToRecentlyViewed(profileName, movie)
    }

    /** Formats a duration in seconds as H:MM:SS or M:SS. */
    internal fun formatDuration(seconds: Int): String {
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val s = seconds % 60
        // 6330 s gives "1:45:30" and 330 s gives "5:30". These are the "h:m:s" and "m:s" forms the
        // overlay parses back.
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
    }

    // ---- Favorites ----

    fun toggleFavorite(movie: MovieEntity) = viewModelScope.launch {
        // Keyed by the server movie_id, not the local id. A missing icon is passed as an empty
        // string.
        favoritesRepo.toggleFavorite("movie", movie.movie_id, movie.movie_name, movie.movie_icon.orEmpty())
    }

    /**
     * Takes the server movie_id string, the same key toggleFavorite uses.
     */
    fun isMovieFavorite(movieId: String): Flow<Boolean> =
        favoritesRepo.isFavoriteFlow("movie", movieId)

    /**
     * The getter builds a new flow on each read. Unlike the favorites category, it is not limited
     * to visible categories.
     */
    val favoriteMovies: Flow<List<MovieEntity>>
        get() = favoritesRepo.getFavoriteMovies()

    // ---- Hidden Categories ----

    /** Toggle hidden state for a category in the Movies screen. */
    fun toggleCategoryHidden(category: CategoryEntity) = viewModelScope.launch {
        // Uses the same profile-to-name rule as categoriesFlow, so the change shows up in the
        // category list.
        val profileName = if (profileStore.selectedProfile.value == ViewerProfile.Kids) "Kids" else "Me"
        hiddenCategoriesRepo.toggleHidden(profileName, ContentType.MOVIES, category)
    }

    /** Check if a category is hidden for the currently selected profile. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun isCategoryHidden(categoryServerId: String): Flow<Boolean> =
        profileStore.selectedProfile.flatMapLatest { profile ->
            val profileName = when (profile) {
                // An exhaustive when over the two profiles gives the same names as the if/else
                // used elsewhere.
                ViewerProfile.Adults -> "Me"
                ViewerProfile.Kids -> "Kids"
            }
            hiddenCategoriesRepo.observeHiddenCategoryIds(profileName, ContentType.MOVIES).map { ids ->
                categoryServerId in ids
            }
        }

    /** All hidden categories for the current profile. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun getHiddenCategories(): Flow<List<HiddenCategoryEntity>> =
        profileStore.selectedProfile.flatMapLatest { profile ->
            val profileName = when (profile) {
                ViewerProfile.Adults -> "Me"
                ViewerProfile.Kids -> "Kids"
            }
            // Hands back whole entities for the chosen profile. isCategoryHidden only reports
            // membership.
            hiddenCategoriesRepo.observeHiddenCategories(profileName, ContentType.MOVIES)
        }

    /** All movie categories for the Hide Categories dialog (filtered by profile visibility). */
    val allCategoriesForHideDialog: Flow<List<CategoryEntity>>
        get() = combine(
            repo.movieCategories(),
            profileStore.selectedProfile,
            profileStore.kidsCategories(ContentFilterType.Movies)
        ) { cats, profile, allowed ->
            filterCategories(cats, profile, allowed)
        }
}
