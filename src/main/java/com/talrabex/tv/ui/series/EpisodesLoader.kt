/*
 * Loads one series's episodes by collecting the repository flow into an EpisodesCacheUpdater. load
 * suspends for as long as that flow keeps emitting.
 */
package com.talrabex.tv.ui.series

import com.talrabex.data.model.SeriesEntity

class EpisodesLoader(
    private val viewModel: SeriesViewModel,
    private val series: SeriesEntity
) {
    suspend fun load() {
        viewModel.repo.episodesBySeries(series.id).collect(EpisodesCacheUpdater(viewModel, series))
    }
}
