package com.talrabex.tv.ui.movies

import com.talrabex.data.model.CategoryEntity
import com.talrabex.tv.profile.ViewerProfile

/** Categories offered in the hide-category dialog. */
private fun getAllCategoriesForHideDialog(
        cats: List<CategoryEntity>,
        profile: ViewerProfile,
        allowed: Set<String>
    ) = filterCategories(cats, profile, allowed)
