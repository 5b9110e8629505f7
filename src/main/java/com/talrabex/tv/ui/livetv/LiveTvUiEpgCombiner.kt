/*
 * Copies a UI state with the current programme and EPG grid fields replaced, leaving categories,
 * channels and selections as they were.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.ProgramEntity

internal class LiveTvUiEpgCombiner {
    suspend operator fun invoke(
        state: LiveTvUiState,
        prog: ProgramEntity?,
        epgData: List<ChannelEpgData>,
        epgLoading: Boolean,
    ): LiveTvUiState = state.copy(
        currentProgram = prog,
        epgGridData = epgData,
        epgGridLoading = epgLoading,
    )
}
