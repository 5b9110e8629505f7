package com.talrabex.data.repo

import com.talrabex.data.model.ProgramEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Get programs for multiple channels by time range (batch query).
 *
 * Returns a map of channel ID to programs within the time range.
 */
suspend fun LiveTvRepository.getProgramsForChannelsByTimeRange(channelIds: List<String>, startTime: Long, endTime: Long): Map<String, List<ProgramEntity>> =
    withContext(Dispatchers.IO) {
        // An empty list returns an empty map without a query. Channels with no programs in range
        // get no key in the result, not an empty list.
        if (channelIds.isEmpty()) return@withContext emptyMap()
        val programs = programDao.getProgramsForChannelsByTimeRange(channelIds, startTime, endTime)
        programs.groupBy { it.channel_id }
    }
