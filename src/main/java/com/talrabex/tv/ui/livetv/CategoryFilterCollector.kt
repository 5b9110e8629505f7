/*
 * Forwards a (category id, exists) pair only when that category exists and isn't already the view
 * model's selected category.
 */
package com.talrabex.tv.ui.livetv

import kotlinx.coroutines.flow.FlowCollector

internal class CategoryFilterCollector(
    private val downstream: FlowCollector<Pair<Int, Boolean>>,
    private val viewModel: LiveTvViewModel
) : FlowCollector<Pair<Int, Boolean>> {
    override suspend fun emit(value: Pair<Int, Boolean>) {
        val (id, valid) = value
        // With 5 selected, (5, true) and (7, false) are dropped, while (7, true) passes.
        val isDifferent = valid && viewModel.selectedCategory.value.let { current -> current == null || current != id }
        if (isDifferent) downstream.emit(value)
    }
}
