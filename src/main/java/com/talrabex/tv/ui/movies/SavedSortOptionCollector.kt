/*
 * Applies a saved sort-option name, as it arrives, to the view model's movies sort state.
 */
package com.talrabex.tv.ui.movies

import kotlinx.coroutines.flow.FlowCollector

private class SavedSortOptionCollector(
        private val viewModel: MoviesViewModel
    ) : FlowCollector<String?> {
        override suspend fun emit(value: String?) {
            // A null value leaves the current option unchanged.
            if (value != null) {
                try {
                    val option = MoviesSortOption.valueOf(value)
                    viewModel._moviesSortOption.value = option
                } catch (e: IllegalArgumentException) {
                    // valueOf is case-sensitive and throws for any name with no matching constant,
                    // so BY_ORDER is used instead.
                    viewModel._moviesSortOption.value = MoviesSortOption.BY_ORDER
                }
            }
        }
    }
