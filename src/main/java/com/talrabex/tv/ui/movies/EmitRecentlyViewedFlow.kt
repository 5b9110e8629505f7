/*
 * Builds a cold flow that looks up movie entries for the given recently viewed records once, then
 * relays that single list into the calling collector.
 */
package com.talrabex.tv.ui.movies

import com.talrabex.data.model.MovieEntity
import com.talrabex.data.model.RecentlyViewedMovieEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

private suspend fun FlowCollector<List<MovieEntity>>.emitRecentlyViewedFlow(viewModel: MoviesViewModel, recentlyViewed: List<RecentlyViewedMovieEntity>) {
                emitAll(flow {
                    emit(viewModel.repo.getRecentlyViewedMovies(recentlyViewed))
                })
            }
