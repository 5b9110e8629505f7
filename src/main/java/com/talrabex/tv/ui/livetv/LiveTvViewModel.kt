package com.talrabex.tv.ui.livetv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.ContentType
import com.talrabex.data.model.HiddenCategoryEntity
import com.talrabex.data.model.ProgramEntity
import com.talrabex.data.repo.FavoritesRepository
import com.talrabex.data.repo.HiddenCategoriesRepository
import com.talrabex.data.repo.LiveTvRepository
import com.talrabex.data.repo.getRecentlyViewedChannels
import com.talrabex.tv.data.LiveTvPrefs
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
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * Virtual category ids are negative so they cannot collide with server category ids.
 */
const val ALL_CHANNELS_CATEGORY_ID = -1
private const val EPG_CACHE_TTL_SECONDS = 10800L
const val FAVORITES_CATEGORY_ID = -2
const val RECENTLY_VIEWED_CATEGORY_ID = -3
const val REPLAY_CATEGORY_ID = -4
private const val TAG_VM = "LiveTvVM"

/**
 * Profile-only category rules for the Live TV rail (no [LiveTvViewModel] instance).
 *
 * @param profile only [ViewerProfile.Kids] is filtered; other profiles keep all categories.
 * @param allowedServerIds when null, keeps server rail as-is;
 * when empty, hides all categories for Kids; otherwise keeps server
 * rows whose [CategoryEntity.category_id] is in the set.
 */
internal fun filterCategoriesForProfile(
    categories: List<CategoryEntity>,
    profile: ViewerProfile?,
    allowedServerIds: Set<String>?
): List<CategoryEntity> {
    // Non-Kids profiles always see every category.
    if (profile != ViewerProfile.Kids) return categories
    // Null means no allow-list has been set, unlike an empty set, which hides everything for Kids.
    if (allowedServerIds == null) return categories
    if (allowedServerIds.isEmpty()) return emptyList()
    // For example, allowed {"3"} with categories "3" and "7" keeps only "3".
    return categories.filter { it.category_id in allowedServerIds }
}

@OptIn(ExperimentalCoroutinesApi::class)
class LiveTvViewModel(
    internal val repo: LiveTvRepository,
    internal val favoritesRepo: FavoritesRepository,
    internal val hiddenCategoriesRepo: HiddenCategoriesRepository,
    internal val prefs: LiveTvPrefs,
    internal val profileStore: ProfileStore,
) : ViewModel() {

    internal val selectedCategory = MutableStateFlow<Int?>(null)
    internal val selectedChannel = MutableStateFlow<Int?>(null)
    private val focusedChannel = MutableStateFlow<ChannelEntity?>(null)
    private val currentProgram = MutableStateFlow<ProgramEntity?>(null)
    private val epgGridData = MutableStateFlow<List<ChannelEpgData>>(emptyList())
    private val epgGridLoading = MutableStateFlow<Boolean>(false)
    private val epgCacheTimestamps = mutableMapOf<Int, Long>() // categoryId -> last fetch timestamp (in-memory only)
    private var warmupJob: Job? = null
    
    // Pagination state
    internal val _currentPage = MutableStateFlow<Int>(0)
    val currentPage: StateFlow<Int> = _currentPage.asStateFlow()
    
    private val _pageSize = MutableStateFlow<Int>(8)
    val pageSize: StateFlow<Int> = _pageSize.asStateFlow()
    
    internal val _hasMoreChannels = MutableStateFlow<Boolean>(true)
    val hasMoreChannels: StateFlow<Boolean> = _hasMoreChannels.asStateFlow()
    
    internal val _currentCategoryChannels = MutableStateFlow<List<ChannelEntity>>(emptyList())
    internal val currentCategoryChannels: StateFlow<List<ChannelEntity>> = _currentCategoryChannels.asStateFlow()
    
    // Search and sorting state
    internal val _channelSortOption = MutableStateFlow<ChannelSortOption>(ChannelSortOption.DEFAULT)
    val channelSortOption: StateFlow<ChannelSortOption> = _channelSortOption.asStateFlow()

    internal val _searchResults = MutableStateFlow<List<ChannelEntity>>(emptyList())
    val searchResults: StateFlow<List<ChannelEntity>> = _searchResults.asStateFlow()
    
    internal val _searchLoading = MutableStateFlow<Boolean>(false)
    val searchLoading: StateFlow<Boolean> = _searchLoading.asStateFlow()

    private val lastPlayedChannelId = profileStore.selectedProfile.flatMapLatest { profile ->
        when (profile) {
            ViewerProfile.Kids -> prefs.lastChannelIdKidsFlow
            else -> prefs.lastChannelIdFlow
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    
    private val lastCategoryIdFlow = profileStore.selectedProfile.flatMapLatest { profile ->
        when (profile) {
            ViewerProfile.Kids -> prefs.lastCategoryIdKidsFlow
            else -> prefs.lastCategoryIdFlow
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    
    // Channel requested for auto-play
    private val _autoplayChannel = MutableStateFlow<ChannelEntity?>(null)
    val autoplayChannel: StateFlow<ChannelEntity?> = _autoplayChannel.asStateFlow()
    
    fun clearAutoplayRequest() {
        _autoplayChannel.value = null
    }
    
    fun requestAutoplay(channel: ChannelEntity) {
        _autoplayChannel.value = channel
    }

    private val categoriesFlow: Flow<List<CategoryEntity>> = combine(
        repo.channelCategories(),
        profileStore.selectedProfile,
        profileStore.kidsCategories(ContentFilterType.LiveTv),
        profileStore.selectedProfile.flatMapLatest { profile ->
            when (profile) {
                ViewerProfile.Kids -> hiddenCategoriesRepo.observeHiddenCategoryIds("Kids", ContentType.LIVE_TV)
                else -> hiddenCategoriesRepo.observeHiddenCategoryIds("Me", ContentType.LIVE_TV)
            }
        }
    ) { cats, profile, allowed, hiddenIds ->
        // First filter by profile restrictions
        val filteredCats = filterCategoriesForProfile(cats, profile, allowed)
        
        // Then filter out hidden categories
        val visibleCats = filteredCats.filter { !hiddenIds.contains(it.category_id) }
        
        // Add 4 special categories: All Channels, Favorites, Recently Viewed, Replay
        val allChannelsEntity = CategoryEntity(
            id = ALL_CHANNELS_CATEGORY_ID,
            category_type = 0,
            category_id = "all_channels",
            category_name = "📺 All Channels",
            category_order = -1
        )
        
        val favoritesEntity = CategoryEntity(
            id = FAVORITES_CATEGORY_ID,
            category_type = 0,
            category_id = "favorites",
            category_name = "⭐ Favorites",
            category_order = -2
        )
        
        val recentlyViewedEntity = CategoryEntity(
            id = RECENTLY_VIEWED_CATEGORY_ID,
            category_type = 0,
            category_id = "recently_viewed",
            category_name = "🕒 Recently Viewed",
            category_order = -3
        )
        
        val replayEntity = CategoryEntity(
            id = REPLAY_CATEGORY_ID,
            category_type = 0,
            category_id = "replay",
            category_name = "📺 Replay",
            category_order = -4
        )
        
        val allCategories = listOf(allChannelsEntity, favoritesEntity, recentlyViewedEntity, replayEntity) + visibleCats
        // Called from inside the combine, so every category list change also corrects
        // selectedCategory; selecting a category retriggers channelsFlow but not this flow, so
        // there is no loop.
        ensureCategorySelection(allCategories)
        allCategories
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000), replay = 1)

    val allChannelsFlow: Flow<List<ChannelEntity>> = combine(
        repo.allChannels(),
        categoriesFlow
    ) { allChannels, categories ->
        // Keep only channels whose category is visible for the current profile
        val visibleIds = categories.map { it.id }.toSet()
        allChannels.filter { it.category_id in visibleIds }
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000), replay = 1)

    private val channelsFlow: Flow<List<ChannelEntity>> = combine(
        selectedCategory,
        _channelSortOption,
        _currentPage,
        _pageSize,
        profileStore.selectedProfile
    ) { categoryId, sortOption, page, pageSize, profile ->
        combineChannelsData(categoryId, sortOption, page, pageSize, profile)
    }.flatMapLatest { data ->
        // ChannelsFlowMap sorts the category's channels and cuts out the current page.
        if (data.category == null) flowOf(emptyList()) else ChannelsFlowMap(
            // Handle special categories
            when (data.category) {
                ALL_CHANNELS_CATEGORY_ID -> {
                    // All Channels category
                    allChannelsFlow
                }
                FAVORITES_CATEGORY_ID -> {
                    // Favorites category
                    combine(favoritesRepo.getFavoriteLiveChannels(), allChannelsFlow) { favoriteLiveChannels, allChannels ->
                        val favoriteChannelIds = favoriteLiveChannels.map { it.id }.toSet()
                        // Favorites are matched by id against the already filtered channel
                        // list, so a favorite whose category is hidden for this profile is not
                        // shown.
                        allChannels.filter { it.id in favoriteChannelIds }
                    }
                }
                RECENTLY_VIEWED_CATEGORY_ID -> {
                    // Recently Viewed category
                    val profileName = if (data.profile == ViewerProfile.Kids) "Kids" else "Me"
                    repo.getRecentlyViewedForProfile(profileName).map { recentChannels ->
                        repo.getRecentlyViewedChannels(recentChannels)
                    }
                }
                REPLAY_CATEGORY_ID -> {
                    // Replay category is shown as an overlay by the UI
                    flowOf(emptyList())
                }
                else -> {
                    // Regular category
                    repo.channelsByCategory(data.category)
                }
            },
            data,
            this
        )
    }.onEach { channels ->
        if (channels.isEmpty() && selectedCategory.value != null) {
            // When a category is selected but has no channels, clear the selected channel
            selectedChannel.value = null
        } else if (channels.isNotEmpty()) {
            // When channels are loaded, ensure we select the first one
            viewModelScope.launch {
                // Picks from this emission, not from ui.value: the launch runs at once on the main
                // thread, before the emission has reached the UI state. The null check keeps an
                // existing selection, including one restored from the last played channel.
                if (selectedChannel.value == null) {
                    channels.firstOrNull()?.let { selectedChannel.value = it.id }
                }
            }
        }
    }

    init {
        // Keep the current page on the selected channel
        viewModelScope.launch {
            // Page index is the selected channel's position divided by page size, e.g. index 17
            // with size 8 gives page 2. A channel not in the list, or a size of zero, leaves the
            // page unchanged.
            combine(selectedChannel, currentCategoryChannels, _pageSize) { selectedId, channels, size ->
                val index = channels.indexOfFirst { it.id == selectedId }
                if (index >= 0 && size > 0) index / size else null
            }.collect { page ->
                if (page != null) {
                    _currentPage.value = page
                }
            }
        }
    }

    /**
     * Declared before the init block below, whose EPG warm-up reads it; reading it from an
     * earlier initialiser would hit a null field during construction.
     */
    val ui: StateFlow<LiveTvUiState> = combine(
        combine(
            categoriesFlow,
            selectedCategory,
            channelsFlow,
            selectedChannel,
            focusedChannel
        ) { cats, selectedCat, channels, selectedId, focusedCh ->
            LiveTvUiState(cats, selectedCat, channels, selectedId, focusedCh)
        },
        currentProgram,
        epgGridData,
        epgGridLoading
    ) { state, program, epgData, loading ->
        state.copy(currentProgram = program, epgGridData = epgData, epgGridLoading = loading)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), LiveTvUiState())

    init {
        launchEpgWarmupWatcher()

        // Restore the persisted sort option for the selected profile
        viewModelScope.launch {
            profileStore.selectedProfile.flatMapLatest { profile ->
                when (profile) {
                    ViewerProfile.Kids -> prefs.getChannelSortOptionFlow(true)
                    else -> prefs.getChannelSortOptionFlow(false)
                }
            }.collect { savedOption ->
                _channelSortOption.value =
                    ChannelSortOption.values().firstOrNull { it.name == savedOption } ?: ChannelSortOption.DEFAULT
            }
        }

        // Restore the persisted category once it is available: the one stored when the screen
        // opened, once, so a channel played now is resumed there at the next launch and the list
        // does not move under the viewer.
        viewModelScope.launch {
            // Only applies a stored id that exists in the current list and differs from the
            // selection.
            lastCategoryIdFlow.take(1).filterNotNull()
                .combine(categoriesFlow) { storedId, cats -> storedId to cats }
                .filter { (storedId, cats) -> cats.any { it.id == storedId } }
                .map { (storedId, _) -> storedId }
                .firstOrNull()
                ?.let { storedId ->
                    if (selectedCategory.value != storedId) selectedCategory.value = storedId
                }
        }

        // Restore and autoplay the last played channel once per channel
        viewModelScope.launch {
            // AutoplayCollector keeps the id it handled last, so each stored channel is restored
            // into selectedChannel only once; later channel list updates do not pull the selection
            // back after the user picks another channel.
            ChannelFilterFlow(
                combine(lastPlayedChannelId.filterNotNull(), allChannelsFlow) { lastId, channels ->
                    lastId to channels.firstOrNull { it.channel_id == lastId }
                }
            ).collect(AutoplayCollector(this@LiveTvViewModel))
        }
    }


    // Search and sorting events
    fun onSearchRequested() {}
    fun onSortRequested() {}
    
    /**
     * The value is set before persisting, so the list re-sorts without waiting for storage.
     */
    fun setChannelSortOption(option: ChannelSortOption) = viewModelScope.launch {
        _channelSortOption.value = option
        val isKidsProfile = profileStore.selectedProfile.value == ViewerProfile.Kids
        prefs.setChannelSortOption(option.name, isKidsProfile)
    }
    
    fun searchChannels(query: String) = viewModelScope.launch {
        if (query.isBlank()) {
            _searchResults.value = emptyList()
            return@launch
        }
        // Match channel name or id
        val allChannels = allChannelsFlow.first()
        // Case-insensitive substring match on name or channel_id over the visible channels only.
        _searchResults.value = allChannels.filter { channel ->
            channel.channel_name.contains(query, ignoreCase = true) ||
            channel.channel_id.contains(query, ignoreCase = true)
        }
    }
    
    fun clearSearchResults() {
        _searchResults.value = emptyList()
    }

    // Pagination event handlers
    fun loadNextPage() {
        // Moves forward only while hasMoreChannels is true; going back stops at page 0.
        if (_hasMoreChannels.value) {
            _currentPage.value = _currentPage.value + 1
        }
    }

    fun loadPreviousPage() {
        if (_currentPage.value > 0) {
            _currentPage.value = _currentPage.value - 1
        }
    }

    fun resetPagination() {
        _currentPage.value = 0
    }

    fun selectCategory(id: Int) = viewModelScope.launch {
        // The page is reset after the category emits, so the new category starts at page 0 unless
        // the page-tracking collector moves it to the selected channel.
        selectedCategory.emit(id)
        _currentPage.value = 0  // Reset pagination when changing category
        // Persist last category for resume
        val isKids = profileStore.selectedProfile.value == ViewerProfile.Kids
        prefs.setLastCategoryId(id, isKids)
    }
    fun onChannelSelected(id: Int) = viewModelScope.launch { 
        // Channel selection is handled via UI state
        selectedChannel.emit(id) 
    }
    fun onChannelFocused(ch: ChannelEntity) = viewModelScope.launch {
        focusedChannel.emit(ch)
    }
    
    fun fetchEpgForChannel(channel: ChannelEntity) = viewModelScope.launch {
        try {
            val result = repo.fetchEpgForChannel(channel, limit = 20)
            if (result.isSuccess) {
                // Refresh the current program for this channel
                refreshCurrentProgram(channel.channel_id)
            }
        } catch (e: Exception) {
            // Error fetching EPG for channel
        }
    }
    
    fun refreshCurrentProgram(channelId: String) = viewModelScope.launch {
        val program = repo.getCurrentProgram(channelId)
        currentProgram.emit(program)
    }

    // EPG grid: show cached data first, then refresh from the network when needed
    fun fetchEpgGridForCurrentCategory(forceRefresh: Boolean = false) = viewModelScope.launch {
        suspend fun buildGridDataFast(channels: List<ChannelEntity>): Pair<List<ChannelEpgData>, Boolean> {
            val currentTime = System.currentTimeMillis() / 1000
            val threeHours = 3 * 60 * 60
            // The window runs from 30 minutes before now to 3 hours after, in epoch seconds, e.g.
            // now=10000 gives 8200..20800.
            val timeWindowStart = currentTime - (30 * 60)
            val timeWindowEnd = currentTime + threeHours
            
            val channelIds = channels.map { it.channel_id }
            
            val currentProgramsMap = repo.getCurrentProgramsForChannels(channelIds, currentTime)
            val nextProgramsMap = repo.getNextProgramsForChannels(channelIds, currentTime)
            val allProgramsMap = repo.getProgramsForChannelsByTimeRange(
                channelIds,
                timeWindowStart,
                timeWindowEnd
            )
            
            // Track if any channel has actual programs (not just fallback data)
            var hasAnyRealPrograms = false
            
            // Build ChannelEpgData list
            val epgDataList = channels.map { channel ->
                val currentProgram = currentProgramsMap[channel.channel_id]
                val nextProgram = nextProgramsMap[channel.channel_id]
                val programs = allProgramsMap[channel.channel_id] ?: emptyList()
                
                // If this channel has extended programs, we have real data
                if (programs.isNotEmpty()) {
                    // Only programs from the time-range query count as real data; current and next
                    // lookups alone do not.
                    hasAnyRealPrograms = true
                }
                
                ChannelEpgData(
                    channel = channel,
                    currentProgram = currentProgram,
                    nextProgram = nextProgram,
                    allPrograms = programs
                )
            }
            
            return Pair(epgDataList, hasAnyRealPrograms)
        }

        val channels = ui.value.channels
        val currentCategoryId = selectedCategory.value
        if (channels.isEmpty() || currentCategoryId == null) return@launch

        val currentTime = System.currentTimeMillis() / 1000
        
        // Check if cache is fresh (3-hour window)
        val profile = profileStore.selectedProfile.value
        val isKids = profile == ViewerProfile.Kids
        
        // Fast path: prioritize persisted cache on profile/category switches
        val persistentLastRefresh = prefs.getLastEpgRefreshOnce(isKids)
        val inMemoryLastFetch = epgCacheTimestamps[currentCategoryId]
        // The in-memory timestamp is per category, but the persisted one is per profile only, so a
        // category never fetched in this session inherits the profile-wide refresh time.
        val effectiveLastFetch = inMemoryLastFetch ?: persistentLastRefresh
        if (inMemoryLastFetch == null && persistentLastRefresh != null) {
            // Backfill in-memory cache from persisted value
            epgCacheTimestamps[currentCategoryId] = persistentLastRefresh
        }
        
        // Cache is fresh if it was refreshed within the last 3 hours AND not forcing refresh
        val shouldUseCache = !forceRefresh && effectiveLastFetch != null && (currentTime - effectiveLastFetch < EPG_CACHE_TTL_SECONDS)
        
        epgGridLoading.emit(true)
        try {
            // Always load cached EPG data immediately (fast display before any network call)
            val (cachedEpgData, hasCachedData) = buildGridDataFast(channels)
            // The cached grid is only shown when at least one channel has programs in the window;
            // otherwise the spinner stays until the network result is built.
            if (hasCachedData) {
                epgGridData.emit(cachedEpgData)
                epgGridLoading.emit(false) // hide spinner as soon as cached data is available
            }
            
            // Only fetch from network if the cache is stale or empty
            if (!shouldUseCache || !hasCachedData) {
                repo.fetchEpgForChannels(channels, limit = 20)
                
                // Update cache timestamp after the fetch (in-memory + persisted)
                val refreshedAt = System.currentTimeMillis() / 1000
                recordEpgRefresh(currentCategoryId, refreshedAt)
                
                // Rebuild grid data after the fetch
                val (freshEpgData, _) = buildGridDataFast(channels)
                epgGridData.emit(freshEpgData)
            }
        } catch (e: Exception) {
            // Error fetching EPG grid - fallback data still shows basic channel info
        } finally {
            // Runs on success, failure and cancellation, so the spinner is never left on; the
            // earlier false emit for cached data only makes it disappear sooner.
            epgGridLoading.emit(false)
        }
    }
    
    fun clearEpgGrid() = viewModelScope.launch {
        epgGridData.emit(emptyList())
    }
    
    private fun ensureCategorySelection(cats: List<CategoryEntity>) {
        val currentSelection = selectedCategory.value
        
        if (cats.isEmpty()) {
            // An empty list clears the selection so channelsFlow emits an empty list instead of
            // querying a removed category.
            if (currentSelection != null) {
                selectedCategory.value = null
            }
            return
        }
        
        val preferredId = lastCategoryIdFlow.value
        // Order of preference is the current selection if still listed, then the persisted last
        // category, then the first entry. Since the four special categories are always prepended,
        // the fallback is All Channels (-1).
        val resolvedSelection = when {
            currentSelection != null && cats.any { it.id == currentSelection } -> currentSelection
            preferredId != null && cats.any { it.id == preferredId } -> preferredId
            else -> cats.first().id
        }
        
        if (currentSelection == null || resolvedSelection != currentSelection) {
            selectedCategory.value = resolvedSelection
        }
    }

    /**
     * Launch a background collector that warms up EPG data for each selected profile.
     */
    private fun launchEpgWarmupWatcher() {
        // Cancels any earlier watcher so only one collector runs.
        warmupJob?.cancel()
        warmupJob = viewModelScope.launch {
            // collectLatest cancels an unfinished warmup when the profile changes, so a fetch is
            // not recorded against the new profile.
            profileStore.selectedProfile.collectLatest { profile ->
                val isKids = profile == ViewerProfile.Kids
                warmEpgCacheIfNeeded(isKids)
            }
        }
    }

    /**
     * Warm up the persisted EPG cache so grid requests return immediately for all profiles.
     * Only performs a network fetch when the 3-hour cache window has expired.
     */
    internal suspend fun warmEpgCacheIfNeeded(isKidsProfile: Boolean) {
        val persistedLastRefresh = prefs.getLastEpgRefreshOnce(isKidsProfile)
        val now = System.currentTimeMillis() / 1000
        
        // Skip if cache is still fresh
        if (persistedLastRefresh != null && (now - persistedLastRefresh) <= EPG_CACHE_TTL_SECONDS) return
        
        // Get current UI state - wait for channels to be available
        val uiState = ui.filter { state -> 
            state.selectedCategoryId != null && state.channels.isNotEmpty() 
        }.firstOrNull() ?: return
        
        val categoryId = uiState.selectedCategoryId!!
        val channels = uiState.channels
        
        if (channels.isEmpty()) return
        
        // Fetch fresh EPG data for the current category
        val result = runCatching { repo.fetchEpgForChannels(channels, limit = 20) }
        if (result.isSuccess) {
            val refreshedAt = System.currentTimeMillis() / 1000
            recordEpgRefresh(categoryId, refreshedAt)
        }
    }

    private suspend fun recordEpgRefresh(categoryId: Int, timestampSeconds: Long) {
        epgCacheTimestamps[categoryId] = timestampSeconds
        // The persisted timestamp is stored for the profile selected when the fetch finishes, not
        // the one it started for.
        val isKidsProfile = profileStore.selectedProfile.value == ViewerProfile.Kids
        prefs.setLastEpgRefreshTimestamp(timestampSeconds, isKidsProfile)
    }
    
    // Replay programs flow for the selected category
    val replayProgramsFlow: Flow<List<ReplayItem>> = ReplayFlow(
        // Replay category selected: its catch-up programmes, shown as an overlay by the UI
        selectedCategory.transformLatest { categoryId -> LiveTvReplayProgramsTransform(this@LiveTvViewModel)(this, categoryId) },
        this
    ).shareIn(viewModelScope, SharingStarted.Lazily, replay = 1)
    

    /**
     * Save the currently selected/played channel information for future persistence
     */
    fun saveLastPlayedChannel(channel: ChannelEntity) = viewModelScope.launch {
        val currentProfile = profileStore.selectedProfile.value
        val isKids = currentProfile == ViewerProfile.Kids
        val profileName = if (isKids) "Kids" else "Me"
        
        // Stores the channel's category as the resume category, so the next launch opens the
        // category that was playing.
        prefs.setLastChannelId(channel.channel_id, isKids)
        prefs.setLastCategoryId(channel.category_id, isKids)
        
        // Add to recently viewed
        repo.addToRecentlyViewed(profileName, channel)
    }

    // Favorites functionality
    fun toggleFavorite(channel: ChannelEntity) = viewModelScope.launch {
        favoritesRepo.toggleFavorite("live", channel.channel_id, channel.channel_name, channel.channel_icon ?: "")
    }

    fun isChannelFavorite(channelId: String): Flow<Boolean> {
        return favoritesRepo.isFavoriteFlow("live", channelId)
    }

    fun getFavoriteChannels(): Flow<List<ChannelEntity>> {
        return favoritesRepo.getFavoriteLiveChannels()
    }

    // Category hiding functionality
    fun toggleCategoryHidden(category: CategoryEntity) = viewModelScope.launch {
        val currentProfile = profileStore.selectedProfile.value
        val profileName = if (currentProfile == ViewerProfile.Kids) "Kids" else "Me"
        hiddenCategoriesRepo.toggleHidden(profileName, ContentType.LIVE_TV, category)
    }

    fun isCategoryHidden(categoryServerId: String): Flow<Boolean> {
        return profileStore.selectedProfile.flatMapLatest { profile ->
            val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            // Re-queried on every profile change, so the result follows the active profile.
            hiddenCategoriesRepo.isCategoryHidden(profileName, ContentType.LIVE_TV, categoryServerId)
        }
    }

    fun getHiddenCategories(): Flow<List<HiddenCategoryEntity>> {
        return profileStore.selectedProfile.flatMapLatest { profile ->
            val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            hiddenCategoriesRepo.observeHiddenCategories(profileName, ContentType.LIVE_TV)
        }
    }

    fun getAllCategoriesForHideDialog(): Flow<List<CategoryEntity>> {
        return combine(
            repo.channelCategories(),
            profileStore.selectedProfile,
            profileStore.kidsCategories(ContentFilterType.LiveTv)
        ) { categories, profile, allowedIds ->
            // Filter categories based on profile restrictions (same logic as main categories)
            val filteredCats = filterCategoriesForProfile(categories, profile, allowedIds)
            // Add special categories and return all
            listOf(
                CategoryEntity(ALL_CHANNELS_CATEGORY_ID, 0, "all_channels", "📺 All Channels", -1),
                CategoryEntity(FAVORITES_CATEGORY_ID, 0, "favorites", "⭐ Favorites", -2),
                CategoryEntity(RECENTLY_VIEWED_CATEGORY_ID, 0, "recently_viewed", "🕒 Recently Viewed", -3)
            ) + filteredCats
        }
    }

    // Catch-up debugging
    fun debugCatchUpData() = viewModelScope.launch {
        try {
            repo.getAllCatchUpPrograms(limit = 1000)
        } catch (e: Exception) {
            // Error getting catch-up programs
        }
    }

    override fun onCleared() {
        super.onCleared()
        epgCacheTimestamps.clear()
        warmupJob?.cancel()
        warmupJob = null
    }
}
