package com.talrabex.tv

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.talrabex.data.KidsPrefs
import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.MovieEntity
import com.talrabex.data.model.SeriesEntity
import com.talrabex.tv.profile.ViewerProfile
import com.talrabex.tv.sync.SyncScheduler
import com.talrabex.tv.ui.account.AccountScreen
import com.talrabex.tv.ui.activation.ActivationScreen
import com.talrabex.tv.ui.activation.ActivationViewModel
import com.talrabex.tv.ui.home.HomeDashboardViewModel
import com.talrabex.tv.ui.home.HomeScreen
import com.talrabex.tv.ui.livetv.LiveTvScreen
import com.talrabex.tv.ui.livetv.LiveTvViewModel
import com.talrabex.tv.ui.movies.MoviesScreen
import com.talrabex.tv.ui.movies.MoviesViewModel
import com.talrabex.tv.ui.profile.ProfileSelectionScreen
import com.talrabex.tv.ui.series.SeriesScreen
import com.talrabex.tv.ui.series.SeriesViewModel
import com.talrabex.tv.ui.search.SearchScreen
import com.talrabex.tv.ui.search.SearchViewModel
import com.talrabex.tv.ui.settings.AllowedContentScreen
import com.talrabex.tv.ui.settings.SettingsScreen
import com.talrabex.tv.ui.sync.SyncScreen
import com.talrabex.tv.ui.sync.SyncViewModel
import com.talrabex.tv.ui.theme.Luna4KTheme
import com.talrabex.tv.update.UpdateDialog
import com.talrabex.tv.update.UpdateViewModel
import kotlinx.coroutines.launch

/**
 * The app's one activity: it builds the [AppContainer] and hosts the screen of the current
 * [AppDestination].
 */
class MainActivity : ComponentActivity() {
    /**
     * Lazy, so the container is built on first use, once the activity exists.
     */
    val appContainer by lazy { AppContainer(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialised before any screen is set, since Activation reads the preferred device id.
        DeviceIdManager.initialize(this)
        setContent {
            Luna4KTheme {
                // Passing finish lets the profile screen close the app.
                LunaApp(appContainer, onExit = ::finish)
            }
        }
    }
}

/**
 * Holds navigation in plain state; the activity-scoped view models keep their data across screen
 * changes.
 */
@Composable
private fun LunaApp(appContainer: AppContainer, onExit: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val kidsPrefs = remember { KidsPrefs(context) }
    // Starts on Sync; the activation effect moves on to Activation when nothing is stored.
    val destination = remember { mutableStateOf(AppDestination.Sync) }
    // Read once here and read again after a successful activation, so effects keyed on it rerun.
    val activationInfo = remember { mutableStateOf(appContainer.activationPrefs.getInfo()) }
    // Empty until a profile is picked.
    val selectedProfile = remember { mutableStateOf("") }
    // A channel chosen in Search, handed to Live TV to play.
    val pendingChannel = remember { mutableStateOf<ChannelEntity?>(null) }
    // A movie or series chosen in Search, handed to Movies or Series to open on its details.
    val pendingMovie = remember { mutableStateOf<MovieEntity?>(null) }
    val pendingSeries = remember { mutableStateOf<SeriesEntity?>(null) }
    // False until the stored preference first emits.
    val kidsModeEnabled = kidsPrefs.kidsModeEnabledFlow.collectAsState(initial = false)
    val syncViewModel = viewModel {
        SyncViewModel(appContainer.database, appContainer.syncManager, appContainer.syncStatusStore)
    }
    val syncState = syncViewModel.ui.collectAsState()
    // Home and Settings share the update check and its dialog; the app's own check (at most daily,
    // skipping an ignored version) runs once per start.
    val updateViewModel = viewModel { UpdateViewModel(appContainer.updateRepository, appContainer.appUpdateManager) }
    // Remembered outside the destinations so leaving and returning Home does not check again.
    val updateChecked = remember { mutableStateOf(false) }

    // A stored activation starts the sync; without one the activation screen shows.
    LaunchedEffect(activationInfo.value) { activationSync(syncViewModel, activationInfo, destination) }
    // Runs again on every sync state change, not only when sync finishes.
    LaunchedEffect(syncState.value) {
        // A sync that succeeded shows the device is activated: the daily background sync starts.
        if (syncState.value.done && syncState.value.error == null) SyncScheduler.schedulePeriodicSync(context)
        destinationAfterSync(appContainer, syncState, kidsModeEnabled, selectedProfile, destination)
    }

    // Back from a main screen returns Home.
    val mainScreens = remember {
        setOf(
            AppDestination.LiveTv, AppDestination.Movies, AppDestination.Series,
            AppDestination.Search, AppDestination.Settings, AppDestination.Account,
        )
    }
    // AllowedContent is left out because its own handler returns to Settings; other screens get
    // the default back behaviour.
    BackHandler(enabled = destination.value in mainScreens) { destination.value = AppDestination.Home }

    when (destination.value) {
        AppDestination.Activation -> {
            val activationViewModel = viewModel { ActivationViewModel(appContainer.activationRepository) }
            val state by activationViewModel.ui.collectAsState()
            // Runs each time Activation enters composition.
            LaunchedEffect(Unit) {
                activationViewModel.init(DeviceIdManager.getPreferredDeviceId(context), Build.MODEL ?: "AndroidTV")
            }
            // Keyed on success so it fires when success turns true.
            LaunchedEffect(state.success) {
                if (state.success) {
                    // The new info reruns the activation-keyed sync effect and the Movies and
                    // Series context.
                    activationInfo.value = appContainer.activationPrefs.getInfo()
                    destination.value = AppDestination.Sync
                }
            }
            ActivationScreen(state, activationViewModel::onCodeChange, { activationViewModel.activate() })
        }
        AppDestination.Sync -> SyncScreen(
            state = syncState.value,
            onRetry = { scope.launch { activationSync(syncViewModel, activationInfo, destination) } },
        )
        // Only the id "kids" selects the Kids profile; any other id selects Adults.
        AppDestination.ProfileSelection -> ProfileSelectionScreen(
            onProfileSelected = { id ->
                selectedProfile.value = id
                val profile = if (id == "kids") ViewerProfile.Kids else ViewerProfile.Adults
                scope.launch { applyKidsProfile(profile, kidsPrefs, appContainer, destination) }
            },
            onExitApp = onExit,
        )
        AppDestination.LiveTv -> {
            val liveTvViewModel = viewModel {
                LiveTvViewModel(
                    appContainer.liveTvRepository,
                    appContainer.favoritesRepository,
                    appContainer.hiddenCategoriesRepository,
                    appContainer.liveTvPrefs,
                    appContainer.profileStore,
                )
            }
            // Plays the channel handed over by Search, as a channel chosen in the list plays.
            LaunchedEffect(pendingChannel.value) {
                val channel = pendingChannel.value ?: return@LaunchedEffect
                liveTvViewModel.onChannelSelected(channel.id)
                liveTvViewModel.saveLastPlayedChannel(channel)
                liveTvViewModel.requestAutoplay(channel)
                // Cleared so a later visit does not replay it; the effect then reruns and stops at
                // the null check.
                pendingChannel.value = null
            }
            LiveTvScreen(liveTvViewModel, onBack = { destination.value = AppDestination.Home })
        }
        AppDestination.Search -> {
            val searchViewModel = viewModel {
                SearchViewModel(
                    channelDao = appContainer.database.channelDao(),
                    movieDao = appContainer.database.movieDao(),
                    seriesDao = appContainer.database.seriesDao(),
                    categoryDao = appContainer.database.categoryDao(),
                    profileStore = appContainer.profileStore,
                )
            }
            val state by searchViewModel.state.collectAsState()
            SearchScreen(
                state = state,
                onQueryChange = searchViewModel::updateQuery,
                onSearch = searchViewModel::executeSearch,
                onChannelClick = { channel ->
                    pendingChannel.value = channel
                    destination.value = AppDestination.LiveTv
                },
                onMovieClick = { movie ->
                    pendingMovie.value = movie
                    destination.value = AppDestination.Movies
                },
                onSeriesClick = { series ->
                    pendingSeries.value = series
                    destination.value = AppDestination.Series
                },
                onBack = { destination.value = AppDestination.Home },
            )
        }
        // A Box so the update dialog draws over Home.
        AppDestination.Home -> Box {
            val homeViewModel = viewModel {
                HomeDashboardViewModel(
                    channelDao = appContainer.database.channelDao(),
                    movieDao = appContainer.database.movieDao(),
                    seriesDao = appContainer.database.seriesDao(),
                    categoryDao = appContainer.database.categoryDao(),
                    liveTvRepository = appContainer.liveTvRepository,
                    hiddenCategoriesRepo = appContainer.hiddenCategoriesRepository,
                    syncStatusStore = appContainer.syncStatusStore,
                    liveTvPrefs = appContainer.liveTvPrefs,
                    profileStore = appContainer.profileStore,
                    activationInfo = activationInfo.value,
                )
            }
            val state by homeViewModel.state.collectAsState()
            HomeScreen(
                state = state,
                onLiveTv = { destination.value = AppDestination.LiveTv },
                onMovies = { destination.value = AppDestination.Movies },
                onSeries = { destination.value = AppDestination.Series },
                onSearch = { destination.value = AppDestination.Search },
                onSettings = { destination.value = AppDestination.Settings },
                onAccount = { destination.value = AppDestination.Account },
            )
            // Runs on every entry to Home; the flag keeps the automatic check to once.
            LaunchedEffect(Unit) {
                if (!updateChecked.value) updateViewModel.checkForUpdate()
                updateChecked.value = true
            }
            UpdateDialog(updateViewModel)
        }
        AppDestination.Account -> {
            val profile by appContainer.profileStore.selectedProfile.collectAsState()
            AccountScreen(
                activationInfo = activationInfo.value,
                currentProfile = profile,
                deviceId = activationInfo.value.stbId ?: "N/A",
                onSwitchProfile = { destination.value = AppDestination.ProfileSelection },
                onBack = { destination.value = AppDestination.Home },
            )
        }
        AppDestination.Settings -> Box {
            val showNoUpdateMessage by updateViewModel.showNoUpdateMessage.collectAsState()
            // Restarts whenever the no-update message appears, so each message is dismissed after
            // the delay.
            LaunchedEffect(showNoUpdateMessage) { if (showNoUpdateMessage) dismissNoUpdateAfterDelay(updateViewModel) }
            SettingsScreen(
                onBack = { destination.value = AppDestination.Home },
                onNavigateToAllowedContent = { destination.value = AppDestination.AllowedContent },
                // Asked for by the viewer: checks even within a day of the last check.
                onCheckForUpdates = { updateViewModel.checkForUpdate(forceCheck = true, showNoUpdateMessage = true) },
            )
            UpdateDialog(updateViewModel)
        }
        AppDestination.AllowedContent -> {
            // Declared here because AllowedContent is not a main screen; back leads to Settings,
            // not Home.
            BackHandler { destination.value = AppDestination.Settings }
            AllowedContentScreen(appContainer.database.categoryDao(), onBack = { destination.value = AppDestination.Settings })
        }
        AppDestination.Movies -> {
            val moviesViewModel = viewModel {
                MoviesViewModel(
                    appContainer.moviesRepository,
                    appContainer.favoritesRepository,
                    appContainer.hiddenCategoriesRepository,
                    appContainer.profileStore,
                    appContainer.settingsPrefs,
                )
            }
            // Keyed on activation info so a new activation updates the stored context.
            LaunchedEffect(activationInfo.value) {
                val info = activationInfo.value
                moviesViewModel.setStbContext(info.code.orEmpty(), info.stbId.orEmpty(), Build.MODEL ?: "AndroidTV")
            }
            // Remembered on first composition, before the next line clears the pending movie;
            // otherwise recomposition would pass null.
            val openMovieId = remember { pendingMovie.value?.id }
            LaunchedEffect(Unit) { pendingMovie.value = null }
            MoviesScreen(moviesViewModel, openMovieId, onBack = { destination.value = AppDestination.Home })
        }
        AppDestination.Series -> {
            val seriesViewModel = viewModel {
                SeriesViewModel(
                    appContainer.seriesRepository,
                    appContainer.favoritesRepository,
                    appContainer.hiddenCategoriesRepository,
                    appContainer.profileStore,
                    appContainer.settingsPrefs,
                )
            }
            LaunchedEffect(activationInfo.value) {
                val info = activationInfo.value
                seriesViewModel.setStbContext(info.code.orEmpty(), info.stbId.orEmpty(), Build.MODEL ?: "AndroidTV")
            }
            // Remembered on first composition, before the next line clears the pending series;
            // otherwise recomposition would pass null.
            val openSeriesId = remember { pendingSeries.value?.id }
            LaunchedEffect(Unit) { pendingSeries.value = null }
            SeriesScreen(seriesViewModel, openSeriesId, onBack = { destination.value = AppDestination.Home })
        }
    }
}
