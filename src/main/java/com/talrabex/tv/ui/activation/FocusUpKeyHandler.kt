package com.talrabex.tv.ui.activation

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Only a key-down of the Up direction key moves focus back to the text field and consumes the
 * event; everything else passes on.
 */
internal fun focusUpKeyHandler(textFieldFocus: FocusRequester): (KeyEvent) -> Boolean = { keyEvent ->
    if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionUp) {
        textFieldFocus.requestFocus()
        true
    } else {
        false
    }
}

/**
 * A key-down of the Down direction key moves focus from the code box to the button and consumes
 * the event; everything else passes on.
 */
internal fun focusButtonOnKey(buttonFocus: FocusRequester): (KeyEvent) -> Boolean = { keyEvent ->
    if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionDown) {
        buttonFocus.requestFocus()
        true
    } else {
        false
    }
}
