/*
 * Sorts each incoming channel list and stores the whole sorted list and a has-more flag on the
 * view model. It then sends only the current page downstream.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity
import kotlinx.coroutines.flow.FlowCollector

class ChannelsFlowMapCollector<T>(
    private val downstream: FlowCollector<List<ChannelEntity>>,
    private val data: CombineData,
    private val model: LiveTvViewModel,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        var channels = value as List<ChannelEntity>
        when (data.sortOption) {
            // Names are lowercased first, so both alphabetical orders ignore case.
            ChannelSortOption.A_TO_Z -> channels = channels.sortedBy { it.channel_name.lowercase() }
            ChannelSortOption.Z_TO_A -> channels = channels.sortedByDescending { it.channel_name.lowercase() }
            ChannelSortOption.DEFAULT -> { }
        }
        model._currentCategoryChannels.value = channels
        // With page 2 and pageSize 50, items 100 to 149 are sent, and hasMore is true only when
        // more than 150 channels exist.
        val startIdx = data.page * data.pageSize
        val endExclusive = startIdx + data.pageSize
        model._hasMoreChannels.value = endExclusive < channels.size
        val pageItems = channels.drop(startIdx).take(data.pageSize)
        downstream.emit(pageItems)
    }
}
