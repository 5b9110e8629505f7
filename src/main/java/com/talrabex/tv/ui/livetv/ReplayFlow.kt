package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ProgramEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Flow that transforms an upstream flow of ProgramEntity lists into ReplayItem lists
// through ReplayCollector.
class ReplayFlow(
    private val upstream: Flow<List<ProgramEntity>>,
    private val viewModel: LiveTvViewModel
) : Flow<List<ReplayItem>> {
    /**
     * Each collect starts a fresh upstream collection, so nothing is shared between collectors.
     */
    override suspend fun collect(collector: FlowCollector<List<ReplayItem>>) {
        upstream.collect(ReplayCollector(collector, viewModel))
    }
}
