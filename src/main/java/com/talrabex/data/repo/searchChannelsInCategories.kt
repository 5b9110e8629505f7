/*
 * Searches channel names only within the given category ids on the IO dispatcher. A blank query or
 * an empty id list gives no results.
 */
package com.talrabex.data.repo

import com.talrabex.data.model.ChannelEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Search channels by name within specific categories.
 */
suspend fun LiveTvRepository.searchChannelsInCategories(query: String, categoryIds: List<Int>): List<ChannelEntity> =
    withContext(Dispatchers.IO) {
        if (query.isBlank()) return@withContext emptyList()
        // An empty category list returns early, so the DAO is never called with an empty id set.
        if (categoryIds.isEmpty()) return@withContext emptyList()
        // The query is wrapped the same way, so "sport" is passed as "%sport%".
        channelDao.searchByNameInCategories("%$query%", categoryIds)
    }
