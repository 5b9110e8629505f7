package com.talrabex.tv.ui.livetv

import kotlinx.coroutines.flow.FlowCollector

internal class LiveTvWarmEpgFilterCollector(
    private val downstream: FlowCollector<LiveTvUiState>,
) : FlowCollector<LiveTvUiState> {
    /**
     * Drops states with no selected category or no channels, so EPG warm-up never runs on an empty
     * rail.
     */
    override suspend fun emit(value: LiveTvUiState) {
        // Only pass on states with a selected category and at least one channel.
        if (value.selectedCategoryId == null || value.channels.isEmpty()) return
        downstream.emit(value)
    }
}
