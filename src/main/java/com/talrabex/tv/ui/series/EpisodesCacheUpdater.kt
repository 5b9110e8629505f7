/*
 * Stores each emitted episode list for one series in the view model's episode cache under its id.
 * A later emission replaces that id's earlier list and leaves the other entries in place.
 */
package com.talrabex.tv.ui.series

import com.talrabex.data.model.EpisodeEntity
import com.talrabex.data.model.SeriesEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class EpisodesCacheUpdater(
    private val viewModel: SeriesViewModel,
    private val series: SeriesEntity
) : FlowCollector<List<EpisodeEntity>> {
    override suspend fun emit(eps: List<EpisodeEntity>) {
        viewModel._episodesCache.update { it + (series.id to eps) }
    }
}
