package com.talrabex.tv.ui.activation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.talrabex.tv.ui.components.Surface
import com.talrabex.tv.ui.components.SurfaceDefaults
import com.talrabex.tv.ui.theme.LunaColors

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
    // Returns a content lambda for a BoxScope caller; the inner Box fills that scope so the
    // backdrop and centered card share one full-screen layer.
    return {
        // The gradient is drawn first and matches the parent size, so it sits behind the card and
        // darkens whatever lies underneath, from 35% black at the top to 55% at the bottom.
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
                // Spacing values, focus requesters and callbacks pass through unchanged; the card
                // only adds the frame: width, outer padding, a one-dp border and clipping, all
                // using the same 24-dp corner radius so the border and clip line up with the
                // surface shape.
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
