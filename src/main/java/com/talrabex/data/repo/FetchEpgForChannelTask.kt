/*
 * Runs one channel's EPG fetch and always pairs the channel id with its programs, or with null
 * when the fetch failed or threw.
 */
package com.talrabex.data.repo

import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.ProgramEntity

internal suspend fun LiveTvRepository.fetchEpgForChannelTask(
    channel: ChannelEntity,
    limit: Int
): Pair<String, List<ProgramEntity>?> {
    return try {
        val result = fetchEpgForChannel(channel, limit)
        Pair(channel.channel_id, result.getOrNull())
    } catch (e: Exception) {
        Pair(channel.channel_id, null)
    }
}
