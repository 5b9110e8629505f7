/*
 * Swaps each channel-and-time pair for a live stream of the program airing on that channel at that
 * time, fetched through the live TV repository.
 */
package com.talrabex.tv.ui.home

import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.ProgramEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal class CurrentProgramFlatMap(private val viewModel: HomeDashboardViewModel) : suspend (
    FlowCollector<ProgramEntity?>,
    Pair<ChannelEntity?, Long>,
) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<ProgramEntity?>,
        channelAndTime: Pair<ChannelEntity?, Long>,
    ) {
        val (channel, now) = channelAndTime
        // With no channel, a single null is emitted, so downstream still receives a value instead
        // of waiting on nothing.
        collector.emitAll(
            if (channel == null) flowOf(null)
            else viewModel.liveTvRepository.observeCurrentProgram(
                channel.channel_id,
                now
            )
        )
    }
}
