/*
 * Keeps only those included ids of each type that appear among that type's stored server ids, then
 * feeds the result to CountsFlowCategoryTransform to get the summed item count. Each new emission
 * of the stored-id flows filters and counts again.
 */
package com.talrabex.tv.ui.home

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

/**
 * Matches the given server category ids against all known server ids of each
 * category type and emits the resulting item counts.
 */
@OptIn(ExperimentalCoroutinesApi::class)
public class CountsFlowServerIdsTransform(
  private val model: HomeDashboardViewModel,
) : suspend (FlowCollector<Int>, Triple<Set<String>, Set<String>, Set<String>>) -> Unit {
  public override suspend fun invoke(
    collector: FlowCollector<Int>,
    triple: Triple<Set<String>, Set<String>, Set<String>>,
  ) {
    val (includeLive, includeVod, includeSeries) = triple
    // Category types: 1 = live, 2 = movies, 3 = series
    val combined = combine(
        model.categoryDao.observeAllServerIds(1),
        model.categoryDao.observeAllServerIds(2),
        model.categoryDao.observeAllServerIds(3),
    ) { liveServerIds, vodServerIds, seriesServerIds ->
      Triple(
          includeLive.filter { liveServerIds.contains(it) }.toSet(),
          includeVod.filter { vodServerIds.contains(it) }.toSet(),
          includeSeries.filter { seriesServerIds.contains(it) }.toSet(),
      )
    }
    // Whenever the filtered triple changes, transformLatest drops the previous count pipeline.
    // Example: includeLive {a,x} with stored live ids {a,b} keeps {a}.
    val totals = combined.transformLatest(CountsFlowCategoryTransform(model))
    collector.emitAll(totals)
  }
}
