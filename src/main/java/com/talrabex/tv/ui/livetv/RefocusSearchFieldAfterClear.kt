/*
 * Suspends for FocusDelays.FOCUS_RESTORATION, then requests focus on the search field again after
 * it is cleared.
 */
package com.talrabex.tv.ui.livetv

import androidx.compose.ui.focus.FocusRequester
import com.talrabex.tv.ui.FocusDelays

import kotlinx.coroutines.delay

internal suspend fun refocusSearchFieldAfterClear(searchFieldFocusRequester: FocusRequester) {
    delay(FocusDelays.FOCUS_RESTORATION)
    searchFieldFocusRequester.requestFocus()
}
