/*
 * Loads one series's seasons by collecting the repository flow into a SeasonsCacheUpdater, and
 * suspends while that flow emits.
 */
package com.talrabex.tv.ui.series

import com.talrabex.data.model.SeriesEntity

class SeasonsLoader(
    private val viewModel: SeriesViewModel,
    private val series: SeriesEntity
) {
    suspend fun load() {
        viewModel.repo.seasonsForSeries(series.id).collect(SeasonsCacheUpdater(viewModel, series))
    }
}
