package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ProgramEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

// Transforms each collected upstream list of ProgramEntity into a list of ReplayItem.
// Loads the catch-up channel map on the IO dispatcher, drops programs without a channel
// or catch-up URL, and emits the result to the downstream collector.
class ReplayCollector<T>(
    private val downstream: FlowCollector<List<ReplayItem>>,
    private val viewModel: LiveTvViewModel
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast is unchecked, so a non-list upstream value fails at first use, not here.
        @Suppress("UNCHECKED_CAST")
        val programs = value as List<ProgramEntity>
        val ids = programs.map { it.channel_id }.distinct()
        // The whole channel map is reloaded for every upstream emission.
        val channelMap = withContext(Dispatchers.IO) {
            ChannelsMapLoader(viewModel).invoke()
        }
        // Programs whose channel has no catch-up entry or no built URL are dropped, so the emitted
        // list can be shorter or empty.
        val items = programs.mapNotNull { prog ->
            val ch = channelMap[prog.channel_id] ?: return@mapNotNull null
            val url = viewModel.repo.buildCatchUpUrl(ch, prog) ?: return@mapNotNull null
            ReplayItem(prog, ch, url)
        }
        downstream.emit(items)
    }
}
