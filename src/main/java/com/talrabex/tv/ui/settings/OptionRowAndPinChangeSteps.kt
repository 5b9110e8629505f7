/*
 * Draws one settings option row and runs a three-step PIN change driven by key events. Key presses
 * reach handleKey, which picks the input for the current step. appendDigit grows that input up to
 * four digits, and Enter passes a full PIN to handlePinComplete. That function moves the step from
 * 1 to 2 after verifyPin succeeds, from 2 to 3 after storing the new PIN, and at step 3 either
 * saves through setPin or goes back to step 2. All state lives in caller-owned MutableState
 * holders: the step, three inputs and an error message. The suspend work runs in the caller's
 * CoroutineScope.
 */
package com.talrabex.tv.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import com.talrabex.data.ProfilePrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The OptionRow composable draws one selectable settings row with a focus-driven border,
// a leading slot, a title and subtitle, and a check mark when selected.
@Composable
internal fun OptionRow(
    item: OptionItem,
    isSelected: Boolean = false,
    widthFraction: Float = 0.8f
) {
    // Remembered per row across recompositions and updated by onFocusChanged on the card, so only
    // the focused row gets the thicker white border.
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(24.dp)
    val borderWidth = if (focused.value) 2.dp else 1.dp
    val borderColor = if (focused.value) Color.White else LunaColors.overlay20

    // The card's own border is zero-width and transparent, so the visible border is the one drawn
    // by the inner Box; the card still supplies click handling and focus.
    TvCard(
        onClick = item.onClick,
        modifier = Modifier
            .fillMaxWidth(widthFraction)
            .wrapContentWidth(Alignment.CenterHorizontally)
            .onFocusChanged { focused.value = it.isFocused },
        shape = shape,
        colors = TvCardDefaults.cardColors(containerColor = Color.Transparent),
        border = BorderStroke(0.dp, Color.Transparent),
    ) {
        // Padding comes last in the chain, so it insets the row content but not the border or the
        // tinted background.
        Box(
            modifier = Modifier
                .border(borderWidth, borderColor, shape)
                .clip(shape)
                .background(LunaColors.midnightPlum.copy(alpha = 0.85f))
                .padding(horizontal = 20.dp, vertical = 16.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A fixed 48dp centered slot keeps titles lined up across rows whatever size the
                // leading content has.
                Box(
                    modifier = Modifier.size(48.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    item.leading()
                }

                Spacer(modifier = Modifier.width(16.dp))

                // weight(1f) gives the text column all remaining width, so long titles ellipsize
                // instead of pushing the check mark off the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    TvText(
                        text = item.title,
                        color = Color.White,
                        style = TvMaterialTheme.typography.titleMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // A blank subtitle, whether empty or only whitespace, drops both the spacer
                    // and the text, so title-only rows carry no extra gap.
                    if (item.subtitle.isNotBlank()) {
                        Spacer(modifier = Modifier.height(4.dp))
                        TvText(
                            text = item.subtitle,
                            color = Color.White.copy(alpha = 0.7f),
                            style = TvMaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }

                // The badge and its spacer exist only when selected; unselected rows give that
                // width to the text column.
                if (isSelected) {
                    Spacer(modifier = Modifier.width(12.dp))
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .background(LunaColors.seatOrange, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        TvText(
                            text = "\u2713",
                            color = Color.White,
                            style = TvMaterialTheme.typography.titleMedium,
                        )
                    }
                }
            }
        }
    }
}

// PIN change dialog: step 1 checks the current PIN, step 2 takes the new PIN, step 3 confirms it.

internal fun currentStep(step: MutableState<Int>): Int = step.value

/**
 * These accessors read or write the holder directly; because the holders are Compose state, each
 * write recomposes whatever reads them.
 */
internal fun setStep(step: MutableState<Int>, value: Int) {
    step.value = value
}

internal fun currentPinInput(state: MutableState<String>): String = state.value

internal fun setCurrentPinInput(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun newPinInput(state: MutableState<String>): String = state.value

internal fun setNewPinInput(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun confirmPinInput(state: MutableState<String>): String = state.value

internal fun setConfirmPinInput(state: MutableState<String>, value: String) {
    state.value = value
}

private fun errorMessage(state: MutableState<String?>): String? = state.value

private fun setErrorMessage(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun handlePinComplete(
    scope: CoroutineScope,
    step: MutableState<Int>,
    profilePrefs: ProfilePrefs,
    currentPinInput: MutableState<String>,
    errorMessage: MutableState<String?>,
    newPinInput: MutableState<String>,
    confirmPinInput: MutableState<String>,
    onPinChanged: () -> Unit,
    pin: String,
) {
    // The step value selects the action; values outside 1 to 3 match no branch and the PIN is
    // dropped.
    when (currentStep(step)) {
        1 -> {
            // verifyPin is suspending, so the check runs in the launched coroutine and the step
            // changes only when it returns.
            scope.launch {
                pinStepOneComplete(profilePrefs, pin, currentPinInput, step, errorMessage)
            }
        }
        // Step 2 does no validation: the four digits become the new PIN, the step moves to 3 and
        // any earlier error is cleared.
        2 -> {
            setNewPinInput(newPinInput, pin)
            setStep(step, 3)
            setErrorMessage(errorMessage, null)
        }
        3 -> {
            setConfirmPinInput(confirmPinInput, pin)
            // Example: new "1234" and confirm "1243" differ, so both entries are wiped and step 2
            // restarts with the message; the current PIN is not asked for again.
            if (newPinInput(newPinInput) == confirmPinInput(confirmPinInput)) {
                scope.launch {
                    // Only a matching pair reaches this branch, so setPin never sees an
                    // unconfirmed value.
                    pinConfirmComplete(profilePrefs, onPinChanged, newPinInput)
                }
            } else {
                setErrorMessage(errorMessage, "PINs do not match. Try again.")
                setNewPinInput(newPinInput, "")
                setConfirmPinInput(confirmPinInput, "")
                setStep(step, 2)
            }
        }
    }
}

// Digits append to the input of the current step, Backspace/Delete erase or dismiss when empty,
// Enter submits a full 4-digit PIN.
private fun handleKey(
    onDismiss: () -> Unit,
    handlePinComplete: (String) -> Unit,
    step: MutableState<Int>,
    currentPinInput: MutableState<String>,
    newPinInput: MutableState<String>,
    confirmPinInput: MutableState<String>,
    key: Key?,
) {
    // A snapshot of the active step's text, used for the length and emptiness checks below; an
    // unknown step reads as empty.
    val currentInput = when (currentStep(step)) {
        1 -> currentPinInput(currentPinInput)
        2 -> newPinInput(newPinInput)
        3 -> confirmPinInput(confirmPinInput)
        else -> ""
    }
    // Each top-row digit and its numpad twin append the same Int, which string concatenation turns
    // into one character, for example "12" + 3 gives "123".
    when (key) {
        Key.Zero, Key.NumPad0 -> appendDigit(currentInput, 0, step, currentPinInput, newPinInput, confirmPinInput)
        Key.One, Key.NumPad1 -> appendDigit(currentInput, 1, step, currentPinInput, newPinInput, confirmPinInput)
        Key.Two, Key.NumPad2 -> appendDigit(currentInput, 2, step, currentPinInput, newPinInput, confirmPinInput)
        Key.Three, Key.NumPad3 -> appendDigit(currentInput, 3, step, currentPinInput, newPinInput, confirmPinInput)
        Key.Four, Key.NumPad4 -> appendDigit(currentInput, 4, step, currentPinInput, newPinInput, confirmPinInput)
        Key.Five, Key.NumPad5 -> appendDigit(currentInput, 5, step, currentPinInput, newPinInput, confirmPinInput)
        Key.Six, Key.NumPad6 -> appendDigit(currentInput, 6, step, currentPinInput, newPinInput, confirmPinInput)
        Key.Seven, Key.NumPad7 -> appendDigit(currentInput, 7, step, currentPinInput, newPinInput, confirmPinInput)
        Key.Eight, Key.NumPad8 -> appendDigit(currentInput, 8, step, currentPinInput, newPinInput, confirmPinInput)
        Key.Nine, Key.NumPad9 -> appendDigit(currentInput, 9, step, currentPinInput, newPinInput, confirmPinInput)
        // Erasing works on any step, but an empty input dismisses the dialog instead of going back
        // a step, even at the start of step 2 or 3.
        Key.Backspace, Key.Delete -> {
            if (currentInput.isNotEmpty()) {
                when (currentStep(step)) {
                    1 -> setCurrentPinInput(currentPinInput, currentPinInput(currentPinInput).dropLast(1))
                    2 -> setNewPinInput(newPinInput, newPinInput(newPinInput).dropLast(1))
                    3 -> setConfirmPinInput(confirmPinInput, confirmPinInput(confirmPinInput).dropLast(1))
                }
            } else {
                onDismiss()
            }
        }
        Key.Enter -> {
            // Enter is ignored unless exactly four digits are present, so "123" plus Enter does
            // nothing.
            if (currentInput.length == 4) {
                handlePinComplete(currentInput)
            }
        }
        else -> {}
    }
}

private fun appendDigit(
    currentInput: String,
    number: Int,
    step: MutableState<Int>,
    currentPinInput: MutableState<String>,
    newPinInput: MutableState<String>,
    confirmPinInput: MutableState<String>,
) {
    // The length cap uses the snapshot while the append rereads the holder; "1234" stays "1234"
    // when a fifth digit is pressed.
    if (currentInput.length < 4) {
        when (currentStep(step)) {
            1 -> setCurrentPinInput(currentPinInput, currentPinInput(currentPinInput) + number)
            2 -> setNewPinInput(newPinInput, newPinInput(newPinInput) + number)
            3 -> setConfirmPinInput(confirmPinInput, confirmPinInput(confirmPinInput) + number)
        }
    }
}

// Step 1 done: a right current PIN moves on to the new PIN; a wrong one is cleared and refused.
private suspend fun pinStepOneComplete(
    profilePrefs: ProfilePrefs,
    pin: String,
    currentPinInput: MutableState<String>,
    step: MutableState<Int>,
    errorMessage: MutableState<String?>,
) {
    // The error is cleared before advancing so a message from an earlier wrong try does not carry
    // into step 2.
    if (profilePrefs.verifyPin(pin)) {
        setErrorMessage(errorMessage, null)
        setStep(step, 2)
    } else {
        // The step stays at 1 and the input is emptied so the user types the whole PIN again.
        setErrorMessage(errorMessage, "Incorrect PIN")
        setCurrentPinInput(currentPinInput, "")
    }
}

// Step 3 done with both entries equal: the new PIN is stored, then the caller is told.
private suspend fun pinConfirmComplete(
    profilePrefs: ProfilePrefs,
    onPinChanged: () -> Unit,
    newPinInput: MutableState<String>,
) {
    // The new PIN is read from the holder when the coroutine runs, and setPin finishes before
    // onPinChanged is called because the suspend calls run in sequence.
    profilePrefs.setPin(newPinInput(newPinInput))
    onPinChanged()
}
