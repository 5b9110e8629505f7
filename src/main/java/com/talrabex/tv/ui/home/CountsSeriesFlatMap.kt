/*
 * Replaces each list of local category ids with a live DAO count of series in those categories,
 * used as a transformLatest transform.
 */
package com.talrabex.tv.ui.home

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal class CountsSeriesFlatMap(private val viewModel: HomeDashboardViewModel) : suspend (
    FlowCollector<Int>,
    List<Int>,
) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Int>, localIds: List<Int>) {
        // For an empty list a single 0 is emitted without touching the series DAO.
        collector.emitAll(
            if (localIds.isEmpty()) flowOf(0)
            else viewModel.seriesDao.observeCountByCategories(localIds)
        )
    }
}
