package com.talrabex.tv.ui.home

import kotlinx.coroutines.flow.FlowCollector

/**
 * Takes the six combined id sets and drops from each of the first three sets
 * the ids found in its matching set among the last three.
 */
public class CountsFlowCombineTransform :
  suspend (FlowCollector<Triple<Set<String>, Set<String>, Set<String>>>, Array<Any?>) -> Unit {
  @Suppress("UNCHECKED_CAST")
  public override suspend fun invoke(
    collector: FlowCollector<Triple<Set<String>, Set<String>, Set<String>>>,
    values: Array<Any?>,
  ) {
    // The order of values is fixed: three candidate sets, then the three sets to exclude, each
    // pair at index i and i+3. A shorter array throws here.
    val live = values[0] as Set<String>
    val vod = values[1] as Set<String>
    val series = values[2] as Set<String>
    val hiddenLive = values[3] as Set<String>
    val hiddenVod = values[4] as Set<String>
    val hiddenSeries = values[5] as Set<String>

    // Example: live {a,b,c} with hiddenLive {b} gives {a,c}. An empty exclusion set keeps every
    // id.
    val results = Triple(
        live.filter { !hiddenLive.contains(it) }.toSet(),
        vod.filter { !hiddenVod.contains(it) }.toSet(),
        series.filter { !hiddenSeries.contains(it) }.toSet(),
    )
    collector.emit(results)
  }
}
