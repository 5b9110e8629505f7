/*
 * Lays out the activation screen as a dimmed full-screen backdrop with a centered translucent card
 * holding the title, device details, code entry, activate button and any error.
 * ActivationCardContent returns a BoxScope lambda for the caller to run in its own Box, and inside
 * the card it builds an ActivationSurfaceContent from the sizes, state and callbacks and calls it.
 * Everything shown is read from the immutable ActivationState, and edits and presses leave only
 * through onCodeChange and onActivate, so the caller must supply a new state for the screen to
 * change. The two FocusRequesters let the remote's Down and Up keys move between the code box and
 * the button.
 */
package com.talrabex.tv.ui.activation

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talrabex.tv.ui.components.Button
import com.talrabex.tv.ui.components.ButtonDefaults
import com.talrabex.tv.ui.components.MaterialTheme
import com.talrabex.tv.ui.components.Surface
import com.talrabex.tv.ui.components.SurfaceDefaults
import com.talrabex.tv.ui.components.Text
import com.talrabex.tv.ui.theme.LunaColors

/**
 * Every size arrives as a Dp argument rather than being computed here, so the caller controls the
 * card layout; nothing is drawn until the returned lambda runs inside a BoxScope.
 */
@Composable
internal fun ActivationCardContent(
    cardWidth: Dp,
    outerPadding: Dp,
    cardHorizontalPadding: Dp,
    cardVerticalPadding: Dp,
    spacerSmall: Dp,
    state: ActivationState,
    spacerMedium: Dp,
    pillSpacing: Dp,
    spacerBetween: Dp,
    spacerAfterButton: Dp,
    inputHeight: Dp,
    inputPadding: Dp,
    textFieldFocus: FocusRequester,
    buttonFocus: FocusRequester,
    onCodeChange: (String) -> Unit,
    onActivate: () -> Unit,
): @Composable BoxScope.() -> Unit {
    return {
        // This Box fills the caller's box, so the backdrop covers the whole area and the card is
        // centered against all of it rather than against the receiver's content size.
        Box(modifier = Modifier.fillMaxSize()) {
            // Ambient backdrop for readability
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        brush = Brush.verticalGradient(
                            listOf(
                                Color.Black.copy(alpha = 0.35f),
                                Color.Black.copy(alpha = 0.55f)
                            )
                        )
                    )
            )

            // Center card overlay
            Surface(
                modifier = Modifier
                    .align(Alignment.Center)
                    .width(cardWidth)
                    .wrapContentHeight()
                    .padding(outerPadding)
                    .border(BorderStroke(1.dp, LunaColors.overlay40), RoundedCornerShape(24.dp))
                    .clip(RoundedCornerShape(24.dp)),
                shape = RoundedCornerShape(24.dp),
                colors = SurfaceDefaults.colors(containerColor = LunaColors.midnightPlum.copy(alpha = 0.75f)),
                tonalElevation = 18.dp
            ) {
                // The card's modifier chain applies padding after width, so the border and clip
                // sit inside the outer padding: with cardWidth 600dp and outerPadding 24dp the
                // visible bordered card is 552dp wide. The content object is constructed and then
                // called at once with (), because ActivationSurfaceContent is itself the
                // composable function.
                ActivationSurfaceContent(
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
                    onCodeChange = onCodeChange,
                    onActivate = onActivate
                )()
            }
        }
    }
}

/**
 * Card body: header, device info pills, code input, activate button, and error display.
 */
internal class ActivationSurfaceContent(
    private val cardHorizontalPadding: Dp,
    private val cardVerticalPadding: Dp,
    private val spacerSmall: Dp,
    private val state: ActivationState,
    private val spacerMedium: Dp,
    private val pillSpacing: Dp,
    private val spacerBetween: Dp,
    private val spacerAfterButton: Dp,
    private val inputHeight: Dp,
    private val inputPadding: Dp,
    private val textFieldFocus: FocusRequester,
    private val buttonFocus: FocusRequester,
    private val onCodeChange: (String) -> Unit,
    private val onActivate: () -> Unit,
) : @Composable () -> Unit {
    /**
     * The object holds only its constructor arguments and reads state afresh on each call; the two
     * focus flags below are remembered at their position in this composition, not kept on the
     * object.
     */
    @Composable
    override fun invoke() {
        // Items stack top-down and are centred horizontally, except inside the code column, which
        // aligns its label and box to the start.
        Column(
            modifier = Modifier.padding(horizontal = cardHorizontalPadding, vertical = cardVerticalPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Luna 4K Activation",
                color = Color.White,
                style = MaterialTheme.typography.headlineLarge,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(spacerSmall))
            // A non-null state.message replaces the default prompt, so the caller can put progress
            // or result text in this subtitle slot.
            Text(
                text = state.message ?: "Enter your activation code to continue",
                color = LunaColors.SoftSky.copy(alpha = 0.75f),
                fontSize = 14.sp,
            )

            Spacer(modifier = Modifier.height(spacerMedium))

            // Device ID + Model info pills
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(pillSpacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Equal weights split the row evenly after the spacing: a 500dp row with 16dp
                // pillSpacing gives each pill 242dp.
                InfoPill(label = "Device ID", value = state.deviceId, modifier = Modifier.weight(1f))
                InfoPill(label = "Model", value = state.model, modifier = Modifier.weight(1f))
            }

            Spacer(modifier = Modifier.height(spacerMedium))

            // Code input field
            var textFieldFocused by remember { mutableStateOf(false) }
            // The border color animates between white when focused and Overlay40 otherwise, while
            // the border width on the box below switches between 2dp and 1dp without animation.
            val inputBorderColor by animateColorAsState(
                targetValue = if (textFieldFocused) Color.White else LunaColors.Overlay40,
                label = "input_border",
            )
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "Activation Code",
                    modifier = Modifier.padding(bottom = 6.dp),
                    color = LunaColors.SoftSky.copy(alpha = 0.85f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
                // This box is the D-pad focus target for the code entry:
                // focusRequester(textFieldFocus) lets the button's Up handler bring focus back
                // here, and focusButtonOnKey sends a Down key-down to the button and returns true
                // so the event stops there.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(inputHeight)
                        .clip(RoundedCornerShape(16.dp))
                        .background(LunaColors.MidnightPlum.copy(alpha = 0.6f))
                        .border(
                            width = if (textFieldFocused) 2.dp else 1.dp,
                            color = inputBorderColor,
                            shape = RoundedCornerShape(16.dp),
                        )
                        .padding(horizontal = inputPadding)
                        .focusable()
                        .onFocusChanged { textFieldFocused = it.isFocused }
                        .focusRequester(textFieldFocus)
                        .onKeyEvent(focusButtonOnKey(buttonFocus)),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The field only displays state.code; typed text goes to onCodeChange, and
                    // unless the caller puts it into a new ActivationState the field keeps showing
                    // the old value. CodeHintWrapper draws the placeholder while the code is
                    // empty.
                    BasicTextField(
                        value = state.code,
                        onValueChange = onCodeChange,
                        modifier = Modifier
                            .fillMaxWidth(),
                        textStyle = TextStyle(
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Medium,
                        ),
                        singleLine = true,
                        cursorBrush = Brush.linearGradient(listOf(Color.White, Color.White)),
                        decorationBox = CodeHintWrapper(state = state),
                    )
                }
            }

            Spacer(modifier = Modifier.height(spacerBetween))

            // Activate button
            var buttonFocused by remember { mutableStateOf(false) }
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // Disabled while state.loading is true, so a click cannot call onActivate again
                // until loading clears; the disabled colors are the enabled ones at half alpha,
                // and the Up key handler hands focus back to the code box.
                Button(
                    onClick = onActivate,
                    modifier = Modifier
                        .focusRequester(buttonFocus)
                        .onFocusChanged { buttonFocused = it.isFocused }
                        .onKeyEvent(focusUpKeyHandler(textFieldFocus)),
                    enabled = !state.loading,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.colors(
                        containerColor = LunaColors.SeatOrange,
                        contentColor = Color.White,
                        focusedContainerColor = LunaColors.SeatOrange,
                        focusedContentColor = Color.White,
                        disabledContainerColor = LunaColors.SeatOrange.copy(alpha = 0.5f),
                        disabledContentColor = Color.White.copy(alpha = 0.5f),
                    ),
                    border = BorderStroke(
                        width = 1.dp,
                        color = LunaColors.Overlay40,
                    ),
                    contentPadding = PaddingValues(horizontal = 40.dp, vertical = 12.dp),
                ) {
                    // The label lambda is built for the current state and invoked with the Button
                    // content's RowScope as its receiver.
                    ActivateButtonLabel(state = state)(this)
                }
            }

            // This spacer is always present, so the gap below the button is kept whether or not an
            // error message follows.
            Spacer(modifier = Modifier.height(spacerAfterButton))

            // Error message
            val error = state.error
            // The error text is drawn only when state.error is non-null; the success flag in the
            // state is not consulted anywhere in this layout.
            if (error != null) {
                Text(
                    text = error,
                    color = LunaColors.BrandRed,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}
