/*
 * Searches channels by name on the IO dispatcher and returns an empty list when the query is
 * blank.
 */
package com.talrabex.data.repo

import com.talrabex.data.model.ChannelEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Search channels by name.
 */
suspend fun LiveTvRepository.searchChannels(query: String): List<ChannelEntity> =
    withContext(Dispatchers.IO) {
        if (query.isBlank()) return@withContext emptyList()
        // The query is wrapped in percent signs, so "news" is passed as "%news%".
        channelDao.searchByName("%$query%")
    }
