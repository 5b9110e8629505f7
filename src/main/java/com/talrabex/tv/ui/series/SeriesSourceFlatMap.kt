package com.talrabex.tv.ui.series

import com.talrabex.data.model.SeriesEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

/**
 * Picks the series source for a selected category id and forwards it into the collector.
 */
private class SeriesSourceFlatMap(
    val model: SeriesViewModel,
) {
    suspend operator fun invoke(
        collector: FlowCollector<List<SeriesEntity>>,
        pair: Pair<Int?, String>,
    ) {
        val (integer, s) = pair
        val flow: Flow<List<SeriesEntity>> =
            when {
                integer == null -> {
                    flowOf(emptyList())
                }
                integer == FAVORITES_SERIES_CATEGORY_ID -> {
                    model.favoritesRepo.getFavoriteSeries()
                }
                integer == RECENTLY_VIEWED_SERIES_CATEGORY_ID -> {
                    // transformLatest drops an unfinished series lookup when newer recent keys
                    // arrive.
                    model.repo.getRecentlyViewedForProfile(s).transformLatest { recentKeys ->
                        emitAll(
                            kotlinx.coroutines.flow.flow {
                                emit(model.repo.getRecentlyViewedSeries(recentKeys))
                            },
                        )
                    }
                }
                else -> {
                    model.repo.seriesByCategory(integer)
                }
            }
        collector.emitAll(flow)
    }
}
