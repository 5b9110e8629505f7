package com.talrabex.tv.ui.home

import com.talrabex.data.model.ChannelEntity
import com.talrabex.data.model.ProgramEntity

/**
 * Defaults describe an empty dashboard: zero counts, no latest items, "Never updated" label, blank
 * greeting.
 */
data class HomeDashboardState(
    val channelCount: Int = 0,
    val movieCount: Int = 0,
    val seriesCount: Int = 0,
    val latestChannel: ChannelEntity? = null,
    val latestProgram: ProgramEntity? = null,
    val lastUpdatedLabel: String = "Never updated",
    val greeting: String = ""
)
