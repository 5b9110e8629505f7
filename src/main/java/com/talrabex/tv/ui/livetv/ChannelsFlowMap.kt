/*
 * Adapts an untyped upstream flow into a flow of channel lists, routing each collection through a
 * ChannelsFlowMapCollector that carries the sort and paging data.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChannelsFlowMap(
    private val upstream: Flow<Any?>,
    private val data: CombineData,
    private val model: LiveTvViewModel,
) : Flow<List<ChannelEntity>> {
    override suspend fun collect(collector: FlowCollector<List<ChannelEntity>>) {
        upstream.collect(ChannelsFlowMapCollector<Any?>(collector, data, model))
    }
}
