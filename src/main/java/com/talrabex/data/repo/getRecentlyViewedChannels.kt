package com.talrabex.data.repo

import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.RecentlyViewedEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Get recently viewed channels.
 *
 * Fetches ChannelEntity for each recently viewed item.
 */
suspend fun LiveTvRepository.getRecentlyViewedChannels(recentlyViewed: List<RecentlyViewedEntity>): List<ChannelEntity> =
    withContext(Dispatchers.IO) {
        // Order follows the recently viewed list. Items whose channel is no longer stored are
        // dropped, so the result can be shorter than the input.
        recentlyViewed.mapNotNull { item ->
            channelDao.getByChannelId(item.channelServerId)
        }
    }
