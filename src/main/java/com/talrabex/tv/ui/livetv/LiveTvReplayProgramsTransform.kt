/*
 * Feeds the collector catch-up programmes only while the replay category is selected, and an empty
 * list for any other or null id.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ProgramEntity

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal class LiveTvReplayProgramsTransform(
    private val viewModel: LiveTvViewModel,
) {
    suspend operator fun invoke(collector: FlowCollector<List<ProgramEntity>>, id: Int?) {
        collector.emitAll(
            if (id == REPLAY_CATEGORY_ID) {
                viewModel.repo.observeAllCatchUpPrograms(100)
            } else {
                // Emits one empty list and completes.
                flowOf(emptyList())
            }
        )
    }
}
