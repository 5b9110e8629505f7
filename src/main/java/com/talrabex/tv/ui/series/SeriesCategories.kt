/*
 * Defines negative ids for the favorites and recently viewed series categories, and narrows the
 * category list only for the Kids profile.
 */
package com.talrabex.tv.ui.series

import com.talrabex.data.model.CategoryEntity
import com.talrabex.tv.profile.ViewerProfile

const val FAVORITES_SERIES_CATEGORY_ID: Int = -1

const val RECENTLY_VIEWED_SERIES_CATEGORY_ID: Int = -2

internal fun filterSeriesCategories(
    categories: List<CategoryEntity>,
    profile: ViewerProfile,
    allowed: Set<String>?,
): List<CategoryEntity> {
    if (profile != ViewerProfile.Kids) return categories
    if (allowed == null) return categories
    // Null means there is no restriction, but an empty set hides every category.
    if (allowed.isEmpty()) return emptyList()
    return categories.filter { it.category_id in allowed }
}
