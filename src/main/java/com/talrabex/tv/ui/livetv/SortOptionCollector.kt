/*
 * Parses each non-null stored sort option name into the view model's channel sort option and
 * ignores nulls.
 */
package com.talrabex.tv.ui.livetv

import kotlinx.coroutines.flow.FlowCollector

internal class SortOptionCollector(private val viewModel: LiveTvViewModel) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        value?.let {
            try {
                viewModel._channelSortOption.value = ChannelSortOption.valueOf(it)
            } catch (_: IllegalArgumentException) {
                // A name that matches no ChannelSortOption constant makes valueOf throw, so the
                // option falls back to DEFAULT.
                viewModel._channelSortOption.value = ChannelSortOption.DEFAULT
            }
        }
    }
}
