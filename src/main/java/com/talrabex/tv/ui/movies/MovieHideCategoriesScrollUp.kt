/*
 * Pages a lazy list back ten items and focuses the item at the new position.
 */
package com.talrabex.tv.ui.movies

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

/**
 * Extension to scroll up and focus
 */
private suspend fun LazyListState.scrollUpAndFocus(
    focusRequesters: List<FocusRequester>
) {
    val currentIndex = firstVisibleItemIndex
    // Clamped at zero: with item 4 first visible, it lands on 0.
    val newIndex = (currentIndex - 10).coerceAtLeast(0)
    animateScrollToItem(newIndex)
    kotlinx.coroutines.delay(50)
    focusRequesters.getOrNull(newIndex)?.requestFocus()
}
