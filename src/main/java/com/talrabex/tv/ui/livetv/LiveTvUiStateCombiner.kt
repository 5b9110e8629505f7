package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.ChannelEntity

internal class LiveTvUiStateCombiner {
    /**
     * Program and EPG fields start empty and not loading; the EPG combiner fills them afterwards.
     */
    suspend operator fun invoke(
        cats: List<CategoryEntity>,
        selCat: Int?,
        chans: List<ChannelEntity>,
        selChId: Int?,
        foc: ChannelEntity?,
    ): LiveTvUiState = LiveTvUiState(cats, selCat, chans, selChId, foc, null, false)
}
