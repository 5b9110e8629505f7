/*
 * Applies a saved sort-option name to the view model's series sort state.
 */
package com.talrabex.tv.ui.series

import kotlinx.coroutines.flow.FlowCollector

class SavedSortOptionCollector(private val viewModel: SeriesViewModel) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // A null value keeps the current option. A name that matches no constant makes valueOf
        // throw, and the option falls back to BY_ORDER.
        value?.let {
            try {
                viewModel._seriesSortOption.value = SeriesSortOption.valueOf(it)
            } catch (e: IllegalArgumentException) {
                viewModel._seriesSortOption.value = SeriesSortOption.BY_ORDER
            }
        }
    }
}
