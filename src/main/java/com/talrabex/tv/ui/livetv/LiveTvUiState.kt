/*
 * Immutable snapshot of the live TV screen: categories, channels, the selections, the focused
 * channel's current program, and separate loading flags for the main content and the EPG grid.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.ProgramEntity

/**
 * The default instance is still loading, has nothing selected, and shows the EPG grid as not
 * loading.
 */
data class LiveTvUiState(
    val categories: List<CategoryEntity> = emptyList(),
    val selectedCategoryId: Int? = null,
    val channels: List<ChannelEntity> = emptyList(),
    val selectedChannelId: Int? = null,
    val focusedChannel: ChannelEntity? = null,
    val currentProgram: ProgramEntity? = null,
    val loading: Boolean = true,
    val epgGridData: List<ChannelEpgData> = emptyList(),
    val epgGridLoading: Boolean = false,
)
