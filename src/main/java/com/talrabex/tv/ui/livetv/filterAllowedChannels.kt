package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.ChannelEntity

/**
 * Filter channels to only include those in allowed categories.
 */
internal fun filterAllowedChannels(
    allChannels: List<ChannelEntity>,
    allowedCategories: List<CategoryEntity>
): List<ChannelEntity> {
    // Set lookup keeps the filter linear; an empty category list yields an empty result, and
    // duplicate category ids are harmless.
    val allowedCategoryIds = allowedCategories.map { it.id }.toSet()
    return allChannels.filter { it.category_id in allowedCategoryIds }
}
