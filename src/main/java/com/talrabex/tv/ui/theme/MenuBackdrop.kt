/*
 * Paints a layered night-sky menu background behind any content. The outer Box carries a four-stop
 * vertical gradient, then one Canvas draws four radial orbs, three sine-wave strokes, 30 seeded
 * particles and five accent dots. Two full-size Boxes then tint the whole area: a violet glow
 * spreading from the top-left corner and a darkening toward the edges. Box children stack in
 * declaration order, so the caller's content, added last, sits above every decorative layer. The
 * helper functions read the canvas size for positions, so the layout scales with the screen, and
 * nothing here animates.
 */
package com.talrabex.tv.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

/**
 * Backdrop for menu-level screens.
 *
 * Layers a vertical gradient (navy → violet → plum → dark purple) with
 * ambient glow orbs, wave lines, star particles, accent dots, a corner
 * glow and an edge vignette.
 */
@Composable
fun MenuBackdrop(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val density = LocalDensity.current
    // Gradient radii are in pixels, so the dp value is converted through the current density; at
    // density 2 this gives 2400px for the corner glow and 3600px for the vignette, which uses 1.5
    // times this value.
    val glowRadiusPx = with(density) { 1200.dp.toPx() }

    // Later children draw over earlier ones, so the decorative layers must stay above the content
    // Box in this list.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    0.0f to Color(0xFF1A1F4D),   // Deep sky navy
                    0.35f to Color(0xFF2D2047),  // Violet dusk
                    0.70f to Color(0xFF3A1E40),  // Dusky plum
                    1.0f to Color(0xFF1F1428),   // Dark purple
                )
            ),
    ) {
        // Full-bleed canvas overlays
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Large ambient glow orbs
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(
                        LunaColors.VioletIndigo.copy(alpha = 0.65f),
                        Color.Transparent,
                    ),
                ),
                radius = size.minDimension * 0.75f,
                center = Offset(size.width * 0.15f, size.height * 0.30f),
            )
            // Orb centres and radii are fractions of the canvas; on 1920x1080 the minimum
            // dimension is 1080, so this orb has radius 540 and centre (230, 702).
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(
                        LunaColors.SeatOrange.copy(alpha = 0.45f),
                        Color.Transparent,
                    ),
                ),
                radius = size.minDimension * 0.5f,
                center = Offset(size.width * 0.12f, size.height * 0.65f),
            )
            // The right-hand pair sits near x 0.85 to 0.88, balancing the two left-hand orbs near
            // x 0.12 to 0.15.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(
                        LunaColors.SoftSky.copy(alpha = 0.35f),
                        Color.Transparent,
                    ),
                ),
                radius = size.minDimension * 0.6f,
                center = Offset(size.width * 0.88f, size.height * 0.20f),
            )
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(
                        LunaColors.WarmPeach.copy(alpha = 0.40f),
                        Color.Transparent,
                    ),
                ),
                radius = size.minDimension * 0.45f,
                center = Offset(size.width * 0.85f, size.height * 0.75f),
            )

            // Subtle horizontal wave lines (like sea at night)
            drawWave(size.height * 0.25f, size.height * 0.08f, 3f, 0.06f, 1.5f)
            // Amplitude 0.10 of the height means a swing of 108px on a 1080px screen; alpha falls
            // from 0.06 to 0.04 down the three lines.
            drawWave(size.height * 0.50f, size.height * 0.10f, 2.5f, 0.05f, 1.2f)
            drawWave(size.height * 0.75f, size.height * 0.06f, 3.5f, 0.04f, 1.0f)

            // Particles are drawn after the waves and before the accent dots, so the dots stay
            // visible above them.
            drawMenuParticles(count = 30)

            // Soft glowing accent dots (like moonlight on water)
            drawAccentDot(
                center = Offset(size.width * 0.25f, size.height * 0.18f),
                color = LunaColors.SoftSky,
                radiusPx = 5f,
            )
            drawAccentDot(
                center = Offset(size.width * 0.42f, size.height * 0.35f),
                color = LunaColors.WarmPeach,
                radiusPx = 4f,
            )
            drawAccentDot(
                center = Offset(size.width * 0.68f, size.height * 0.48f),
                color = LunaColors.VioletIndigo,
                radiusPx = 5f,
            )
            drawAccentDot(
                center = Offset(size.width * 0.78f, size.height * 0.62f),
                color = LunaColors.SeatOrange,
                radiusPx = 4f,
            )
            // With radii of 4 or 5, each dot has a 12 to 15px glow and a 2 to 2.5px core.
            drawAccentDot(
                center = Offset(size.width * 0.32f, size.height * 0.82f),
                color = LunaColors.SoftSky,
                radiusPx = 4f,
            )
        }

        // Ambient corner light — top-left glow
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        listOf(
                            LunaColors.VioletIndigo.copy(alpha = 0.12f),
                            Color.Transparent,
                        ),
                        center = Offset(0f, 0f),
                        radius = glowRadiusPx,
                    )
                ),
        )

        // Edge vignette for content readability
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.25f),
                        ),
                        radius = glowRadiusPx * 1.5f,
                    )
                ),
        )

        // Content
        Box(modifier = Modifier.fillMaxSize()) {
            // Content is composed last and is not covered by the vignette or the corner glow.
            content()
        }
    }
}

/** Subtle horizontal wave shimmer line. */
private fun DrawScope.drawWave(
    yPosition: Float,
    amplitude: Float,
    frequency: Float,
    alpha: Float,
    strokeWidth: Float,
) {
    val path = Path()
    // With 100 steps the loop produces 101 points, and the last one lands exactly on the right
    // edge; a 1920px width gives a step of 19.2px.
    val step = size.width / 100
    // sin(0) is 0, so the first lineTo repeats this start point, and the line always begins at the
    // left edge on yPosition.
    path.moveTo(0f, yPosition)
    for (i in 0..100) {
        val x = i * step
        // x / size.width runs 0..1, so frequency counts half-cycles across the width; frequency 3
        // gives three half-waves ending back at yPosition; 2.5 and 3.5 end on a crest or trough.
        val y = yPosition + amplitude * sin(x / size.width * frequency * PI).toFloat()
        path.lineTo(x, y)
    }
    // Stroke style draws only the curve. Without it the path would be filled as an area.
    drawPath(
        path = path,
        color = Color.White.copy(alpha = alpha),
        style = Stroke(width = strokeWidth),
    )
}

/** Soft glowing accent dot (like moonlight on calm water). */
private fun DrawScope.drawAccentDot(center: Offset, color: Color, radiusPx: Float) {
    // Outer glow
    drawCircle(
        brush = Brush.radialGradient(
            listOf(color.copy(alpha = 0.25f), Color.Transparent),
        ),
        radius = radiusPx * 3f,
        center = center,
    )
    // Inner dot
    drawCircle(
        color = color.copy(alpha = 0.60f),
        radius = radiusPx * 0.5f,
        center = center,
    )
}

/** Star particles scattered with a fixed seed so they stay in place. */
private fun DrawScope.drawMenuParticles(count: Int) {
    // A new generator with the same seed is built on every draw, so each redraw yields the same
    // sequence. Positions are fractions of the size, so a resize keeps the pattern and only scales
    // it.
    val rng = Random(42)
    repeat(count) {
        val x = rng.nextFloat() * size.width
        val y = rng.nextFloat() * size.height
        // Radius ranges from 0.3 to 1.5px.
        val radius = (rng.nextFloat() * 1.2f + 0.3f)
        // Alpha stays between 0.02 and 0.06, which keeps the stars faint.
        val alpha = rng.nextFloat() * 0.04f + 0.02f
        // random(rng) draws from the same generator as the coordinates. Adding or reordering any
        // draw from rng shifts every particle that follows.
        val color = listOf(
            LunaColors.SoftSky,
            LunaColors.VioletIndigo,
            LunaColors.WarmPeach,
            Color.White,
        ).random(rng).copy(alpha = alpha)
        drawCircle(
            color = color,
            radius = radius,
            center = Offset(x, y),
        )
    }
}
