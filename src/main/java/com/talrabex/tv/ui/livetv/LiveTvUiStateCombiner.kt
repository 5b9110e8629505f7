/*
 * Builds a new UI state from the category and channel selections, passing null and false for its
 * two remaining positional arguments.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.ChannelEntity

internal class LiveTvUiStateCombiner {
    suspend operator fun invoke(
        cats: List<CategoryEntity>,
        selectedCategoryId: Int?,
        channels: List<ChannelEntity>,
        selectedChannelId: Int?,
        focusedChannel: ChannelEntity?,
    ): LiveTvUiState = LiveTvUiState(cats, selectedCategoryId, channels, selectedChannelId, focusedChannel, null, false)
}
