/*
 * Pages a lazy list ten items past its first visible item and focuses the item at the new
 * position.
 */
package com.talrabex.tv.ui.movies

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import com.talrabex.data.model.CategoryEntity

/**
 * Extension to scroll down and focus
 */
private suspend fun LazyListState.scrollDownAndFocus(
    categories: List<CategoryEntity>,
    focusRequesters: List<FocusRequester>
) {
    val currentIndex = firstVisibleItemIndex
    // Clamped to the last index: with 100 categories and item 95 first visible, it lands on 99.
    val newIndex = (currentIndex + 10).coerceAtMost(categories.size - 1)
    animateScrollToItem(newIndex)
    kotlinx.coroutines.delay(50)
    focusRequesters.getOrNull(newIndex)?.requestFocus()
}
