package com.talrabex.tv.ui.movies

import androidx.compose.ui.focus.FocusRequester
import com.talrabex.tv.ui.FocusDelays

/**
 * Extension to focus search field after delay
 */
private suspend fun FocusRequester.retryFocusSearchFieldAfterDelay() {
    // Makes the same 100 ms request again, as a second try at focusing the field.
    kotlinx.coroutines.delay(FocusDelays.DIALOG_OPEN)
    requestFocus()
}
