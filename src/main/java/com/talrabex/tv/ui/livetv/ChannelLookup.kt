package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity

// Pairs the last channel id with its channel, or null when it is no longer listed.
internal class ChannelLookup {
    suspend operator fun invoke(channelId: String?, channels: List<ChannelEntity>): Pair<String?, ChannelEntity?> {
        // A null channelId matches only channels whose channel_id is null.
        val found = channels.firstOrNull { it.channel_id == channelId }
        return channelId to found
    }
}
