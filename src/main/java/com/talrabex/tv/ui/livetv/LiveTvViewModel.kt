package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.CategoryEntity
import com.talrabex.tv.profile.ViewerProfile

/**
 * Virtual category ids are negative so they cannot collide with server category ids.
 */
const val ALL_CHANNELS_CATEGORY_ID = -1
private const val EPG_CACHE_TTL_SECONDS = 10800L
const val FAVORITES_CATEGORY_ID = -2
const val RECENTLY_VIEWED_CATEGORY_ID = -3
const val REPLAY_CATEGORY_ID = -4
private const val TAG_VM = "LiveTvVM"

/**
 * Profile-only category rules for the Live TV rail (no [LiveTvViewModel] instance).
 *
 * @param profile only [ViewerProfile.Kids] is filtered; other profiles keep all categories.
 * @param allowedServerIds when null, keeps server rail as-is;
 * when empty, hides all categories for Kids; otherwise keeps server
 * rows whose [CategoryEntity.category_id] is in the set.
 */
internal fun filterCategoriesForProfile(
    categories: List<CategoryEntity>,
    profile: ViewerProfile,
    allowedServerIds: Set<String>?
): List<CategoryEntity> {
    // Non-Kids profiles always see every category.
    if (profile != ViewerProfile.Kids) return categories
    // Null means no allow-list has been set, unlike an empty set, which hides everything for Kids.
    if (allowedServerIds == null) return categories
    val want = allowedServerIds
    if (want.isEmpty()) return emptyList()
    // For example, allowed {"3"} with categories "3" and "7" keeps only "3".
    return categories.filter { it.category_id in want }
}
