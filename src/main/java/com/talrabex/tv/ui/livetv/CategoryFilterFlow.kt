/*
 * Wraps a source flow so that each collection runs its pairs through a new
 * CategoryFilterCollector, which checks them against the view model's selected category.
 */
package com.talrabex.tv.ui.livetv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CategoryFilterFlow(
    private val source: Flow<Pair<Int, Boolean>>,
    private val viewModel: LiveTvViewModel
) : Flow<Pair<Int, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, Boolean>>) {
        source.collect(CategoryFilterCollector(collector, viewModel))
    }
}
