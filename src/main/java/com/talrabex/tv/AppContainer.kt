/*
 * Builds the app's shared objects from one application Context and keeps them for as long as the
 * container lives. Every public member is a lazy property, so it is built on first read and the
 * same instance is returned afterwards. Reading one member builds what it depends on: the
 * repositories take their DAOs from the single database, and the network APIs come from one
 * Retrofit instance. Reading syncManager, for example, builds syncRepository, which in turn builds
 * the database, the Retrofit client and syncApi.
 */
package com.talrabex.tv

import android.content.Context
import com.talrabex.data.SettingsPrefs
import com.talrabex.data.UpdatePrefs
import com.talrabex.data.db.AppDatabase
import com.talrabex.data.db.DbModule
import com.talrabex.data.remote.SyncApi
import com.talrabex.data.remote.UpdateApi
import com.talrabex.data.repo.FavoritesRepository
import com.talrabex.data.repo.HiddenCategoriesRepository
import com.talrabex.data.repo.LiveTvRepository
import com.talrabex.data.repo.MoviesRepository
import com.talrabex.data.repo.SeriesRepository
import com.talrabex.data.repo.SyncRepository
import com.talrabex.data.repo.UpdateRepository
import com.talrabex.data.sync.SyncManager
import com.talrabex.tv.auth.ActivateRepository
import com.talrabex.tv.data.LiveTvPrefs
import com.talrabex.tv.net.NetworkModule
import com.talrabex.tv.net.ProxyApi
import com.talrabex.tv.profile.ProfileStore
import com.talrabex.tv.security.ActivationPrefs
import com.talrabex.tv.ui.sync.SyncStatusStore
import com.talrabex.tv.update.AppUpdateManager
import kotlinx.coroutines.Dispatchers
import retrofit2.Retrofit

class AppContainer(context: Context) {

    /**
     * Only the application context is kept, so a container created from an Activity does not keep
     * that Activity alive.
     */
    private val appContext = context.applicationContext

    /**
     * Built once on first access, and every repository below takes its DAOs from this same
     * instance.
     */
    val database: AppDatabase by lazy { DbModule.build(appContext) }

    val activationPrefs: ActivationPrefs by lazy { ActivationPrefs(appContext) }
    val profileStore: ProfileStore by lazy { ProfileStore() }
    val liveTvPrefs: LiveTvPrefs by lazy { LiveTvPrefs(appContext) }

    val settingsPrefs: SettingsPrefs by lazy { SettingsPrefs(appContext) }

    /** Sistem güncelleme takip prefs'i. */
    val updatePrefs: UpdatePrefs by lazy { UpdatePrefs(appContext) }

    /** Sync state dışa açık. */
    val syncStatusStore: SyncStatusStore by lazy { SyncStatusStore() }

    /**
     * ProxyApi, SyncApi and UpdateApi are all created from this one client, so they share its base
     * URL and whatever setup NetworkModule applies.
     */
    private val retrofit: Retrofit by lazy { NetworkModule.retrofit(BuildConfig.PROXY_BASE_URL) }
    val proxyApi: ProxyApi by lazy { retrofit.create(ProxyApi::class.java) }
    val syncApi: SyncApi by lazy { retrofit.create(SyncApi::class.java) }
    val updateApi: UpdateApi by lazy { retrofit.create(UpdateApi::class.java) }

    /**
     * Its type is inferred as ActivateRepository. It shares activationPrefs with any other code
     * that reads that property.
     */
    val activationRepository by lazy { ActivateRepository(proxyApi, activationPrefs) }

    /**
     * Only DAOs are passed in, with no API. The movies and series repositories below also receive
     * syncApi.
     */
    val liveTvRepository: LiveTvRepository by lazy {
        LiveTvRepository(
            categoryDao = database.categoryDao(),
            channelDao = database.channelDao(),
            programDao = database.programDao(),
            recentlyViewedDao = database.recentlyViewedDao(),
        )
    }

    val moviesRepository: MoviesRepository by lazy {
        MoviesRepository(
            categoryDao   = database.categoryDao(),
            movieDao      = database.movieDao(),
            api           = syncApi,
            recentlyViewedMovieDao = database.recentlyViewedMovieDao(),
        )
    }

    val seriesRepository: SeriesRepository by lazy {
        SeriesRepository(
            categoryDao   = database.categoryDao(),
            seriesDao     = database.seriesDao(),
            episodeDao    = database.episodeDao(),
            api           = syncApi,
            recentlyViewedSeriesDao = database.recentlyViewedSeriesDao(),
        )
    }

    /**
     * Reads channel, movie and series DAOs from the same database that the content repositories
     * write to.
     */
    val favoritesRepository: FavoritesRepository by lazy {
        FavoritesRepository(
            favoriteDao = database.favoriteDao(),
            channelDao  = database.channelDao(),
            movieDao    = database.movieDao(),
            seriesDao   = database.seriesDao(),
        )
    }

    val hiddenCategoriesRepository: HiddenCategoriesRepository by lazy {
        HiddenCategoriesRepository(database.hiddenCategoryDao())
    }

    val syncRepository: SyncRepository by lazy {
        SyncRepository(db = database, api = syncApi)
    }

    val syncManager: SyncManager by lazy {
        // Passes Dispatchers.IO explicitly, so the dispatcher the manager runs on is chosen here.
        SyncManager(repo = syncRepository, io = Dispatchers.IO)
    }

    /** Sistem güncellemeleri için. */
    val updateRepository: UpdateRepository by lazy {
        UpdateRepository(appContext, updateApi, updatePrefs)
    }

    /**
     * Uses the same updatePrefs instance as updateRepository, so both read the same stored update
     * state.
     */
    val appUpdateManager: AppUpdateManager by lazy {
        AppUpdateManager(appContext, updatePrefs)
    }
}
