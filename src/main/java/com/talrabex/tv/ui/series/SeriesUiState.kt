/*
 * Holds an immutable snapshot of a series screen: categories, the chosen category id, series and a
 * loading flag.
 */
package com.talrabex.tv.ui.series

import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.SeriesEntity

/**
 * A default instance has empty lists, no selected category and loading set to true.
 */
data class SeriesUiState(
    val categories: List<CategoryEntity> = emptyList(),
    val selectedCategoryId: Int? = null,
    val series: List<SeriesEntity> = emptyList(),
    val loading: Boolean = true
)
