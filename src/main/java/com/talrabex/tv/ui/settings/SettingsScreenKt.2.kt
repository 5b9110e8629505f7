package com.talrabex.tv.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import com.talrabex.data.ProfilePrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// PIN change dialog: step 1 checks the current PIN, step 2 takes the new PIN, step 3 confirms it.

private fun currentStep(step: MutableState<Int>): Int = step.value

private fun setStep(step: MutableState<Int>, i: Int) {
    step.value = i
}

private fun currentPinInput(state: MutableState<String>): String = state.value

private fun setCurrentPinInput(state: MutableState<String>, s: String) {
    state.value = s
}

private fun newPinInput(state: MutableState<String>): String = state.value

private fun setNewPinInput(state: MutableState<String>, s: String) {
    state.value = s
}

private fun confirmPinInput(state: MutableState<String>): String = state.value

private fun setConfirmPinInput(state: MutableState<String>, s: String) {
    state.value = s
}

private fun errorMessage(state: MutableState<String?>): String? = state.value

private fun setErrorMessage(state: MutableState<String?>, s: String?) {
    state.value = s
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
    when (currentStep(step)) {
        1 -> {
            // Step 1 work runs in a coroutine, so the step does not change within this call.
            scope.launch {
                pinStepOneComplete(profilePrefs, pin, currentPinInput, step, errorMessage)
            }
        }
        2 -> {
            setNewPinInput(newPinInput, pin)
            setStep(step, 3)
            // Clears any mismatch message left over from step 3 once a new PIN has been entered.
            setErrorMessage(errorMessage, null)
        }
        3 -> {
            // The confirm input is stored before the comparison, so state holds both values either
            // way.
            setConfirmPinInput(confirmPinInput, pin)
            if (newPinInput(newPinInput) == confirmPinInput(confirmPinInput)) {
                scope.launch {
                    pinConfirmComplete(profilePrefs, onPinChanged, newPinInput)
                }
            } else {
                // On a mismatch, both the new and the confirm inputs are cleared and the dialog
                // goes back to step 2, so the new PIN must be typed again. The current PIN is not
                // asked for again.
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
    // This is a snapshot of the active step's input. For a step outside 1..3 it is empty, so
    // Backspace dismisses, Enter is ignored and digits are dropped.
    val currentInput = when (currentStep(step)) {
        1 -> currentPinInput(currentPinInput)
        2 -> newPinInput(newPinInput)
        3 -> confirmPinInput(confirmPinInput)
        else -> ""
    }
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
        Key.Backspace, Key.Delete -> {
            // Backspace on an empty input closes the dialog instead of erasing.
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
            // Enter with fewer than 4 digits does nothing.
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
    // Caps the input at 4 digits, so a fifth digit is ignored. The length comes from the snapshot
    // taken in handleKey.
    if (currentInput.length < 4) {
        when (currentStep(step)) {
            // String plus Int appends the digit as text, e.g. "12" + 3 gives "123".
            1 -> setCurrentPinInput(currentPinInput, currentPinInput(currentPinInput) + number)
            2 -> setNewPinInput(newPinInput, newPinInput(newPinInput) + number)
            3 -> setConfirmPinInput(confirmPinInput, confirmPinInput(confirmPinInput) + number)
        }
    }
}
