/*
 * Passes the chosen movie unchanged to the caller's selection callback.
 */
package com.talrabex.tv.ui.movies

import com.talrabex.data.model.MovieEntity

/**
 * Handle movie selection
 */
internal fun selectMovie(movie: MovieEntity, onMovieSelected: (MovieEntity) -> Unit) {
    onMovieSelected(movie)
}
