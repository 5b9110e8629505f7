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
import com.talrabex.tv.ui.components.OutlinedTextField
import com.talrabex.tv.ui.components.Text
import com.talrabex.tv.ui.theme.CosmicBackdrop
import com.talrabex.tv.ui.theme.LocalUiSizing
import com.talrabex.tv.ui.theme.LunaColors

@Composable
fun ActivationScreen(
    state: ActivationState,
    onCodeChange: (String) -> Unit,
    onActivate: () -> Unit,
) {
    // Layout sizes below are multiplied by the UI scale, so the card keeps its proportions on
    // different screens. For example, at scale 1.5 the card is 1020.dp wide. Corner radii, border
    // widths and font sizes stay fixed.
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
    // Both requesters are kept across recompositions so the focusRequester modifiers and the key
    // handler always point to the same instances.
    val textFieldFocus = remember { FocusRequester() }
    val buttonFocus = remember { FocusRequester() }

    // The Unit key makes this run once when the screen enters composition, not on each
    // recomposition. It places D-pad focus in the code field without any press.
    LaunchedEffect(Unit) {
        textFieldFocus.requestFocus()
    }

    CosmicBackdrop {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier
                    .width(cardWidth)
                    .clip(RoundedCornerShape(28.dp))
                    .background(LunaColors.lunarMist.copy(alpha = 0.9f))
                    .border(
                        width = 1.dp,
                        color = LunaColors.overlay38,
                        shape = RoundedCornerShape(28.dp),
                    )
                    .padding(horizontal = cardHorizontalPadding, vertical = cardVerticalPadding),
                verticalArrangement = Arrangement.spacedBy(outerPadding),
            ) {
                HeaderBlock(
                    appVersion = state.appVersion,
                    space1 = spacerSmall,
                    spaceSection = spacerMedium,
                )

                DeviceCard(
                    deviceId = state.deviceId,
                    androidVersion = state.androidVersion,
                    callback = state.callback,
                    horizontalSpacing = pillSpacing,
                )

                Text(
                    text = stringResource(R.string.activate_title),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                )

                OutlinedTextField(
                    value = state.activationCode,
                    onValueChange = { raw ->
                        onCodeChange(raw.uppercase().filter { it.isLetterOrDigit() })
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(inputHeight)
                        .focusRequester(textFieldFocus)
                        // D-pad down or confirm on key down moves focus to the activate button
                        .onPreviewKeyEvent { event ->
                            if (event.type == KeyEventType.KeyDown) {
                                // Only these three keys are consumed. Returning true stops the
                                // text field from also handling them, so Enter does not reach the
                                // field. Every other key, including left/right for moving the
                                // cursor, returns false and is handled by the field as usual.
                                when (event.key) {
                                    Key.DirectionDown,
                                    Key.Enter,
                                    Key.DirectionCenter,
                                    -> {
                                        // If the button is disabled because state.canActivate is
                                        // false, it may not take focus. Because the key is still
                                        // consumed, focus can then stay on the field.
                                        buttonFocus.requestFocus()
                                        true
                                    }

                                    else -> false
                                }
                            } else {
                                // Key-up events are never consumed. Only the key-down event moves
                                // focus, so one press moves it once.
                                false
                            }
                        },
                    singleLine = true,
                    textStyle = TextStyle(
                        color = Color.White,
                        fontSize = 36.sp,
                        letterSpacing = 2.sp,
                    ),
                    shape = RoundedCornerShape(18.dp),
                    placeholder = {
                        Text(
                            text = stringResource(R.string.activate_input_hint),
                            color = LunaColors.softSky.copy(alpha = 0.7f),
                            fontSize = 28.sp,
                        )
                    },
                    colors = TextFieldDefaults.colors(
                        focusedContainerColor = LunaColors.midnightPlum.copy(alpha = 0.6f),
                        unfocusedContainerColor = LunaColors.midnightPlum.copy(alpha = 0.6f),
                        cursorColor = LunaColors.seaGreen,
                        focusedIndicatorColor = LunaColors.seaGreen,
                        unfocusedIndicatorColor = LunaColors.overlay36,
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                    ),
                    contentPadding = PaddingValues(horizontal = inputPadding, vertical = inputPadding),
                )

                Button(
                    onClick = onActivate,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(buttonFocus),
                    enabled = state.canActivate,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = LunaColors.sunriseSky,
                        contentColor = LunaColors.deepSpace,
                        disabledContainerColor = LunaColors.haloThread,
                        disabledContentColor = LunaColors.deepSpace.copy(alpha = 0.6f),
                    ),
                    shape = RoundedCornerShape(999.dp),
                    contentPadding = PaddingValues(horizontal = 24.dp * scale, vertical = 10.dp * scale),
                ) {
                    // While an activation is in progress, the spinner replaces the label. The
                    // button keeps its width because of fillMaxWidth. Whether it can still be
                    // pressed depends only on state.canActivate.
                    if (state.isActivating) {
                        CircularProgressIndicator(
                            modifier = Modifier.width(20.dp * scale),
                            color = LunaColors.seaGreen,
                            strokeWidth = 2.dp * scale,
                        )
                    } else {
                        Text(
                            text = stringResource(R.string.action_activate),
                            fontSize = 18.sp,
                        )
                    }
                }

                Spacer(modifier = Modifier.height(spacerAfterButton))

                NetworkStatusRow(
                    connected = state.netConnected,
                    online = state.netOnline,
                    reason = state.netReason,
                )
            }
        }
    }
}

/**
 * A small label-over-value box. The value is limited to one line, so long content does not make
 * the pill taller.
 */
@Composable
private fun InfoPill(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    val scale = LocalUiSizing.current.scale
    val pillPaddingHorizontal = 16.dp * scale
    val pillPaddingVertical = 12.dp * scale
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
        // This gap is unscaled, unlike the pill padding, so it stays 4.dp at every UI scale.
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = value,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}
