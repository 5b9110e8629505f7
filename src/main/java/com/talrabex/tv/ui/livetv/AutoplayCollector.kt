/*
 * Turns (string, channel) pairs into autoplay requests. A channel is selected and autoplayed only
 * when its id differs from the last one handled.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity
import kotlinx.coroutines.flow.FlowCollector

internal class AutoplayCollector(
    private val viewModel: LiveTvViewModel
) : FlowCollector<Pair<String, ChannelEntity?>> {
    // Kept for the whole collection, across emissions.
    private var emittedForId: Int? = null

    override suspend fun emit(value: Pair<String, ChannelEntity?>) {
        // A null channel throws NullPointerException here.
        val channel = value.second!!
        val last = emittedForId
        // Repeated emissions of the same id are skipped, so ids 3, 3, 5 trigger two autoplays.
        if (last == null || last != channel.id) {
            emittedForId = channel.id
            viewModel.selectedChannel.emit(channel.id)
            viewModel.requestAutoplay(channel)
        }
    }
}
