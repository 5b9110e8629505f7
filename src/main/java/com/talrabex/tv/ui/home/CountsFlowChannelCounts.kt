package com.talrabex.tv.ui.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Emits the number of channels in the given local categories, or 0 when there are none.
 */
public class CountsFlowChannelCounts(
  private val model: HomeDashboardViewModel,
) : suspend (FlowCollector<Int>, List<Int>) -> Unit {
  public override suspend fun invoke(
    collector: FlowCollector<Int>,
    localIds: List<Int>,
  ) {
    // An empty id list gives 0 without running a query over an empty category list.
    val counts: Flow<Int> = if (localIds.isEmpty()) {
        flowOf(0)
    } else {
        model.channelDao.observeCountByCategories(localIds)
    }
    collector.emitAll(counts)
  }
}
