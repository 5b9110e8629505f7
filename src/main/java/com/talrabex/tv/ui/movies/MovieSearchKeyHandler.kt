/*
 * Treats an Enter or D-pad center key-down as a search submit, and consumes it even when the query
 * is blank.
 */
package com.talrabex.tv.ui.movies

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Handle Enter key press for search input
 */
internal fun handleEnterKey(
    keyEvent: KeyEvent,
    vm: MoviesViewModel,
    searchQuery: String
): Boolean {
    if ((keyEvent.key == Key.Enter || keyEvent.key == Key.DirectionCenter) && 
        keyEvent.type == KeyEventType.KeyDown
    ) {
        if (searchQuery.isNotBlank()) {
            vm.searchMovies(searchQuery)
        }
        return true
    }
    // Other keys, and key-up events, are left unconsumed for other handlers.
    return false
}
