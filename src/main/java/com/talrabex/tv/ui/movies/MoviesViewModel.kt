package com.talrabex.tv.ui.movies

import com.talrabex.data.model.CategoryEntity
import com.talrabex.tv.profile.ViewerProfile

/**
 * Negative ids mark virtual categories, distinct from each other.
 */
const val FAVORITES_MOVIE_CATEGORY_ID = -1
const val RECENTLY_VIEWED_MOVIE_CATEGORY_ID = -2

/**
 * Only the Kids profile is filtered. A null allow-list keeps all categories, and an empty one
 * keeps none.
 */
internal fun filterCategories(
    categories: List<CategoryEntity>,
    profile: ViewerProfile,
    allowedCategoryIds: Set<String>?,
): List<CategoryEntity> {
    if (profile != ViewerProfile.Kids) {
        return categories
    }
    val allowed = allowedCategoryIds ?: return categories
    if (allowed.isEmpty()) {
        return emptyList()
    }
    return categories.filter { it.category_id in allowed }
}
