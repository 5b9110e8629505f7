package com.talrabex.tv.ui.home

import com.talrabex.data.db.CategoryDao
import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.ContentType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The categories of one content type that are allowed and not hidden.
 */
internal class VisibleCategoryRepo(private val categoryDao: CategoryDao) {
    /**
     * Filters again on every DAO emission. A category must be allowed and absent from hidden:
     * Only({a, b}) with hidden {b} keeps a.
     */
    fun observeVisibleCategories(
        type: ContentType,
        allowed: AllowedCategoryIds,
        hidden: Set<String>,
    ): Flow<List<CategoryEntity>> =
        // Category types: 1 = live, 2 = movies, 3 = series, in ContentType's order.
        categoryDao.observeByType(type.ordinal + 1).map { categories ->
            categories.filter { allowed.allows(it.category_id) && it.category_id !in hidden }
        }
}
