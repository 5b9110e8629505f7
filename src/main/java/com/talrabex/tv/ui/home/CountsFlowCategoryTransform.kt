/*
 * Turns a triple of live, movie and series server category id sets into one running item total.
 * For each non-empty set it observes the matching local category ids and, via transformLatest,
 * switches to the item count for those ids. An empty set contributes a constant 0 instead. The
 * three counts are combined and summed, so the total updates whenever any one of them changes.
 */
package com.talrabex.tv.ui.home

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

/**
 * Maps the live, movie and series server category ids to local ids and
 * emits the item counts of those categories.
 */
@OptIn(ExperimentalCoroutinesApi::class)
public class CountsFlowCategoryTransform(
  private val model: HomeDashboardViewModel,
) : suspend (FlowCollector<Int>, Triple<Set<String>, Set<String>, Set<String>>) -> Unit {
  public override suspend fun invoke(
    collector: FlowCollector<Int>,
    triple: Triple<Set<String>, Set<String>, Set<String>>,
  ) {
    val (liveSet, vodSet, seriesSet) = triple
    // Category types: 1 = live, 2 = movies, 3 = series
    val live: Flow<Int> = if (liveSet.isEmpty()) {
            // An empty set skips the query. flowOf(0) still emits once, which combine needs before
            // it can produce any sum.
            flowOf(0)
        } else {
            val localIds = model.categoryDao.observeLocalIdsByServerIds(
                liveSet.toList(),
                1,
            )
            // When the local id list changes, transformLatest cancels the count query for the
            // previous list.
            localIds.transformLatest(CountsFlowChannelCounts(model))
        }
    val movies: Flow<Int> = if (vodSet.isEmpty()) {
            flowOf(0)
        } else {
            val localIds = model.categoryDao.observeLocalIdsByServerIds(
                vodSet.toList(),
                2,
            )
            localIds.transformLatest(CountsFlowMovieCounts(model))
        }
    val series: Flow<Int> = if (seriesSet.isEmpty()) {
            flowOf(0)
        } else {
            val localIds = model.categoryDao.observeLocalIdsByServerIds(
                seriesSet.toList(),
                3,
            )
            localIds.transformLatest(CountsFlowSeriesCounts(model))
        }
    // Example: 4 channels, 10 movies and 0 series give 14.
    val combined = combine(
        live,
        movies,
        series,
    ) { liveCount, movieCount, seriesCount -> liveCount + movieCount + seriesCount }
    collector.emitAll(combined)
  }
}
