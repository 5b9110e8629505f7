/*
 * Handles Enter or D-pad center key-down in the search dialog by running a channel search with the
 * current query text.
 */
package com.talrabex.tv.ui.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class SearchDialogKeyHandler(
    private val viewModel: LiveTvViewModel,
    private val searchQuery: MutableState<String>,
) : (KeyEvent) -> Boolean {
    override fun invoke(
        event: KeyEvent,
    ): Boolean =
        if ((event.key == Key.Enter || event.key == Key.DirectionCenter)
            && event.type == KeyEventType.KeyDown
        ) {
            // A blank query runs no search, but the key is still consumed so it does nothing else.
            if (!searchQuery.value.isBlank()) {
                viewModel.searchChannels(searchQuery.value)
            }
            true
        } else {
            false
        }
}
