package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ChannelEntity
import kotlin.Pair
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts only when the channel id differs from the last one handled, so repeated emissions of the
 * same channel trigger no new autoplay.
 */
internal class AutoplayCollector(
    private val emittedForId: Ref.ObjectRef<Int>,
    private val viewModel: LiveTvViewModel
) : FlowCollector<Pair<String, ChannelEntity?>> {
    override suspend fun emit(value: Pair<String, ChannelEntity?>) {
        // Throws if the channel is null; this collector relies on ChannelFilterCollector dropping
        // null channels upstream.
        val channel = value.second!!
        val last = emittedForId.element
        if (last == null || last != channel.id) {
            emittedForId.element = channel.id
            viewModel.selectedChannel.emit(channel.id)
            viewModel._autoplayChannel.value = channel
        }
    }
}
