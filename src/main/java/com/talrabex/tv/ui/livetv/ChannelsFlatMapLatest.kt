/*
 * Acts as a suspend transform that takes an untyped channel list and passes every value of the
 * flow built for that list on to the given collector.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

class ChannelsFlatMapLatest(
    private val model: LiveTvViewModel,
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, channels: Any?) {
        val channelList = channels as List<ChannelEntity>
        // An empty list skips ChannelsBaseFlow and yields a single empty-list emission instead.
        val channelsFlow = if (channelList.isEmpty()) {
            flowOf(emptyList<ChannelEntity>())
        } else {
            flow(ChannelsBaseFlow(model, channelList))
        }
        collector.emitAll(channelsFlow)
    }
}
