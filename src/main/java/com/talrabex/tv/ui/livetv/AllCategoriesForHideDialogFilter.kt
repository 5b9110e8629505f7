/*
 * Wraps filterCategoriesForProfile as a suspend function object that takes categories, an optional
 * viewer profile and an optional allowed-id set, and returns the filtered list.
 */
package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.CategoryEntity
import com.talrabex.tv.profile.ViewerProfile

internal class AllCategoriesForHideDialogFilter : suspend (List<CategoryEntity>, ViewerProfile?, Set<String>?) -> List<CategoryEntity> {
    override suspend fun invoke(cats: List<CategoryEntity>, profile: ViewerProfile?, allowed: Set<String>?): List<CategoryEntity> {
        return filterCategoriesForProfile(cats, profile, allowed)
    }
}
