/*
 * Draws one focusable tile for the home screen: an icon bubble, a title, a tagline and a
 * last-update line over a gradient backdrop, with arcs and a glow laid over it. One local focus
 * flag drives everything visual. It sets spring-animated scale and glow alpha, swaps the gradient,
 * and for the listed titles thickens and whitens the outline. The glow alpha feeds both
 * drawOrbitDecoration and the top-right glow bubble. Sizes follow LocalUiSizing's scale and
 * compact flag. onClick is passed to Card and is also called from the Enter/D-pad-center key
 * handler.
 */
package com.talrabex.tv.ui.home

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.talrabex.tv.ui.components.Card
import com.talrabex.tv.ui.components.CardDefaults
import com.talrabex.tv.ui.components.MaterialTheme
import com.talrabex.tv.ui.theme.LunaColors
import com.talrabex.tv.ui.theme.LocalUiSizing

@Composable
fun HomeCardItem(
    title: String,
    tagline: String,
    lastUpdate: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val ui = LocalUiSizing.current
    // Paddings and gaps are multiplied by ui.scale, so a scale of 1.5 gives 42dp horizontal and
    // 36dp vertical card padding.
    val cardPaddingHorizontal = 28.dp * ui.scale
    val cardPaddingVertical = 24.dp * ui.scale
    val iconSpacing = 12.dp * ui.scale
    val glowPaddingHorizontal = 22.dp * ui.scale
    val glowPaddingVertical = 38.dp * ui.scale
    // This is only set by onFocusChanged below, and every focus-dependent value in this function
    // reads it.
    var focused by remember { mutableStateOf(false) }
    // Springs toward 1.05 when focused, so the tile grows by 5% and eases back to 1 on blur.
    val animatedScale by animateFloatAsState(
        targetValue = if (focused) 1.05f else 1f,
        animationSpec = spring(stiffness = 220f),
        label = "home_card_scale"
    )
    // Glow alpha rests at 0.18 and rises to 0.4 on focus; drawOrbitDecoration scales it further,
    // e.g. the white arc gets 0.4 × 0.6 = 0.24 when focused.
    val animatedGlow by animateFloatAsState(
        targetValue = if (focused) 0.4f else 0.18f,
        animationSpec = spring(stiffness = 180f),
        label = "home_card_shimmer"
    )
    // The same shape is shared by Card, the border and the clip, so the outline and the clipped
    // background keep matching corners.
    val shape = RoundedCornerShape(36.dp)
    // Cards with these titles get an outlined edge
    val needsElegantEdge = title in setOf(
        "Live Orbit",
        "Movies",
        "Series",
        "Sync Beacon",
        "Movie Nebula",
        "Series Constellations"
    )

    // The match is exact and case-sensitive, so "movies" gets no outline. Listed titles get 1dp
    // idle and 2dp focused; all others get 0dp, which skips the border below.
    val focusBorderWidth = when {
        needsElegantEdge && focused -> 2.dp
        needsElegantEdge -> 1.dp
        else -> 0.dp
    }
    // Kept in step with focusBorderWidth: white when focused, Overlay20 when idle, and transparent
    // when there is no border.
    val focusBorderColor = when {
        needsElegantEdge && focused -> Color.White
        needsElegantEdge -> LunaColors.Overlay20
        else -> Color.Transparent
    }

    // onFocusChanged sits before focusable so it sees that focusable's state. The scale is applied
    // outermost, so the whole tile, border included, grows.
    Card(
        onClick = onClick,
        modifier = modifier
            .scale(animatedScale)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .onKeyEvent { event ->
                // Enter or D-pad center activates the card
                if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.DirectionCenter)) {
                    // Fires only on KeyDown, so the matching key-up does not call onClick a second
                    // time.
                    onClick()
                    // Returning true consumes the Enter or center key-down.
                    true
                } else {
                    // Arrow keys and all other keys are left unconsumed so focus movement still
                    // works.
                    false
                }
            },
        shape = shape,
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent
        ),
        border = BorderStroke(0.dp, Color.Transparent)
    ) {
        // Order matters here. The clip comes before the background and the decoration, so the
        // gradient is rounded and arcs that spill past the bounds are trimmed to the card. The
        // decoration follows the padding, so its fractions are measured against the padded area.
        val baseBackground = Modifier
            .fillMaxSize()
            .then(
                if (focusBorderWidth > 0.dp) {
                    Modifier
                        .border(width = focusBorderWidth, color = focusBorderColor, shape = shape)
                        .clip(shape)
                } else {
                    Modifier.clip(shape)
                }
            )
            .background(
                brush = Brush.linearGradient(
                    colors = if (focused) {
                        // The focused backdrop is a brighter three-stop gradient.
                        listOf(
                            LunaColors.SoftSky.copy(alpha = 0.45f),
                            Color.White.copy(alpha = 0.18f),
                            LunaColors.SeatOrange.copy(alpha = 0.35f)
                        )
                    } else {
                        // The unfocused backdrop is two near-opaque dark stops.
                        listOf(
                            LunaColors.MidnightPlum.copy(alpha = 0.92f),
                            LunaColors.DeepIndigo.copy(alpha = 0.88f)
                        )
                    }
                )
            )
            .padding(horizontal = cardPaddingHorizontal, vertical = cardPaddingVertical)
            .drawOrbitDecoration(animatedGlow)

        Box(modifier = baseBackground, contentAlignment = Alignment.TopStart) {

            Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                // The compact layout shrinks the bubble from 64dp to 56dp and the icon from 32dp
                // to 28dp.
                val iconBubbleSize = if (ui.isCompact) 56.dp else 64.dp
                Box(
                    modifier = Modifier
                        .size(iconBubbleSize)
                        .clip(CircleShape)
                        .border(
                            width = if (focused && needsElegantEdge) 2.dp else 1.dp,
                            color = if (focused && needsElegantEdge) Color.White else Color.White.copy(alpha = 0.35f),
                            shape = CircleShape
                        )
                        .background(
                            Brush.radialGradient(
                                colors = listOf(Color.White.copy(alpha = 0.35f), Color.Transparent)
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // contentDescription is null, so accessibility services skip the icon; the
                    // title Text carries the label.
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(if (ui.isCompact) 28.dp else 32.dp),
                        tint = Color.White
                    )
                }

                // heightIn(min) guarantees at least iconSpacing of gap and sets no upper limit.
                Spacer(modifier = Modifier.heightIn(min = iconSpacing))
                Text(
                    text = title,
                    color = Color.White,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.ExtraBold
                )
                Text(
                    text = tagline,
                    color = Color.White.copy(alpha = 0.82f),
                    style = MaterialTheme.typography.titleLarge
                )
                // Takes whatever height the Column has left, which pushes lastUpdate below the
                // title block.
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = lastUpdate,
                    color = Color.White.copy(alpha = 0.65f),
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // This Box has no content, so its size comes only from its padding: 44dp × 76dp at
            // scale 1. CircleShape therefore clips it to a pill, and its radial glow uses
            // animatedGlow directly.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clip(CircleShape)
                    .background(
                        Brush.radialGradient(
                            colors = listOf(LunaColors.SoftSky.copy(alpha = animatedGlow), Color.Transparent)
                        )
                    )
                    .padding(horizontal = glowPaddingHorizontal, vertical = glowPaddingVertical)
            )
        }
    }
}

/**
 * drawContent runs first, so the two arcs and the circle paint over the card content. Their
 * geometry is given as fractions of the drawing size, and each alpha multiplies the caller's
 * value.
 */
private fun Modifier.drawOrbitDecoration(alpha: Float): Modifier {
    return this.then(Modifier.drawWithContent {
        drawContent()
        val width = size.width
        val height = size.height
        // Angles run clockwise from three o'clock, so 210° to 330° traces the top of an oval 160%
        // of the width. For a 300px width the oval starts at x = -90 and is 480px wide. The stroke
        // widths are raw pixels and do not follow ui.scale.
        drawArc(
            color = Color.White.copy(alpha = alpha * 0.6f),
            startAngle = 210f,
            sweepAngle = 120f,
            useCenter = false,
            topLeft = Offset(-width * 0.3f, height * 0.3f),
            size = Size(width * 1.6f, height * 1.2f),
            style = Stroke(width = 6f, cap = StrokeCap.Round)
        )
        // 35° to 175° traces the lower part of an oval lifted by a quarter of the height and
        // shifted 10% to the right.
        drawArc(
            color = LunaColors.SoftSky.copy(alpha = alpha * 0.8f),
            startAngle = 35f,
            sweepAngle = 140f,
            useCenter = false,
            topLeft = Offset(width * 0.1f, -height * 0.25f),
            size = Size(width * 1.1f, height * 1.4f),
            style = Stroke(width = 5f, cap = StrokeCap.Round)
        )
        // For a 300px-wide area the disc has a 48px radius, centred at x = 246 and at 20% of the
        // height.
        drawCircle(
            color = LunaColors.SeatOrange.copy(alpha = alpha * 0.7f),
            radius = width * 0.16f,
            center = Offset(width * 0.82f, height * 0.2f)
        )
    })
}
