package com.talrabex.tv.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talrabex.data.db.CategoryDao
import com.talrabex.data.db.ChannelDao
import com.talrabex.data.db.MovieDao
import com.talrabex.data.db.SeriesDao
import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.ProgramEntity
import com.talrabex.data.repo.HiddenCategoriesRepository
import com.talrabex.data.repo.LiveTvRepository
import com.talrabex.tv.data.LiveTvPrefs
import com.talrabex.tv.profile.ProfileStore
import com.talrabex.tv.profile.ViewerProfile
import com.talrabex.tv.security.ActivationInfo
import com.talrabex.tv.ui.sync.SyncStatusStore
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class HomeDashboardViewModel(
    private val channelDao: ChannelDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao,
    private val categoryDao: CategoryDao,
    private val liveTvRepository: LiveTvRepository,
    private val hiddenCategoriesRepo: HiddenCategoriesRepository,
    private val syncStatusStore: SyncStatusStore,
    private val liveTvPrefs: LiveTvPrefs,
    private val profileStore: ProfileStore,
    private val activationInfo: ActivationInfo
) : ViewModel() {

    /**
     * Held in seconds, not milliseconds, because the program lookup compares against this value.
     */
    private val currentTimeSeconds = MutableStateFlow(System.currentTimeMillis() / 1000)

    init {
        // Refresh the current time once a minute so the program lookup stays current.
        viewModelScope.launch {
            while (isActive) {
                // The first tick comes a minute after creation; until then the value set at
                // construction is used.
                delay(60_000)
                currentTimeSeconds.value = System.currentTimeMillis() / 1000
            }
        }
    }

    /**
     * flatMapLatest drops the previous playlist subscription whenever the profile or playlist
     * changes, so stale channels are not emitted.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val latestChannelFlow: Flow<ChannelEntity?> = profileStore.selectedProfile
        .flatMapLatest { profile ->
            liveTvPrefs.activePlaylistId.map { pid -> profile to pid }
        }
        .flatMapLatest { (profile, pid) ->
            if (!pid.isNullOrBlank()) {
                combine(
                    hiddenCategoriesRepo.hiddenLiveTv(pid),
                    channelDao.observeLiveChannels(pid)
                ) { hidden, list ->
                    val visible = if (profile != null) list.filter { it.group !in hidden } else list
                    // Newest channel is the visible one with the largest addedAt; an empty list
                    // gives null.
                    visible.maxByOrNull { it.addedAt }
                }
            } else {
                flowOf(null)
            }
        }

    @OptIn(ExperimentalCoroutinesApi::class)
    private val latestProgramFlow: Flow<ProgramEntity?> = latestChannelFlow
        .combine(currentTimeSeconds) { channel, now -> channel to now }
        .flatMapLatest { (channel, now) ->
            val tvgId = channel?.tvgId
            // Channels without a tvgId have no guide entry to look up, so the program is null.
            if (!tvgId.isNullOrBlank()) {
                // Asks for at most one program starting from now; firstOrNull turns an empty
                // result into null.
                liveTvRepository.observeNextPrograms(tvgId, now, 1).map { it.firstOrNull() }
            } else {
                flowOf(null)
            }
        }

    @OptIn(ExperimentalCoroutinesApi::class)
    private val countsFlow: SharedFlow<Triple<Int, Int, Int>> = profileStore.selectedProfile
        .flatMapLatest { profile ->
            liveTvPrefs.activePlaylistId.flatMapLatest { pid ->
                if (pid.isNullOrBlank()) {
                    // No active playlist yields zeros for every count rather than an empty or
                    // pending value, so the dashboard still renders.
                    flowOf(Triple(0, 0, 0))
                } else if (profile == null) {
                    // No selected profile means no category filtering, so raw per-playlist counts
                    // are used; any selected profile, Adults included, applies the hidden lists.
                    combine(
                        channelDao.observeCount(pid),
                        movieDao.observeCount(pid),
                        seriesDao.observeCount(pid)
                    ) { channelCount: Int, movieCount: Int, seriesCount: Int ->
                        Triple(channelCount, movieCount, seriesCount)
                    }
                } else {
                    // Three nested flatMapLatest stages: hidden sets, then visible group names,
                    // then counts restricted to those groups; a change at any stage cancels and
                    // restarts the stages below it.
                    combine(
                        hiddenCategoriesRepo.hiddenLiveTv(pid),
                        hiddenCategoriesRepo.hiddenMovies(pid),
                        hiddenCategoriesRepo.hiddenSeries(pid)
                    ) { hiddenLiveTv, hiddenMovies, hiddenSeries ->
                        Triple(hiddenLiveTv, hiddenMovies, hiddenSeries)
                    }.flatMapLatest { (hiddenLiveTv, hiddenMovies, hiddenSeries) ->
                        // Drop hidden categories, then count only what remains visible
                        combine(
                            categoryDao.observeLiveCategories(pid).map { cats -> cats.map { it.name } },
                            movieDao.observeGroups(pid),
                            seriesDao.observeGroups(pid)
                        ) { allLiveTv, allMovies, allSeries ->
                            Triple(
                                allLiveTv.filter { it !in hiddenLiveTv },
                                allMovies.filter { it !in hiddenMovies },
                                allSeries.filter { it !in hiddenSeries }
                            )
                        }.flatMapLatest { (visibleLiveTv, visibleMovies, visibleSeries) ->
                            combine(
                                channelDao.observeCountInGroups(pid, visibleLiveTv),
                                movieDao.observeCountInGroups(pid, visibleMovies),
                                seriesDao.observeCountInGroups(pid, visibleSeries)
                            ) { channelCount: Int, movieCount: Int, seriesCount: Int ->
                                Triple(channelCount, movieCount, seriesCount)
                            }
                        }
                    }
                }
            }
        }
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 1)

    /**
     * Emits only after all five sources have emitted once; until then the default
     * HomeDashboardState is exposed.
     */
    val state: StateFlow<HomeDashboardState> = combine(
        countsFlow,
        latestChannelFlow,
        latestProgramFlow,
        syncStatusStore.isSynced,
        profileStore.selectedProfile
    ) { triple, channel, program, synced, profile ->
        val (live, movies, series) = triple
        // Example: 120 channels, 40 movies and 10 series give a total of 170.
        val total = live + movies + series

        // Any parse failure, including a malformed string, falls back to "Expires: N/A" instead of
        // failing the whole state.
        val dateStr = try {
            val expStr = activationInfo.expire
            if (!expStr.isNullOrBlank()) {
                // Expects text such as "2025-01-31 23:59:59"; the result is reformatted as "Jan
                // 31, 2025" in the default locale.
                val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val date = parser.parse(expStr)
                val formatter = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
                if (date != null) "Expires: ${formatter.format(date)}" else "Expires: N/A"
            } else {
                "Expires: N/A"
            }
        } catch (e: Exception) {
            "Expires: N/A"
        }

        // Before the first sync the expiry line is replaced by a prompt.
        val updated = if (synced) dateStr else "Sync to get started"
        // A null profile falls through to the generic "Profile" label.
        val profileName = when (profile) {
            ViewerProfile.Adults -> "Me Profile"
            ViewerProfile.Kids -> "Kids Profile"
            else -> "Profile"
        }
        // After a sync with nothing visible the greeting shows the expiry text instead of the
        // profile name.
        val greeting = if (!synced) "Viewing as: $profileName" else {
            if (total == 0) dateStr else "Viewing as: $profileName"
        }

        HomeDashboardState(
            liveChannelCount = live,
            movieCount = movies,
            seriesCount = series,
            newestLive = channel,
            newestProgram = program,
            lastUpdated = updated,
            greeting = greeting
        )
    }.stateIn(viewModelScope, SharingStarted.Lazily, HomeDashboardState())
}
