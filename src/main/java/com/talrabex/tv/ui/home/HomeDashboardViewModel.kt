/*
 * Produces the home dashboard's single StateFlow by combining tile counts, a total, the latest
 * channel and its current program, the sync flag and the selected profile. A one-minute ticker in
 * currentTimeSeconds drives re-lookup of the current program. visibleServerIds is shared with a
 * replay of 1, so countsFlow and totalFlow read one upstream subscription; it stays active for 5
 * seconds after its last subscriber leaves. state starts from a default HomeDashboardState and is
 * filled once every source has emitted.
 */
package com.talrabex.tv.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talrabex.data.db.CategoryDao
import com.talrabex.data.db.ChannelDao
import com.talrabex.data.db.MovieDao
import com.talrabex.data.db.SeriesDao
import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.ContentType
import com.talrabex.data.model.ProgramEntity
import com.talrabex.data.repo.HiddenCategoriesRepository
import com.talrabex.data.repo.LiveTvRepository
import com.talrabex.tv.data.LiveTvPrefs
import com.talrabex.tv.profile.ContentFilterType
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
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

private const val TAG = "HomeDashboardVM"

/** Interval in seconds for refreshing the current program. */
private const val CURRENT_PROGRAM_REFRESH_SECONDS = 60L

/**
 * The DAOs and repositories are internal rather than private so helpers in this module, such as
 * emitHomeCounts, can read them through the view model.
 */
class HomeDashboardViewModel(
    internal val channelDao: ChannelDao,
    internal val movieDao: MovieDao,
    internal val seriesDao: SeriesDao,
    internal val categoryDao: CategoryDao,
    internal val liveTvRepository: LiveTvRepository,
    internal val hiddenCategoriesRepo: HiddenCategoriesRepository,
    private val syncStatusStore: SyncStatusStore,
    internal val liveTvPrefs: LiveTvPrefs,
    internal val profileStore: ProfileStore,
    private val activationInfo: ActivationInfo
) : ViewModel() {

    /** Visible categories of one type, for the category counts. */
    internal val categoryRepo = VisibleCategoryRepo(categoryDao)

    /**
     * Current time in epoch seconds. It is seeded at construction and then overwritten only by the
     * ticker in init.
     */
    private val currentTimeSeconds = MutableStateFlow(System.currentTimeMillis() / 1000)

    /**
     * Initializers run in declaration order, so this block must stay below currentTimeSeconds. The
     * flows declared after it are built only once this loop has been launched.
     */
    init {
        // Refresh the current time once a minute so the program lookup stays current.
        viewModelScope.launch {
            // The loop ends when viewModelScope is cancelled, which happens as the view model is
            // cleared.
            while (isActive) {
                // 60 × 1000 gives a wait of 60,000 ms between ticks.
                delay(CURRENT_PROGRAM_REFRESH_SECONDS * 1000)
                // The seconds value differs after each wait, so the StateFlow emits every tick and
                // latestProgramFlow re-runs its lookup.
                currentTimeSeconds.value = System.currentTimeMillis() / 1000
            }
        }
    }

    /**
     * The channel last watched in the selected profile, or the newest channel when none is
     * remembered; a profile change drops the previous lookup.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val latestChannelFlow: Flow<ChannelEntity?> = profileStore.selectedProfile
        .transformLatest(LastChannelIdFlatMap(this))
        .transformLatest(ChannelByIdFlatMap(this))

    /**
     * combine re-emits whenever the channel or the minute tick changes. Nothing flows until
     * latestChannelFlow has emitted once. transformLatest cancels a program lookup still running
     * from the previous pair.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val latestProgramFlow: Flow<ProgramEntity?> = latestChannelFlow
        .combine(currentTimeSeconds, LatestProgramPair())
        .transformLatest(CurrentProgramFlatMap(this))

    /**
     * Visible category server ids per type (live, movies, series): the Kids profile starts from
     * its allow-lists, every other profile from all synced categories; each profile's hidden
     * categories are then left out.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val visibleServerIds: SharedFlow<Triple<Set<String>, Set<String>, Set<String>>> =
        profileStore.selectedProfile
            .flatMapLatest { profile ->
                val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
                // Kids starts from its allow-lists. Other profiles start from every synced server
                // id, and toSet drops any duplicate ids the DAO returns.
                val candidates: List<Flow<Set<String>>> = if (profile == ViewerProfile.Kids) {
                    // This order (live, movies, series) must match the order of the hidden-id
                    // flows added below.
                    listOf(
                        profileStore.kidsCategories(ContentFilterType.LiveTv),
                        profileStore.kidsCategories(ContentFilterType.Movies),
                        profileStore.kidsCategories(ContentFilterType.Series),
                    )
                } else {
                    // Category types: 1 = live, 2 = movies, 3 = series
                    (1..3).map { type -> categoryDao.observeAllServerIds(type).map { it.toSet() } }
                }
                // The array holds six flows: the three candidate sets, then the three hidden sets,
                // each in live, movies, series order. Changing either order pairs a type with the
                // wrong hidden list.
                CountsFlowCombine(
                    arrayOf<Flow<Any?>>(
                        *candidates.toTypedArray(),
                        hiddenCategoriesRepo.observeHiddenCategoryIds(profileKey, ContentType.LIVE_TV),
                        hiddenCategoriesRepo.observeHiddenCategoryIds(profileKey, ContentType.MOVIES),
                        hiddenCategoriesRepo.observeHiddenCategoryIds(profileKey, ContentType.SERIES),
                    )
                )
            }
            .shareIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 1)

    /**
     * The sets are turned into lists before CountsTripleFlatMap, and transformLatest drops a count
     * still running when new ids arrive.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val countsFlow: Flow<HomeTileCounts> = visibleServerIds
        .map { (live, movies, series) -> Triple(live.toList(), movies.toList(), series.toList()) }
        .transformLatest(CountsTripleFlatMap(this))

    /** Channels, movies and series together. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val totalFlow: Flow<Int> = visibleServerIds
        .transformLatest(CountsFlowServerIdsTransform(this))

    /**
     * countsFlow and totalFlow are paired first, so five sources remain for combine. Lazily starts
     * collection at the first subscriber and keeps it running until viewModelScope ends.
     */
    val state: StateFlow<HomeDashboardState> = combine(
        countsFlow.combine(totalFlow, ::Pair),
        latestChannelFlow,
        latestProgramFlow,
        syncStatusStore.isSynced,
        profileStore.selectedProfile
    ) { (counts, total), channel, program, synced, profile ->

        val dateStr = try {
            // The expiry is read again on every recomputation of state, not cached.
            val expStr = activationInfo.expire
            if (!expStr.isNullOrBlank()) {
                // The input must start with year-month-day hour:minute:second in this pattern.
                // Parsing uses the device's default locale.
                val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                // Malformed text makes parse throw ParseException; the catch below turns it into
                // "Expires: N/A".
                val date = parser.parse(expStr)
                val formatter = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
                // The output shows an abbreviated month name, then the day and year, in the
                // default locale.
                if (date != null) "Expires: ${formatter.format(date)}" else "Expires: N/A"
            } else {
                "Expires: N/A"
            }
        } catch (e: Exception) {
            "Expires: N/A"
        }

        // Before the first sync, the label prompts the user to sync instead of showing the expiry.
        val updated = if (synced) dateStr else "Sync to get started"
        // The when is exhaustive over ViewerProfile. Adults is shown as "Me Profile", matching its
        // "Me" hidden-list key.
        val profileName = when (profile) {
            ViewerProfile.Adults -> "Me Profile"
            ViewerProfile.Kids -> "Kids Profile"
        }
        // If not synced, this shows "Viewing as". If synced with a total of 0, it shows the expiry
        // text, e.g. "Expires: N/A" when expire is blank. If synced with a total above 0, it shows
        // "Viewing as".
        val greeting = if (!synced) "Viewing as: $profileName" else {
            if (total == 0) dateStr else "Viewing as: $profileName"
        }

        // total is not stored in the state and only decides the greeting above.
        HomeDashboardState(
            channelCount = counts.channels,
            movieCount = counts.movies,
            seriesCount = counts.series,
            latestChannel = channel,
            latestProgram = program,
            lastUpdatedLabel = updated,
            greeting = greeting
        )
    }.stateIn(viewModelScope, SharingStarted.Lazily, HomeDashboardState())
}
