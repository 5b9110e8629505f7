package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity

// Loads the catch-up capable channels, keyed by channel id.
internal class ChannelsMapLoader(private val viewModel: LiveTvViewModel) {
    /**
     * The map is keyed by channel id, so lookups must use the program's channel_id.
     */
    suspend operator fun invoke(): Map<String, ChannelEntity> = viewModel.repo.getChannelsWithCatchUp()
}
