package com.talrabex.tv.ui.livetv

import com.talrabex.data.model.CategoryEntity

// Pairs the stored category id with whether that category still exists.
internal class CategoryCheck {
    suspend operator fun invoke(storedId: Int, cats: List<CategoryEntity>): Pair<Int, Boolean> {
        // The id is returned even when missing, so callers can tell which id failed.
        return storedId to cats.any { it.id == storedId }
    }
}
