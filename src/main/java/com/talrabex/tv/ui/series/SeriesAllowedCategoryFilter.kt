/*
 * Keeps only the series whose category_id equals the id of one of the allowed categories.
 */
package com.talrabex.tv.ui.series

import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.SeriesEntity

/* ─── Allowed-category filter ─── */
class SeriesAllowedCategoryFilter {
    operator fun invoke(allSeries: List<SeriesEntity>, allowedCategories: List<CategoryEntity>): List<SeriesEntity> {
        // Building a set once avoids scanning the category list for every series. A series with no
        // matching id is dropped.
        val allowedCategoryIds = allowedCategories.map { it.id }.toSet()
        return allSeries.filter { it.category_id in allowedCategoryIds }
    }
}
