/*
 * Turns each remembered channel id into a live DAO stream of that channel, for use as a flow
 * transform that emits nullable channel entities.
 */
package com.talrabex.tv.ui.home

import com.talrabex.data.model.ChannelEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

// Without a remembered channel id the latest channel is shown.
internal class ChannelByIdFlatMap(private val viewModel: HomeDashboardViewModel) : suspend (
    FlowCollector<ChannelEntity?>,
    String?,
) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<ChannelEntity?>,
        channelId: String?,
    ) {
        // emitAll keeps forwarding the chosen DAO flow until it ends or the collector is
        // cancelled.
        collector.emitAll(
            if (channelId == null) viewModel.channelDao.observeLatestChannel()
            else viewModel.channelDao.observeByChannelId(channelId)
        )
    }
}
