package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Body of the flow built for a non-empty channel list: emits that list once.
 */
internal class ChannelsBaseFlow(
    private val model: LiveTvViewModel,
    private val channels: List<ChannelEntity>,
) : suspend (FlowCollector<List<ChannelEntity>>) -> Unit {
    /**
     * Emits the given list exactly once, then completes without further values.
     */
    override suspend fun invoke(collector: FlowCollector<List<ChannelEntity>>) {
        collector.emit(channels)
    }
}
