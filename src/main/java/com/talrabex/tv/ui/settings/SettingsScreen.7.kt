package com.talrabex.tv.ui.settings

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors

// Backspace on the PIN pad: removes the last digit of the active step's input,
// or dismisses the dialog when that input is already empty.
private fun pinChangeBackspace(
    currentInput: String,
    onDismiss: () -> Unit,
    step: MutableState<Int>,
    currentPinInput: MutableState<String>,
    newPinInput: MutableState<String>,
    confirmPinInput: MutableState<String>
) {
    // The check reads the passed-in currentInput, not the step's own state, so the caller must
    // pass the active step's input. An empty input closes the whole dialog instead of going back a
    // step.
    if (currentInput.isNotEmpty()) {
        // Step values other than 1, 2 and 3 match no branch, so nothing is removed.
        when (pinChangeStep(step)) {
            1 -> setPinChangeCurrentInput(currentPinInput, pinChangeCurrentInput(currentPinInput).dropLast(1))
            2 -> setPinChangeNewInput(newPinInput, pinChangeNewInput(newPinInput).dropLast(1))
            3 -> setPinChangeConfirmInput(confirmPinInput, pinChangeConfirmInput(confirmPinInput).dropLast(1))
        }
    } else {
        onDismiss()
    }
}

// Appends "0" to the active step's input while it holds fewer than four digits.
private fun pinChangeAppendDigit(
    currentInput: String,
    step: MutableState<Int>,
    currentPinInput: MutableState<String>,
    newPinInput: MutableState<String>,
    confirmPinInput: MutableState<String>
) {
    // This caps each step's input at four characters. A tap at length 4 does nothing, for example
    // "0000" stays "0000".
    if (currentInput.length < 4) {
        when (pinChangeStep(step)) {
            1 -> setPinChangeCurrentInput(currentPinInput, pinChangeCurrentInput(currentPinInput) + "0")
            2 -> setPinChangeNewInput(newPinInput, pinChangeNewInput(newPinInput) + "0")
            3 -> setPinChangeConfirmInput(confirmPinInput, pinChangeConfirmInput(confirmPinInput) + "0")
        }
    }
}

@Composable
private fun PinNumericButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each button remembers its own focus flag. It starts false until onFocusChanged reports
    // focus.
    val isFocused = rememberIsPinButtonFocused()
    TvCard(
        onClick = onClick,
        modifier = modifier
            .size(72.dp)
            .onFocusChanged { setPinButtonFocused(isFocused, it.isFocused) },
        colors = pinButtonColors(isFocused = isPinButtonFocused(isFocused)),
        shape = RoundedCornerShape(12.dp),
        border = androidx.compose.foundation.BorderStroke(0.dp, Color.Transparent)
    ) {
        // The card's own border is set to zero width, so this Box draws the only visible border.
        // It is 2dp solid white when focused and 1dp white at 30% alpha otherwise.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = if (isPinButtonFocused(isFocused)) 2.dp else 1.dp,
                    color = if (isPinButtonFocused(isFocused)) Color.White else Color.White.copy(alpha = 0.3f),
                    shape = RoundedCornerShape(12.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            TvText(
                text = text,
                style = TvMaterialTheme.typography.headlineSmall,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun rememberIsPinButtonFocused(): MutableState<Boolean> = remember { mutableStateOf(false) }

private fun isPinButtonFocused(isFocused: MutableState<Boolean>): Boolean = isFocused.value

private fun setPinButtonFocused(isFocused: MutableState<Boolean>, value: Boolean) {
    isFocused.value = value
}

/**
 * The focused container uses VioletIndigo at 60% alpha. The unfocused one uses MidnightPlum at
 * 50%.
 */
@Composable
private fun pinButtonColors(isFocused: Boolean) = if (isFocused) {
    TvCardDefaults.cardColors(containerColor = LunaColors.VioletIndigo.copy(alpha = 0.6f))
} else {
    TvCardDefaults.cardColors(containerColor = LunaColors.MidnightPlum.copy(alpha = 0.5f))
}
