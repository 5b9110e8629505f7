/*
 * Renders the sync progress card from a SyncState: a status message, a spinning arc whose opacity
 * pulses, and a footer chosen by the state. The error check comes first, then running, then done,
 * so an error is shown even if other flags are also set. The screen keeps no state of its own
 * apart from the animations. Both the error footer and the idle footer call the supplied onRetry.
 */
package com.talrabex.tv.ui.sync

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talrabex.tv.ui.components.Button
import com.talrabex.tv.ui.components.Card
import com.talrabex.tv.ui.components.CardDefaults
import com.talrabex.tv.ui.theme.CosmicBackdrop
import com.talrabex.tv.ui.theme.LunaAccentPurple
import com.talrabex.tv.ui.theme.LunaTextMuted
import com.talrabex.tv.ui.theme.LunaTextPrimary

/**
 * All content comes from state, and the only action is onRetry, so the caller decides what
 * starting or restarting means.
 */
@Composable
fun SyncScreen(
    state: SyncState,
    onRetry: () -> Unit,
) {
    CosmicBackdrop {
        val cardShape = RoundedCornerShape(28.dp)
        // A single transition drives both the rotation and the pulse, and both run for as long as
        // the screen is composed.
        val infiniteTransition = rememberInfiniteTransition(label = "spin")
        // The angle goes from 0 to 360 every 2200 ms with linear easing and then restarts, so the
        // speed stays constant and the wrap shows no jump.
        val spin by infiniteTransition.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(tween(2200, easing = LinearEasing), RepeatMode.Restart),
            label = "rot"
        )
        // Alpha moves between 0.55 and 1 over 900 ms each way, so the ring never drops below 55%
        // opacity.
        val pulse by infiniteTransition.animateFloat(
            initialValue = 0.55f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing), RepeatMode.Reverse),
            label = "pulse"
        )

        // The onClick is empty and the border has zero width, so the card acts only as a
        // container.
        Card(
            onClick = {},
            modifier = Modifier
                .align(Alignment.Center)
                // The card only holds Retry, so the D-pad goes to the button, not the card.
                .focusProperties { canFocus = false }
                .width(900.dp)
                .wrapContentHeight()
                .padding(24.dp),
            shape = cardShape,
            colors = CardDefaults.cardColors(
                containerColor = Color.White.copy(alpha = 0.06f)
            ),
            border = BorderStroke(0.dp, Color.Transparent)
        ) {
            Column(
                modifier = Modifier.padding(32.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    state.message,
                    color = LunaTextPrimary,
                    fontWeight = FontWeight.SemiBold
                )
                // The spinner turns in every state, including error and done.
                Canvas(
                    modifier = Modifier
                        .padding(16.dp)
                        .rotate(spin)
                        .size(64.dp)
                ) {
                    val ringColor = LunaAccentPurple.copy(alpha = pulse)
                    // The three colours sit at 0, 180 and 360 degrees, so the arc is solid at its
                    // start and fully transparent from 180 degrees onward.
                    val gradient = Brush.sweepGradient(
                        colors = listOf(ringColor, Color.Transparent, Color.Transparent),
                        center = center
                    )
                    // The arc sweeps 300 degrees, and the stroke width of 10 is in pixels, not dp.
                    drawArc(
                        brush = gradient,
                        startAngle = 0f,
                        sweepAngle = 300f,
                        useCenter = false,
                        style = Stroke(width = 10f, cap = StrokeCap.Round)
                    )
                }

                // When there is an error, the red message and a Retry button appear together.
                if (state.error != null) {
                    Text(
                        state.error,
                        color = Color(0xFFF87171),
                        fontWeight = FontWeight.SemiBold
                    )
                    Button("Retry", cornerRadius = 14.dp, onClick = onRetry)
                } else if (state.running) {
                    // No button is shown while running or once done, so the sync cannot be
                    // restarted from those states.
                    Text("Hang tight — this can take a few minutes for large providers.", color = LunaTextMuted)
                } else if (state.done) {
                    Text("Ready.", color = LunaTextMuted)
                } else {
                    // This is the idle case: not running, not done and no error, which is what
                    // SyncState's defaults produce.
                    Text("Press OK to start.", color = LunaTextMuted)
                    Button("Retry", cornerRadius = 14.dp, onClick = onRetry)
                }
            }
        }
    }
}
