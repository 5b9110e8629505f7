/*
 * Turns a triple of category server id lists into one live stream of tile counts. Each non-empty
 * list is resolved to local category ids through the category DAO, and transformLatest passes each
 * fresh id list to the matching per-kind count transform, cancelling the previous count query. The
 * three count flows are then merged into HomeTileCounts.
 */
package com.talrabex.tv.ui.home

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

// Maps the live, movie and series category server ids to item counts; an empty id list counts as 0.
@OptIn(ExperimentalCoroutinesApi::class)
internal class CountsTripleFlatMap(private val viewModel: HomeDashboardViewModel) : suspend (
    FlowCollector<HomeTileCounts>,
    Triple<List<String>, List<String>, List<String>>,
) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<HomeTileCounts>,
        serverIds: Triple<List<String>, List<String>, List<String>>,
    ) {
        val (liveCatIds, vodCatIds, seriesCatIds) = serverIds
        val channelCountFlow =
            if (liveCatIds.isEmpty()) {
                flowOf(0)
            } else {
                // Each lookup passes its own numeric argument (1, 2 or 3); keep it paired with the
                // count transform that follows it.
                viewModel.categoryDao
                    .observeLocalIdsByServerIds(liveCatIds, 1)
                    .transformLatest(CountsChannelFlatMap(viewModel))
            }
        val movieCountFlow =
            if (vodCatIds.isEmpty()) {
                flowOf(0)
            } else {
                viewModel.categoryDao
                    .observeLocalIdsByServerIds(vodCatIds, 2)
                    .transformLatest(CountsMovieFlatMap(viewModel))
            }
        val seriesCountFlow =
            if (seriesCatIds.isEmpty()) {
                flowOf(0)
            } else {
                viewModel.categoryDao
                    .observeLocalIdsByServerIds(seriesCatIds, 3)
                    .transformLatest(CountsSeriesFlatMap(viewModel))
            }
        // combine emits only once all three flows have a value; a flowOf(0) branch emits once, and
        // that 0 is reused whenever the other two change.
        collector.emitAll(
            combine(channelCountFlow, movieCountFlow, seriesCountFlow, ::HomeTileCounts)
        )
    }
}
