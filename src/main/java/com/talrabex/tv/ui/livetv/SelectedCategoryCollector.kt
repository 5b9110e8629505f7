/*
 * Pushes each category id it receives into the view model's selected category.
 */
package com.talrabex.tv.ui.livetv

import kotlinx.coroutines.flow.FlowCollector

internal class SelectedCategoryCollector(private val viewModel: LiveTvViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.selectedCategory.emit(value)
    }
}
