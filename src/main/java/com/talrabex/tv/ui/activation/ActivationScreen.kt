/*
 * Shows the device activation screen and reports code edits and activation requests back to the
 * caller. ActivationScreen multiplies its base sizes by the current UI sizing scale and creates
 * focus requesters for the code field and the button. It moves focus to the code field on first
 * composition and passes everything to ActivationCardContent inside a CosmicBackdrop. InfoPill
 * draws a small rounded label-and-value chip.
 */
package com.talrabex.tv.ui.activation

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrabex.tv.R
import com.talrabex.tv.ui.components.Text
import com.talrabex.tv.ui.theme.CosmicBackdrop
import com.talrabex.tv.ui.theme.LocalUiSizing
import com.talrabex.tv.ui.theme.LunaColors

/**
 * The screen holds no state of its own: it reads state and sends events upward. Input is
 * uppercased and stripped of everything but letters and digits before it reaches onCodeChange, so
 * typing "ab-12 c" reports "AB12C".
 */
@Composable
fun ActivationScreen(
    state: ActivationState,
    onCodeChange: (String) -> Unit,
    onActivate: () -> Unit,
) {
    // Each size below is a base dp times this scale, so with a scale of 1.5 the 680.dp card
    // becomes 1020.dp wide.
    val scale = LocalUiSizing.current.scale
    val cardWidth = 680.dp * scale
    val outerPadding = 24.dp * scale
    val cardHorizontalPadding = 40.dp * scale
    val cardVerticalPadding = 32.dp * scale
    val spacerSmall = 8.dp * scale
    val spacerMedium = 24.dp * scale
    val spacerBetween = 20.dp * scale
    val spacerAfterButton = 12.dp * scale
    val pillSpacing = 16.dp * scale
    val inputHeight = 72.dp * scale
    val inputPadding = 18.dp * scale
    // remember keeps the same requester instances across recompositions, so the ones handed to the
    // card stay valid.
    val textFieldFocus = remember { FocusRequester() }
    val buttonFocus = remember { FocusRequester() }

    // The Unit key runs this once, when the screen enters composition, and not again when state
    // changes.
    LaunchedEffect(Unit) {
        textFieldFocus.requestFocus()
    }

    // The card (ActivationCardContent) renders the state the ViewModel keeps: device id and model,
    // the code, the Activate button and the refusal's message.
    CosmicBackdrop(
        content = ActivationCardContent(
            cardWidth = cardWidth,
            outerPadding = outerPadding,
            cardHorizontalPadding = cardHorizontalPadding,
            cardVerticalPadding = cardVerticalPadding,
            spacerSmall = spacerSmall,
            state = state,
            spacerMedium = spacerMedium,
            pillSpacing = pillSpacing,
            spacerBetween = spacerBetween,
            spacerAfterButton = spacerAfterButton,
            inputHeight = inputHeight,
            inputPadding = inputPadding,
            textFieldFocus = textFieldFocus,
            buttonFocus = buttonFocus,
            onCodeChange = { raw ->
                onCodeChange(raw.uppercase().filter { it.isLetterOrDigit() })
            },
            onActivate = onActivate,
        ),
    )
}

/**
 * Only the padding follows the sizing scale; the 14.dp corners, the 1.dp border, the 4.dp gap and
 * the font sizes stay fixed.
 */
@Composable
internal fun InfoPill(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    val scale = LocalUiSizing.current.scale
    val pillPaddingHorizontal = 16.dp * scale
    val pillPaddingVertical = 12.dp * scale
    // The clip comes before the background so the translucent fill follows the rounded corners.
    // The border reuses the same shape so its outline lines up with the fill.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(LunaColors.midnightPlum.copy(alpha = 0.6f))
            .border(1.dp, LunaColors.overlay40, RoundedCornerShape(14.dp))
            .padding(horizontal = pillPaddingHorizontal, vertical = pillPaddingVertical),
    ) {
        Text(
            text = label,
            color = LunaColors.softSky.copy(alpha = 0.7f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(modifier = Modifier.height(4.dp))
        // maxLines = 1 keeps a long value from making the pill taller.
        Text(
            text = value,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}
