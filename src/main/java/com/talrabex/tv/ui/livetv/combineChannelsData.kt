/*
 * Bundles the five inputs into a CombineData, leaving the hidden category set at its empty
 * default.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.tv.profile.ViewerProfile

internal fun combineChannelsData(
    category: Int?,
    sortOption: ChannelSortOption,
    page: Int,
    pageSize: Int,
    profile: ViewerProfile?
): CombineData {
    return CombineData(category, sortOption, page, pageSize, profile)
}
