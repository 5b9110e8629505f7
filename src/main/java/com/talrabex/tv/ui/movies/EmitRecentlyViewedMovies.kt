/*
 * Looks up movie entries for the given recently viewed records and emits that list once, straight
 * into the calling collector.
 */
package com.talrabex.tv.ui.movies

import com.talrabex.data.model.MovieEntity
import com.talrabex.data.model.RecentlyViewedMovieEntity
import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<List<MovieEntity>>.emitRecentlyViewedMovies(viewModel: MoviesViewModel, recentlyViewed: List<RecentlyViewedMovieEntity>) {
                    emit(viewModel.repo.getRecentlyViewedMovies(recentlyViewed))
                }
