/*
 * Wraps a UI-state flow so its collectors receive only states with a selected category and at
 * least one channel.
 */
package com.talrabex.tv.ui.livetv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LiveTvWarmEpgFilteredFlow(
    private val source: Flow<LiveTvUiState>,
) : Flow<LiveTvUiState> {
    override suspend fun collect(collector: FlowCollector<LiveTvUiState>) {
        source.collect(LiveTvWarmEpgFilterCollector(collector))
    }
}
