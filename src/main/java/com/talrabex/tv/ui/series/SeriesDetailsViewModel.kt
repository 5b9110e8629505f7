/*
 * Exposes a series' episodes to the UI as a Flow, taken straight from SeriesRepository by the
 * series' local id.
 */
package com.talrabex.tv.ui.series

import androidx.lifecycle.ViewModel
import com.talrabex.data.model.EpisodeEntity
import com.talrabex.data.repo.SeriesRepository
import kotlinx.coroutines.flow.Flow

class SeriesDetailsViewModel(
    private val repo: SeriesRepository
) : ViewModel() {
    fun episodesFlow(localSeriesId: Int): Flow<List<EpisodeEntity>> =
        repo.episodesBySeries(localSeriesId)
}
