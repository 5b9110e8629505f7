/*
 * One snapshot of the Movies screen: visible categories, the selected id and that category's
 * movies.
 */
package com.talrabex.tv.ui.movies

import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.MovieEntity

data class MoviesUiState(
    val categories: List<CategoryEntity> = emptyList(),
    val selectedCategoryId: Int? = null,
    val movies: List<MovieEntity> = emptyList(),
    val loading: Boolean = true,
)
