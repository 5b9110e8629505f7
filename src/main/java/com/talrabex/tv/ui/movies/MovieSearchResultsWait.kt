package com.talrabex.tv.ui.movies

import androidx.compose.runtime.State
import com.talrabex.data.model.MovieEntity

/**
 * Extension to pause briefly once search results are loaded
 */
private suspend fun State<List<MovieEntity>>.waitForSearchResults(
    searchLoading: State<Boolean>
) {
    // Pauses 100 ms only when results exist and loading has finished; otherwise returns at once.
    if (value.isNotEmpty() && !searchLoading.value) {
        kotlinx.coroutines.delay(100)
    }
}
