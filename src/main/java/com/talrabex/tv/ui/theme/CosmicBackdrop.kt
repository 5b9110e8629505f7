/*
 * Paints a layered backdrop behind caller content. The layers are a vertical gradient fill, then a
 * Canvas of soft radial glows, faint curved arcs, two glow dots and a small star field, then a top
 * light-and-shade layer, an edge vignette, and finally the content slot. Box children draw in
 * declaration order, so each later layer covers the earlier ones, and the content, being last,
 * sits above every decoration. Canvas geometry is written as fractions of the canvas size, so the
 * picture scales with the screen, while the two dp radii are turned into pixels once per
 * composition. The private DrawScope helpers read only the scope's size and share no state.
 */
package com.talrabex.tv.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.random.Random

/**
 * Colors default to LunaColors, falling back to fixed values if reading the theme color fails.
 */
@Composable
fun CosmicBackdrop(
    modifier: Modifier = Modifier,
    deepIndigo: Color = runCatching { LunaColors.deepIndigo }.getOrElse { Color(0xFF2A2F63) },
    midnightPlum: Color = runCatching { LunaColors.midnightPlum }.getOrElse { Color(0xFF3B2A59) },
    wineShadow: Color = runCatching { LunaColors.wineShadow }.getOrElse { Color(0xFF2B1E38) },
    burgundy: Color = Color(0xFF6A2433),
    lavender: Color = Color(0xFFB18BFF),
    softSky: Color = runCatching { LunaColors.softSky }.getOrElse { Color(0xFFB7E9F2) },
    overlay60: Color = runCatching { LunaColors.overlay60 }.getOrElse { Color(0x9930304A) },
    content: @Composable BoxScope.() -> Unit,
) {
    // Pre-compute Dp -> px at composition scope
    val density = LocalDensity.current
    // toPx needs a Density, which is read here in composable scope; the brushes below take raw
    // pixels, so at density 2.0 this yields 1800 px.
    val topGlowRadiusPx = with(density) { 900.dp.toPx() }
    // The vignette brush below gives no center, so Compose places it at the middle of the box:
    // transparent there, reaching 15% black at this radius.
    val vignetteRadiusPx = with(density) { 1400.dp.toPx() }

    // The caller's modifier comes first in the chain; the backdrop then fills the available size
    // and paints four color stops from top (0.0) to bottom (1.0).
    val backdropModifier = modifier
        .fillMaxSize()
        .background(
            Brush.verticalGradient(
                colorStops = arrayOf(
                    0.0f to Color(0xFF3A407A),
                    0.45f to Color(0xFF382C5B),
                    0.85f to Color(0xFF2E1F40),
                    1.0f to Color(0xFF261933),
                ),
            ),
        )

    // Top alignment keeps the content slot anchored like the glow origin at Offset.Zero.
    Box(modifier = backdropModifier, contentAlignment = Alignment.TopStart) {
        // Canvas for planet, orbits and stars
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Right planet glow
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        burgundy.copy(alpha = 0.7f),
                        Color.Transparent,
                    ),
                ),
                radius = size.minDimension * 0.9f,
                center = Offset(size.width * 0.85f, size.height * 0.60f),
            )
            // Main planet body
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        Color(0xFF8A3D63).copy(alpha = 0.55f),
                        Color.Transparent,
                    ),
                ),
                radius = size.minDimension * 0.60f,
                center = Offset(size.width * 0.82f, size.height * 0.25f),
            )
            // Moon (Smaller, distinct)
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        lavender.copy(alpha = 0.40f),
                        Color.Transparent,
                    ),
                ),
                radius = size.minDimension * 0.50f,
                center = Offset(size.width * 0.65f, size.height * 0.14f),
            )
            // Blue Star (Side companion)
            drawCircle(
                brush = Brush.radialGradient(
                    colors = listOf(
                        softSky.copy(alpha = 0.18f),
                        Color.Transparent,
                    ),
                ),
                radius = size.minDimension * 0.38f,
                center = Offset(size.width * 0.80f, size.height * 0.08f),
            )
            // Orbits (Very subtle arcs)
            orbit(y = size.height * 0.45f, amp = size.height * 0.22f, alpha = 0.04f, width = 1.0f)
            // Together with the arc above and below, alpha and stroke width step down (0.04/1.0,
            // 0.03/0.8, 0.02/0.6), so lower arcs are fainter and thinner.
            orbit(y = size.height * 0.58f, amp = size.height * 0.28f, alpha = 0.03f, width = 0.8f)
            orbit(y = size.height * 0.76f, amp = size.height * 0.18f, alpha = 0.02f, width = 0.6f)

            // Orbit dots (Mystical Glows)
            drawGlowDot(Offset(size.width * 0.35f, size.height * 0.23f), color = Color.White, radiusPx = 4.0f)
            // With radiusPx 3, drawGlowDot draws a 6 px halo and a core of about 1.05 px.
            drawGlowDot(Offset(size.width * 0.58f, size.height * 0.20f), color = Color.White, radiusPx = 3.0f)

            // Stars (Deterministic seed)
            drawStars(count = 12)
        }

        // Top mystical light (diffuse) plus a top shade
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            softSky.copy(alpha = 0.08f),
                            Color.Transparent,
                        ),
                        center = Offset.Zero, // TopStart
                        radius = topGlowRadiusPx,
                    ),
                )
                .background(
                    Brush.verticalGradient(
                        colorStops = arrayOf(
                            0.0f to overlay60.copy(alpha = 0.40f),
                            0.25f to Color.Transparent,
                            1.0f to Color.Transparent,
                        ),
                    ),
                ),
        )

        // Edge vignette
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.15f),
                        ),
                        radius = vignetteRadiusPx,
                    ),
                ),
        )

        // Content
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart, content = content)
    }
}

/**
 * Draws one cubic curve across the canvas, with control points pulling it up by amp near 30% width
 * and down by amp near 65%. With height 1000, y 450 and amp 220, it starts at 450, its controls
 * sit at 230 and 670, and it ends at 395 (smaller y is higher on screen).
 */
private fun DrawScope.orbit(y: Float, amp: Float, alpha: Float, width: Float) {
    val path = Path()
    // Start and end lie outside the canvas (−5% and 110% width), so neither end of the stroke is
    // visible.
    path.moveTo(-size.width * 0.05f, y)
    path.cubicTo(
        size.width * 0.30f,
        y - amp,
        size.width * 0.65f,
        y + amp,
        size.width * 1.10f,
        y - amp * 0.25f,
    )

    // Stroke width is in raw pixels and does not scale with density.
    drawPath(
        path = path,
        color = Color.White.copy(alpha = alpha),
        style = Stroke(width = width),
    )
}

/**
 * Draws a halo circle of twice radiusPx through a brush fading from 15% alpha to transparent, then
 * a solid core of 35% of radiusPx at 40% alpha over it.
 */
private fun DrawScope.drawGlowDot(center: Offset, color: Color, radiusPx: Float) {
    // Soft glow
    drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(
                color.copy(alpha = 0.15f),
                Color.Transparent,
            ),
        ),
        radius = radiusPx * 2f,
        center = center,
    )
    // Core dot
    drawCircle(
        color = color.copy(alpha = 0.4f),
        radius = radiusPx * 0.35f,
        center = center,
    )
}

/**
 * Positions are drawn as fractions of the current size, so stars move proportionally when the
 * canvas is resized.
 */
private fun DrawScope.drawStars(count: Int) {
    // The fixed seed replays the same sequence on every draw, so stars keep their places across
    // redraws instead of flickering.
    val rng = Random(7)
    repeat(count) {
        val x = rng.nextFloat() * size.width
        val y = rng.nextFloat() * size.height
        // Radius lands in 0.2 to 1.0 px, so stars stay under two pixels wide whatever the
        // screen density.
        val radius = (0.2f + rng.nextFloat() * 0.8f)
        // This uses the same seeded generator, so each star consumes x, y, radius and then this
        // pick. Changing count or the order of these calls reshuffles every later star.
        val alpha = listOf(0.03f, 0.04f, 0.05f).random(rng)
        // Radius is in raw pixels, matching the range noted above.
        drawCircle(
            color = Color.White.copy(alpha = alpha),
            radius = radius,
            center = Offset(x, y),
        )
    }
}
