package com.talrabex.tv.ui.movies

import androidx.compose.ui.focus.FocusRequester
import com.talrabex.tv.ui.FocusDelays

/**
 * Extension to focus first item if it's at index 0
 */
private suspend fun List<FocusRequester>.focusFirstIfIndexZero(index: Int) {
    if (index == 0) {
        // Waits 100 ms before focusing the first row; any other index is left unfocused.
        kotlinx.coroutines.delay(FocusDelays.DIALOG_OPEN)
        getOrNull(0)?.requestFocus()
    }
}
