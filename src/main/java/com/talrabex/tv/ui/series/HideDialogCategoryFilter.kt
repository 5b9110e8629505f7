/*
 * Runs filterSeriesCategories over the categories shown in the hide dialog, passing the profile
 * and the allowed set through unchanged.
 */
package com.talrabex.tv.ui.series

import com.talrabex.data.model.CategoryEntity
import com.talrabex.tv.profile.ViewerProfile

class HideDialogCategoryFilter {
    operator fun invoke(cats: List<CategoryEntity>, profile: ViewerProfile, allowed: Set<String>): List<CategoryEntity> =
        filterSeriesCategories(cats, profile, allowed)
}
