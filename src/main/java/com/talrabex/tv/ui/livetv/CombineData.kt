package com.talrabex.tv.ui.livetv

import com.talrabex.tv.profile.ViewerProfile

/**
 * Snapshot of the inputs that decide which channels to load; a null category or profile passes
 * through unchanged.
 */
data class CombineData(
    val category: Int?,
    val sortOption: ChannelSortOption,
    val page: Int,
    val pageSize: Int,
    val profile: ViewerProfile?,
    // Server ids of the categories the profile has hidden.
    val hidden: Set<String> = emptySet()
)
