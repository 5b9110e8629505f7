/*
 * Serves series data by exposing database flows for series categories, series, seasons and
 * episodes, and by loading a series' episodes from the sync API when none are stored yet. Fetched
 * episodes replace that series' rows after conversion to entities. A per-profile recently-viewed
 * list is kept by deleting any matching entry, inserting a fresh one with the current time, and
 * trimming the profile's list once it grows past ten. Most suspend methods run their database and
 * network calls on the IO dispatcher.
 */
package com.talrabex.data.repo

import com.talrabex.data.dao.RecentlyViewedSeriesDao
import com.talrabex.data.db.CategoryDao
import com.talrabex.data.db.EpisodeDao
import com.talrabex.data.db.SeriesDao
import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.EpisodeEntity
import com.talrabex.data.model.RecentlyViewedSeriesEntity
import com.talrabex.data.model.SeriesEntity
import com.talrabex.data.remote.SyncApi
import com.talrabex.data.remote.dto.StbRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class SeriesRepository(
    private val categoryDao: CategoryDao,
    private val seriesDao: SeriesDao,
    private val episodeDao: EpisodeDao,
    private val api: SyncApi,
    private val recentlyViewedSeriesDao: RecentlyViewedSeriesDao
) {
    fun seriesCategories(): Flow<List<CategoryEntity>> =
        categoryDao.observeByType(3)

    fun allSeries(): Flow<List<SeriesEntity>> =
        seriesDao.observeAll()

    fun seriesByCategory(localCategoryId: Int): Flow<List<SeriesEntity>> =
        seriesDao.observeByCategory(localCategoryId)

    fun observeSeries(localSeriesId: Int): Flow<SeriesEntity?> =
        seriesDao.observeByLocalId(localSeriesId)

    fun seasonsForSeries(localSeriesId: Int): Flow<List<String>> =
        episodeDao.observeSeasonsForSeries(localSeriesId)

    fun episodesBySeries(localSeriesId: Int): Flow<List<EpisodeEntity>> =
        episodeDao.observeBySeries(localSeriesId)

    suspend fun hasEpisodes(localSeriesId: Int): Boolean =
        episodeDao.countBySeries(localSeriesId) > 0

    suspend fun ensureEpisodesForSeries(
        stbCode: String,
        stbIdentifier: String,
        stbModel: String,
        localSeriesId: Int,
        serverSeriesId: String
    ): Unit = withContext(Dispatchers.IO) {
        // Any stored episode row makes this a no-op, so a series is fetched at most once until its
        // rows are cleared, even if the stored set is partial.
        if (hasEpisodes(localSeriesId)) return@withContext

        val req = StbRequest(
            stbCode = stbCode,
            stbIdentifier = stbIdentifier,
            stbModel = stbModel,
            queryId = serverSeriesId
        )

        // The server series id, not the local one, is sent as the query id.
        val eps = api.getSeriesDetail(req)

        // An empty response writes nothing, so the series keeps zero episodes and the next call
        // tries the network again.
        if (eps.isEmpty()) {
            return@withContext
        }

        // Clearing before the upsert leaves only the rows from this response for the series.
        episodeDao.clearBySeries(localSeriesId)
        episodeDao.upsertAll(eps.map { it.toEpisodeEntity(localSeriesId, serverSeriesId) })
    }
    
    /**
     * The update targets a single episode row by its id.
     */
    suspend fun updateEpisodeProgress(episodeId: Int, continueWatch: Int, duration: String): Unit =
        withContext(Dispatchers.IO) {
            episodeDao.updateProgress(episodeId, continueWatch, duration)
        }
    
    // ======= RECENTLY VIEWED SERIES METHODS =======
    
    fun getRecentlyViewedForProfile(profileName: String): Flow<List<RecentlyViewedSeriesEntity>> =
        recentlyViewedSeriesDao.getRecentlyViewedForProfile(profileName)
    
    /**
     * The key is the server series id as text when present, else the local id: series_id 42 gives
     * "42", a null series_id with id 7 gives "7".
     */
    suspend fun addToRecentlyViewed(profileName: String, series: SeriesEntity): Unit = withContext(Dispatchers.IO) {
        // Prefer the server series ID, falling back to the local ID
        val seriesServerId = series.series_id?.toString() ?: series.id.toString()

        // Remove an existing entry so the series is re-inserted with a fresh timestamp
        val existingEntry = recentlyViewedSeriesDao.getRecentlyViewedEntry(profileName, seriesServerId)
        if (existingEntry != null) {
            recentlyViewedSeriesDao.delete(existingEntry)
        }

        val newItem = RecentlyViewedSeriesEntity(
            profileName = profileName,
            seriesServerId = seriesServerId,
            seriesName = series.series_name ?: "Unknown",
            seriesIcon = series.series_icon,
            categoryServerId = series.category_server_id,
            viewedAt = System.currentTimeMillis()
        )
        recentlyViewedSeriesDao.insertRecentlyViewed(newItem)

        // Keep at most 10 entries per profile
        val count = recentlyViewedSeriesDao.getCountForProfile(profileName)
        // Adding an eleventh entry makes the count 11, so the DAO is asked to cut the profile's
        // list down using the limit 10.
        if (count > 10) {
            recentlyViewedSeriesDao.deleteOldestEntries(profileName, 10)
        }
    }
    
    suspend fun getRecentlyViewedSeries(
        recentlyViewed: List<RecentlyViewedSeriesEntity>
    ): List<SeriesEntity> = withContext(Dispatchers.IO) {
        // An empty input list returns at once without querying the database.
        if (recentlyViewed.isEmpty()) return@withContext emptyList()
        
        // Series with no stored match are dropped by mapNotNull, so the result can be shorter than
        // the input while keeping its order.
        val serverIds = recentlyViewed.map { it.seriesServerId }
        val seriesList = seriesDao.getByServerIds(serverIds)
        
        // Create a map for O(1) lookup
        val seriesMap = seriesList.associateBy { it.series_id }
        
        // Return series in the same order as recentlyViewed
        recentlyViewed.mapNotNull { seriesMap[it.seriesServerId] }
    }
    
    /**
     * Search series by title using partial matching
     */
    suspend fun searchSeries(query: String): List<SeriesEntity> = withContext(Dispatchers.IO) {
        // A blank query returns nothing rather than becoming "%%", which would match every title.
        if (query.isBlank()) return@withContext emptyList()
        // The query is not escaped, so any % or _ typed by the user also acts as a LIKE wildcard.
        val searchPattern = "%$query%" // Prepend and append wildcards
        seriesDao.searchByTitle(searchPattern)
    }
    
    /**
     * Search series by title in specific categories
     */
    suspend fun searchSeriesInCategories(query: String, categoryIds: List<Int>): List<SeriesEntity> = withContext(Dispatchers.IO) {
        // Searching with no categories returns an empty list instead of querying an empty set of
        // ids.
        if (query.isBlank() || categoryIds.isEmpty()) return@withContext emptyList()
        val searchPattern = "%$query%"
        seriesDao.searchByTitleInCategories(searchPattern, categoryIds)
    }
    
    companion object {
        private const val TAG = "SeriesRepository"
    }
}
