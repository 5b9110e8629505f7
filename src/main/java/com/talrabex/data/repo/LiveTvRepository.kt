package com.talrabex.data.repo

import com.talrabex.data.dao.RecentlyViewedDao
import com.talrabex.data.db.CategoryDao
import com.talrabex.data.db.ChannelDao
import com.talrabex.data.db.ProgramDao
import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.ProgramEntity
import com.talrabex.data.model.RecentlyViewedEntity
import com.talrabex.data.remote.dto.ChannelDto
import com.talrabex.data.remote.dto.ProgramDto
import com.talrabex.data.xtream.XtreamUrlParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Repository for live TV categories, channels, EPG programs, catch-up URLs and per-profile
 * recently viewed lists. EPG times are handled in epoch seconds, while recently viewed timestamps
 * use milliseconds.
 */
class LiveTvRepository(
    private val categoryDao: CategoryDao,
    internal val channelDao: ChannelDao,
    internal val programDao: ProgramDao,
    private val recentlyViewedDao: RecentlyViewedDao
) {
    fun channelCategories(): Flow<List<CategoryEntity>> =
        categoryDao.observeByType(1)

    fun allChannels(): Flow<List<ChannelEntity>> =
        channelDao.observeAll()

    fun channelsByCategory(localCategoryId: Int): Flow<List<ChannelEntity>> =
        channelDao.observeByCategory(localCategoryId)

    suspend fun getChannelsByCategoryPaginated(
        categoryId: Int,
        pageSize: Int,
        page: Int
    ): List<ChannelEntity> {
        // Pages are zero-based. For example, page 2 with pageSize 50 gives offset 100, which skips
        // the first 100 rows.
        val offset = page * pageSize
        return channelDao.getByCategoryPaginated(categoryId, pageSize, offset)
    }

    suspend fun getAllChannelsPaginated(
        pageSize: Int,
        page: Int
    ): List<ChannelEntity> {
        val offset = page * pageSize
        return channelDao.getAllPaginated(pageSize, offset)
    }

    suspend fun getChannelById(id: Int): ChannelEntity? =
        channelDao.getById(id)

    suspend fun hasChannels(localCategoryId: Int) =
        channelDao.countByCategory(localCategoryId) > 0

    suspend fun replaceChannelsForCategory(
        localCategoryId: Int,
        serverCategoryId: String,
        dtos: List<ChannelDto>
    ) {
        withContext(Dispatchers.IO) {
            // Rows for the category are cleared before the new ones are written, so channels
            // missing from dtos disappear. An empty dtos list leaves the category with no
            // channels.
            channelDao.clearByCategory(localCategoryId)
            channelDao.upsertAll(dtos.map { it.toChannelEntity(localCategoryId, serverCategoryId) })
        }
    }

    suspend fun ensureChannelsForCategory(localCategoryId: Int) {
        if (hasChannels(localCategoryId)) return
    }

    suspend fun upsertChannelsForCategory(
        localCategoryId: Int,
        serverCategoryId: String,
        dtos: List<ChannelDto>
    ) {
        withContext(Dispatchers.IO) {
            // Unlike replaceChannelsForCategory, existing rows are kept, so channels absent from
            // dtos stay in the table.
            channelDao.upsertAll(dtos.map { it.toChannelEntity(localCategoryId, serverCategoryId) })
        }
    }

    // ── EPG Methods ─────────────────────────────────────────────────────────────

    suspend fun getCurrentProgram(channelId: String, currentTime: Long = System.currentTimeMillis() / 1000): ProgramEntity? =
        withContext(Dispatchers.IO) {
            programDao.getCurrentProgram(channelId, currentTime)
        }

    /**
     * currentTime is fixed when the flow is built, so the emitted program does not move forward as
     * the clock advances. Callers must re-subscribe with a newer time.
     */
    fun observeCurrentProgram(channelId: String, currentTime: Long): Flow<ProgramEntity?> =
        programDao.observeCurrentProgram(channelId, currentTime)

    suspend fun getNextProgram(channelId: String, currentTime: Long = System.currentTimeMillis() / 1000): ProgramEntity? =
        withContext(Dispatchers.IO) {
            programDao.getNextProgram(channelId, currentTime)
        }

    suspend fun getProgramsByTimeRange(channelId: String, startTime: Long, endTime: Long): List<ProgramEntity> =
        withContext(Dispatchers.IO) {
            programDao.getProgramsByTimeRange(channelId, startTime, endTime)
        }

    suspend fun upsertProgram(program: ProgramEntity) {
        withContext(Dispatchers.IO) {
            programDao.upsert(program)
        }
    }

    suspend fun upsertPrograms(programs: List<ProgramEntity>) {
        withContext(Dispatchers.IO) {
            programDao.upsertAll(programs)
        }
    }

    suspend fun upsertProgramsFromDtos(dtos: List<ProgramDto>) {
        withContext(Dispatchers.IO) {
            // Only DTOs that convert to a non-null entity are stored, and the rest are skipped
            // silently.
            val entities = dtos.mapNotNull { it.toProgramEntity() }
            programDao.upsertAll(entities)
        }
    }

    /**
     * The default cutoff is seven days back, 7 * 24 * 60 * 60 = 604800 seconds, in the same
     * epoch-second unit as the program times.
     */
    suspend fun deleteOldPrograms(olderThan: Long = System.currentTimeMillis() / 1000 - 7 * 24 * 60 * 60) {
        withContext(Dispatchers.IO) {
            programDao.deleteOldPrograms(olderThan)
        }
    }

    /**
     * True as soon as at least one stored program exists for the channel, regardless of its time.
     */
    suspend fun hasEpgData(channelId: String): Boolean =
        withContext(Dispatchers.IO) {
            programDao.getCountByChannel(channelId) > 0
        }

    /**
     * Batch load current programs for multiple channels
     * Returns Map<channelId, ProgramEntity?>
     */
    suspend fun getCurrentProgramsForChannels(channelIds: List<String>, currentTime: Long = System.currentTimeMillis() / 1000): Map<String, ProgramEntity?> =
        withContext(Dispatchers.IO) {
            // An empty list returns at once. Otherwise one query runs per channel, and channels
            // with no current program map to null.
            if (channelIds.isEmpty()) return@withContext emptyMap()

            channelIds.associateWith { channelId ->
                programDao.getCurrentProgram(channelId, currentTime)
            }
        }

    /**
     * Batch load next programs for multiple channels
     * Returns Map<channelId, ProgramEntity?>
     */
    suspend fun getNextProgramsForChannels(channelIds: List<String>, currentTime: Long = System.currentTimeMillis() / 1000): Map<String, ProgramEntity?> =
        withContext(Dispatchers.IO) {
            // Same shape as the current-program batch. A channel without a following program maps
            // to null.
            if (channelIds.isEmpty()) return@withContext emptyMap()

            channelIds.associateWith { channelId ->
                programDao.getNextProgram(channelId, currentTime)
            }
        }

    /**
     * Batch load programs in time range for multiple channels
     * Returns Map<channelId, List<ProgramEntity>>
     */
    suspend fun getProgramsForChannelsByTimeRange(channelIds: List<String>, startTime: Long, endTime: Long): Map<String, List<ProgramEntity>> =
        withContext(Dispatchers.IO) {
            // Channels with no programs in the range map to an empty list rather than being left
            // out.
            if (channelIds.isEmpty()) return@withContext emptyMap()

            channelIds.associateWith { channelId ->
                programDao.getProgramsByTimeRange(channelId, startTime, endTime)
            }
        }

    /**
     * Fetch EPG data from Xtream API for a specific channel
     * Downloads EPG programs and saves to local database
     *
     * @param channelUrl The Xtream channel URL containing credentials
     * @param channelId The channel ID for saving programs
     * @param limit Maximum number of EPG programs to fetch (default 10)
     * @return List of fetched EPG programs
     */
    suspend fun fetchEpgFromXtream(channelUrl: String, channelId: String, limit: Int = 10): Result<List<ProgramEntity>> =
        withContext(Dispatchers.IO) { fetchAndStoreXtreamEpg(channelUrl, channelId, limit) }

    /**
     * Fetch EPG for a channel entity
     * Convenience method that handles channel entity
     */
    suspend fun fetchEpgForChannel(channel: ChannelEntity, limit: Int = 10): Result<List<ProgramEntity>> =
        fetchEpgFromXtream(channel.channel_url, channel.channel_id, limit)

    /**
     * Batch fetch EPG for multiple channels in parallel
     * @return Map of channel_id -> fetched programs (empty on failure)
     */
    suspend fun fetchEpgForChannels(channels: List<ChannelEntity>, limit: Int = 10): Map<String, List<ProgramEntity>> =
        coroutineScope {
            // Each channel gets its own coroutine, so the fetches run concurrently inside this
            // scope. A failed fetch becomes an empty list, so one bad channel does not cancel the
            // others.
            channels.associate { channel ->
                channel.channel_id to async {
                    fetchEpgFromXtream(channel.channel_url, channel.channel_id, limit).getOrElse { emptyList() }
                }
            }.mapValues { it.value.await() }
        }

    // ── Catch-up (Timeshift) Methods ───────────────────────────────────────────

    /**
     * Get all catch-up enabled programs
     */
    suspend fun getAllCatchUpPrograms(limit: Int = 100): List<ProgramEntity> =
        withContext(Dispatchers.IO) {
            // Catch-up programs are selected relative to the moment of the call, in epoch seconds.
            val now = System.currentTimeMillis() / 1000
            programDao.getAllCatchUpPrograms(now, limit)
        }

    /**
     * Get all catch-up enabled programs as Flow
     */
    fun observeAllCatchUpPrograms(limit: Int = 100): Flow<List<ProgramEntity>> {
        // now is captured once when the flow is created and is not refreshed on later emissions.
        val now = System.currentTimeMillis() / 1000
        return programDao.observeAllCatchUpPrograms(now, limit)
    }

    /**
     * Get catch-up enabled programs for a specific channel
     */
    suspend fun getCatchUpPrograms(channelId: String, limit: Int = 50): List<ProgramEntity> =
        withContext(Dispatchers.IO) {
            val now = System.currentTimeMillis() / 1000
            programDao.getCatchUpPrograms(channelId, now, limit)
        }

    /**
     * Build catch-up/timeshift URL for a program
     * Format: {server}/timeshift/{username}/{password}/{duration_seconds}/{start_time}/{stream_id}.m3u8
     * 
     * @param channel The channel entity containing Xtream credentials
     * @param program The program entity to catch up
     * @return Catch-up URL for the program, or null if invalid
     */
    fun buildCatchUpUrl(channel: ChannelEntity, program: ProgramEntity): String? {
        // Any exception while building the URL yields null, the same result as an unparsable
        // channel URL.
        return try {
            val credentials = XtreamUrlParser.parse(channel.channel_url) ?: return null
            // The duration goes into the path in seconds. For example, a program running from 1000
            // to 4600 gives 3600.
            val duration = program.durationSeconds
            
            "${credentials.baseUrl.trimEnd('/')}/timeshift/${credentials.username}/${credentials.password}/$duration/${program.start_time}/${channel.channel_id}.m3u8"
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Get channels that have catch-up enabled programs
     * Returns a map of channel_id -> channel entity for quick lookup
     */
    suspend fun getChannelsWithCatchUp(): Map<String, ChannelEntity> =
        withContext(Dispatchers.IO) {
            // Only the first 1000 catch-up programs are considered, so channels whose programs
            // fall outside that set are left out of the map.
            val catchUpPrograms = getAllCatchUpPrograms(1000)
            val channelIds = catchUpPrograms.map { it.channel_id }.distinct()
            
            channelDao.getByChannelIds(channelIds).associateBy { it.channel_id }
        }

    // ── Recently Viewed Methods ────────────────────────────────────────────────

    /**
     * Get recently viewed channels for a profile (most recent first)
     */
    fun getRecentlyViewedForProfile(profileName: String): Flow<List<RecentlyViewedEntity>> =
        recentlyViewedDao.getRecentlyViewedForProfile(profileName)

    /**
     * Add a channel to recently viewed list
     */
    suspend fun addToRecentlyViewed(profileName: String, channel: ChannelEntity) {
        // Deleting any existing entry before inserting moves a re-watched channel to the top, and
        // each channel appears only once per profile.
        withContext(Dispatchers.IO) {
            // Remove existing entry if any
            val existing = recentlyViewedDao.getRecentlyViewedEntry(profileName, channel.channel_id)
            if (existing != null) {
                recentlyViewedDao.delete(existing)
            }

            // Insert new entry
            val entity = RecentlyViewedEntity(
                profileName = profileName,
                channelServerId = channel.channel_id,
                channelName = channel.channel_name,
                channelIcon = channel.channel_icon,
                categoryServerId = channel.category_server_id,
                viewedAt = System.currentTimeMillis()
            )
            recentlyViewedDao.insertRecentlyViewed(entity)

            // Prune old entries if exceeding max items
            val count = recentlyViewedDao.getCountForProfile(profileName)
            // Each profile keeps at most 20 entries. For example, a count of 23 deletes the 3
            // oldest.
            if (count > 20) {
                // Keep only the most recent 20 items
                recentlyViewedDao.deleteOldestEntries(profileName, 20)
            }
        }
    }

    /**
     * Clear recently viewed for a profile
     */
    suspend fun clearRecentlyViewedForProfile(profileName: String) {
        withContext(Dispatchers.IO) {
            recentlyViewedDao.clearForProfile(profileName)
        }
    }

    companion object {
        private const val TAG = "LiveTvRepository"
    }
}
