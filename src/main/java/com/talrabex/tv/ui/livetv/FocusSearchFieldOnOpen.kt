/*
 * Suspends for FocusDelays.DIALOG_OPEN, then requests focus on the given search field; call it
 * from a coroutine.
 */
package com.talrabex.tv.ui.livetv

import androidx.compose.ui.focus.FocusRequester
import com.talrabex.tv.ui.FocusDelays

import kotlinx.coroutines.delay

internal suspend fun focusSearchFieldOnOpen(searchFieldFocusRequester: FocusRequester) {
    delay(FocusDelays.DIALOG_OPEN)
    searchFieldFocusRequester.requestFocus()
}
