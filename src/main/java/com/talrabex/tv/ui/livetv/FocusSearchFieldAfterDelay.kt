package com.talrabex.tv.ui.livetv

import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.delay

/**
 * The short wait lets the field be composed and attached before focus is requested.
 */
internal suspend fun focusSearchFieldAfterDelay(searchFieldFocusRequester: FocusRequester) {
    delay(100L)
    searchFieldFocusRequester.requestFocus()
}
