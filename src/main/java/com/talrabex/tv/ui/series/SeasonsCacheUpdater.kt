/*
 * Stores each emitted season list for one series in the view model's seasons cache under its id. A
 * new emission replaces that id's earlier list and keeps the other entries.
 */
package com.talrabex.tv.ui.series

import com.talrabex.data.model.SeriesEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class SeasonsCacheUpdater(
    private val viewModel: SeriesViewModel,
    private val series: SeriesEntity
) : FlowCollector<List<String>> {
    override suspend fun emit(seasons: List<String>) {
        viewModel._seasonsCache.update { it + (series.id to seasons) }
    }
}
