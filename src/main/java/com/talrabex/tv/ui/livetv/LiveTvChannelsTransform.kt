package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity
import com.talrabex.tv.profile.ViewerProfile

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

internal class LiveTvChannelsTransform(
    private val viewModel: LiveTvViewModel,
) {
    // Picks the channel source for the selected category, then filters it for the profile.
    suspend operator fun invoke(
        collector: FlowCollector<List<ChannelEntity>>,
        data: CombineData
    ) {
        val profileKey = if (data.profile == ViewerProfile.Kids) "Kids" else "Me"
        // Negative ids are virtual categories; any other non-null id is passed to the repository
        // as a real server category.
        val channelFlow: Flow<List<ChannelEntity>> = when (data.category) {
            // No category selected yet, so the channel list stays empty instead of loading
            // everything.
            null -> flowOf(emptyList())
            ALL_CHANNELS_CATEGORY_ID -> viewModel.allChannelsFlow
            FAVORITES_CATEGORY_ID -> viewModel.favoritesRepo.getFavoriteLiveChannels()
            RECENTLY_VIEWED_CATEGORY_ID -> {
                // transformLatest drops the previous resolve when the recent list changes, so
                // stale stream ids never emit.
                viewModel.repo.getRecentlyViewedForProfile(profileKey)
                    .transformLatest {
                        emitRecentlyViewedChannels(viewModel, it)
                    }
            }
            // Replay shows programs rather than channels, so the channel list is empty here.
            REPLAY_CATEGORY_ID -> flowOf(emptyList())
            else -> viewModel.repo.channelsByCategory(data.category)
        }

        collector.emitAll(channelFlow.map<List<ChannelEntity>, List<ChannelEntity>> { list ->
            // Nothing to filter in an empty list.
            if (list.isEmpty()) return@map list

            val hidden = data.hidden
            // Filtering is skipped entirely when nothing is hidden, returning the same list.
            if (hidden.isNotEmpty()) {
                list.filter { ch ->
                    // User hidden categories
                    !hidden.contains(ch.category_server_id)
                }
            } else list
        })
    }
}
