/*
 * Groups Long delay values for timing focus around dialogs, keyboards and screen changes.
 */
package com.talrabex.tv.ui

// Centralized focus timing constants
object FocusDelays {
    const val DIALOG_OPEN = 100L
    const val KEYBOARD_SHOW = 80L
    const val SCREEN_TRANSITION = 200L
    const val FOCUS_RESTORATION = 100L
    const val DOUBLE_REQUEST = 50L
}
