package com.talrabex.tv.ui.movies

import androidx.compose.ui.focus.FocusRequester
import com.talrabex.tv.ui.FocusDelays

/**
 * Extension to focus search field after delay
 */
internal suspend fun FocusRequester.focusSearchFieldAfterDelay() {
    // Waits 100 ms before asking for focus on the search field.
    kotlinx.coroutines.delay(FocusDelays.DIALOG_OPEN)
    requestFocus()
}
