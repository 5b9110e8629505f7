/*
 * Keeps only the movies whose category id matches one of the allowed categories.
 */
package com.talrabex.tv.ui.movies

import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.MovieEntity

internal fun filterMoviesByAllowedCategories(
        allMovies: List<MovieEntity>,
        allowedCategories: List<CategoryEntity>
    ): List<MovieEntity> {
        // A set makes each membership check fast instead of rescanning the list for every movie.
        val allowedCategoryIds = allowedCategories.map { it.id }.toSet()
        return allMovies.filter { it.category_id in allowedCategoryIds }
    }
