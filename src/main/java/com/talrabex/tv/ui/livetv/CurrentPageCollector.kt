/*
 * Copies each non-null page number into the view model's current page, skipping nulls and values
 * equal to the current page.
 */
package com.talrabex.tv.ui.livetv

import kotlinx.coroutines.flow.FlowCollector

internal class CurrentPageCollector(private val viewModel: LiveTvViewModel) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        value?.let { if (it != viewModel._currentPage.value) viewModel._currentPage.value = it }
    }
}
