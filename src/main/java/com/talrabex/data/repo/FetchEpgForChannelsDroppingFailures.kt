/*
 * Fetches EPG for all given channels concurrently on the IO dispatcher and returns a map from
 * channel id to programs, leaving out channels whose fetch failed.
 */
package com.talrabex.data.repo

import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.ProgramEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

private suspend fun LiveTvRepository.fetchEpgForChannelsDroppingFailures(channels: List<ChannelEntity>,
        limit: Int
    ): Map<String, List<ProgramEntity>> = coroutineScope {
        // Start async tasks for all channels
        val deferred = channels.map { channel ->
            async(Dispatchers.IO) {
                fetchEpgForChannelTask(channel, limit)
            }
        }
        // Null program lists mark failures and are filtered out, and if channel ids repeat, toMap
        // keeps the last pair.
        deferred.awaitAll().mapNotNull { (channelId, programs) ->
            if (programs != null) channelId to programs else null
        }.toMap()
}
