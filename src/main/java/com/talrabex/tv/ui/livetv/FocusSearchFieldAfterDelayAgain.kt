package com.talrabex.tv.ui.livetv

import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.delay

/**
 * Same 100 ms wait before requesting focus, so the field is ready to receive it.
 */
internal suspend fun focusSearchFieldAfterDelayAgain(searchFieldFocusRequester: FocusRequester) {
    delay(100L)
    searchFieldFocusRequester.requestFocus()
}
