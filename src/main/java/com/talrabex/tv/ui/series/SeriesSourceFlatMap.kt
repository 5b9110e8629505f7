/*
 * Picks the series flow to follow for a category id and profile name pair, and relays its lists to
 * the collector. A null id yields a single empty list. The favorites and recently viewed ids map
 * to their own sources, and any other id reads that category.
 */
package com.talrabex.tv.ui.series

import com.talrabex.data.model.SeriesEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

private class SeriesSourceFlatMap(
    val model: SeriesViewModel,
) {
    suspend operator fun invoke(
        collector: FlowCollector<List<SeriesEntity>>,
        pair: Pair<Int?, String>,
    ) {
        val (categoryId, profileName) = pair
        val flow: Flow<List<SeriesEntity>> =
            when {
                categoryId == null -> {
                    flowOf(emptyList())
                }
                categoryId == FAVORITES_SERIES_CATEGORY_ID -> {
                    model.favoritesRepo.getFavoriteSeries()
                }
                categoryId == RECENTLY_VIEWED_SERIES_CATEGORY_ID -> {
                    // transformLatest cancels a pending lookup when newer recent keys arrive, so
                    // only series for the latest keys are emitted.
                    model.repo.getRecentlyViewedForProfile(profileName).transformLatest { recentKeys ->
                        emitAll(
                            flow {
                                emit(model.repo.getRecentlyViewedSeries(recentKeys))
                            },
                        )
                    }
                }
                else -> {
                    model.repo.seriesByCategory(categoryId)
                }
            }
        collector.emitAll(flow)
    }
}
