package com.talrabex.tv.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talrabex.data.ProfilePrefs
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@Composable
private fun PinChangeDialog(
    onDismiss: () -> Unit,
    onPinChanged: () -> Unit
) {
    val context = LocalContext.current
    // Kept across recompositions so one ProfilePrefs instance serves the dialog's whole lifetime.
    val profilePrefs = remember { ProfilePrefs(context) }
    val scope = rememberCoroutineScope()
    // 1 = current, 2 = new, 3 = confirm
    val currentStep = remember { mutableStateOf(1) }
    val currentPin = remember { mutableStateOf("") }
    val newPin = remember { mutableStateOf("") }
    val confirmPin = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val firstButtonFocus = remember { FocusRequester() }

    // Runs once when the dialog enters composition and moves focus to keypad button "1".
    LaunchedEffect(Unit) {
        firstButtonFocus.requestFocus()
    }

    // Runs after each step change and sets the error back to null.
    LaunchedEffect(currentStep.value) {
        error.value = null
    }

    // Determine target PIN based on step
    val targetPin = when (currentStep.value) {
        1 -> currentPin.value
        2 -> newPin.value
        3 -> confirmPin.value
        else -> ""
    }

    // Handles one complete 4-digit entry for the current step: step 1 checks the stored PIN, step
    // 2 records the new PIN, and step 3 must match it before saving.
    val onPinComplete: (String) -> Unit = { pin ->
        when (currentStep.value) {
            1 -> {
                // Verify current PIN
                val valid = runBlocking {
                    profilePrefs.verifyPin(pin)
                }
                if (valid) {
                    currentStep.value = 2
                } else {
                    error.value = "Incorrect PIN"
                    currentPin.value = ""
                }
            }
            2 -> {
                // In step 2 the entry being typed is already newPin, so this assignment holds the
                // same 4 digits that were passed in.
                newPin.value = pin
                currentStep.value = 3
            }
            3 -> {
                if (pin == newPin.value) {
                    // onPinChanged runs only after setPin returns; if setPin throws, it is never
                    // called and the dialog stays on step 3.
                    scope.launch {
                        profilePrefs.setPin(pin)
                        onPinChanged()
                    }
                } else {
                    error.value = "PINs don't match"
                    confirmPin.value = ""
                    currentStep.value = 2
                    // On a mismatch both new entries are cleared, so the user types the new PIN
                    // again from scratch, not just the confirmation.
                    newPin.value = ""
                }
            }
        }
    }

    // Auto-complete when 4 digits entered
    LaunchedEffect(targetPin) {
        // The key is the entry string itself, so this runs on every change to the current step's
        // entry and submits as soon as the fourth digit lands, without Enter or the check button.
        if (targetPin.length == 4) {
            onPinComplete(targetPin)
        }
    }

    val onKeyEvent: (androidx.compose.ui.input.key.Key) -> Unit = { key ->
        when (key) {
            Key.Back, Key.Escape -> onDismiss()
            Key.Enter, Key.NumPadEnter -> {
                val input = when (currentStep.value) {
                    1 -> currentPin.value
                    2 -> newPin.value
                    3 -> confirmPin.value
                    else -> ""
                }
                // Enter submits only at exactly 4 digits; shorter entries are ignored.
                if (input.length == 4) onPinComplete(input)
            }
            Key.Zero, Key.NumPad0 -> {
                when (currentStep.value) {
                    // Each digit key appends only while the current step's entry is under 4
                    // characters, so an entry never exceeds 4.
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "0"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "0"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "0"
                }
            }
            Key.One, Key.NumPad1 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "1"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "1"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "1"
                }
            }
            Key.Two, Key.NumPad2 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "2"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "2"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "2"
                }
            }
            Key.Three, Key.NumPad3 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "3"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "3"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "3"
                }
            }
            Key.Four, Key.NumPad4 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "4"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "4"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "4"
                }
            }
            Key.Five, Key.NumPad5 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "5"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "5"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "5"
                }
            }
            Key.Six, Key.NumPad6 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "6"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "6"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "6"
                }
            }
            Key.Seven, Key.NumPad7 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "7"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "7"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "7"
                }
            }
            Key.Eight, Key.NumPad8 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "8"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "8"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "8"
                }
            }
            Key.Nine, Key.NumPad9 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "9"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "9"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "9"
                }
            }
            // Backspace deletes the last digit. On an empty entry it moves back one step instead,
            // and on step 1 it closes the dialog.
            Key.Backspace, Key.Delete -> {
                when (currentStep.value) {
                    1 -> {
                        if (currentPin.value.isEmpty()) onDismiss()
                        else currentPin.value = currentPin.value.dropLast(1)
                    }
                    2 -> {
                        if (newPin.value.isEmpty()) currentStep.value = 1
                        else newPin.value = newPin.value.dropLast(1)
                    }
                    3 -> {
                        if (confirmPin.value.isEmpty()) currentStep.value = 2
                        else confirmPin.value = confirmPin.value.dropLast(1)
                    }
                }
            }
            else -> {}
        }
    }

    // Every KeyDown is consumed here and routed to onKeyEvent, so children never receive key-down
    // events; KeyUp events still pass through.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(0.85f))
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown) {
                    onKeyEvent(event.key)
                    true
                } else false
            },
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier
                .width(360.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(
                    Brush.verticalGradient(
                        listOf(
                            LunaColors.MidnightPlum.copy(0.95f),
                            LunaColors.DeepIndigo.copy(0.95f)
                        )
                    )
                )
                .border(2.dp, LunaColors.VioletIndigo.copy(0.5f), RoundedCornerShape(20.dp))
                .padding(28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TvText(
                text = when (currentStep.value) {
                    1 -> "Enter Current PIN"
                    2 -> "Enter New PIN"
                    3 -> "Confirm New PIN"
                    else -> ""
                },
                style = TvMaterialTheme.typography.headlineSmall,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(20.dp))

            // PIN dots
            Row(
                Modifier,
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Dots are filled up to the current step's entry length, e.g. "12" fills the first
                // two and leaves two dimmed.
                repeat(4) { i ->
                    Box(
                        Modifier
                            .size(16.dp)
                            .clip(CircleShape)
                            .background(
                                if (i < targetPin.length) Color.White
                                else Color.White.copy(0.3f)
                            )
                    )
                }
            }

            Spacer(Modifier.height(24.dp))

            // Numeric keypad
            Column(
                Modifier,
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                repeat(3) { row ->
                    Row(
                        Modifier,
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        repeat(3) { col ->
                            val digit = row * 3 + col + 1
                            PinNumericButton(
                                text = digit.toString(),
                                onClick = {
                                    if (targetPin.length < 4) {
                                        when (currentStep.value) {
                                            1 -> currentPin.value = targetPin + digit
                                            2 -> newPin.value = targetPin + digit
                                            3 -> confirmPin.value = targetPin + digit
                                        }
                                    }
                                },
                                modifier = if (digit == 1) Modifier.focusRequester(firstButtonFocus) else Modifier
                            )
                        }
                    }
                }
                Row(
                    Modifier,
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Mirrors the Backspace key: it deletes one digit, or on an empty entry goes
                    // back a step or closes on step 1.
                    PinNumericButton(text = "←") {
                        if (targetPin.isEmpty()) {
                            when (currentStep.value) {
                                1 -> onDismiss()
                                2 -> currentStep.value = 1
                                3 -> currentStep.value = 2
                            }
                        } else {
                            when (currentStep.value) {
                                1 -> currentPin.value = targetPin.dropLast(1)
                                2 -> newPin.value = targetPin.dropLast(1)
                                3 -> confirmPin.value = targetPin.dropLast(1)
                            }
                        }
                    }
                    PinNumericButton(text = "0") {
                        if (targetPin.length < 4) {
                            when (currentStep.value) {
                                1 -> currentPin.value = targetPin + "0"
                                2 -> newPin.value = targetPin + "0"
                                3 -> confirmPin.value = targetPin + "0"
                            }
                        }
                    }
                    // Submits only when 4 digits are entered, matching Enter.
                    PinNumericButton(text = "✓") {
                        if (targetPin.length == 4) {
                            onPinComplete(targetPin)
                        }
                    }
                }
            }

            // The error line is only laid out while a message is set, so the card grows by the
            // spacer and text only then.
            if (error.value != null) {
                Spacer(Modifier.height(12.dp))
                TvText(
                    text = error.value!!,
                    style = TvMaterialTheme.typography.bodySmall,
                    color = LunaColors.SeatOrange,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
