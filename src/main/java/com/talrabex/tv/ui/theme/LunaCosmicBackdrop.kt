/*
 * Paints a full-screen decorative backdrop and places the caller's content, centered, above it.
 * The gradients, orbs, ribbon and vignette are all painted in one drawBehind pass on an inner Box.
 * That pass takes its sizes from the current layout size, so every shape scales with the screen.
 * The ribbon path is anchored to the orb centers and radii, so moving an orb bends the ribbon with
 * it. The optional image and the tint are children of that same inner Box, so they draw after the
 * painted layers.
 */
package com.talrabex.tv.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.ImageRequest
import kotlin.math.max

/**
 * Luna Violet cosmic backdrop.
 * - Layers: optional image + aurora gradient + orbs + ribbon + vignette + optional overlay tint.
 * - Optional params: backdropImageUrl, backdropImageAlpha, overlayTint.
 */
@Composable
fun LunaCosmicBackdrop(
    modifier: Modifier = Modifier,
    backdropImageUrl: String? = null,
    backdropImageAlpha: Float = 0.18f,        // moody dark by default
    overlayTint: Color = Color.Transparent,   // e.g., Color.Black.copy(0.08f)
    content: @Composable BoxScope.() -> Unit
) {
    // The context is read once during composition and is used only to build the Coil image request
    // below.
    val ctx = LocalContext.current
    // Layers stack in order: the drawn layers, then the image, then the caller's tint, then the
    // content. This order keeps the content above every decorative layer.
    Box(modifier.fillMaxSize()) {
        // 2) Tron-Violet aurora gradient + subtle light sweep
        Box(
            Modifier
                .fillMaxSize()
                .drawBehind {
                    // All positions and radii below are fractions of this pixel size; at 1920x1080
                    // the base gradient runs from (0, 216) to (1920, 864).
                    val w = size.width
                    val h = size.height

                    // Base aurora gradient in pixel space
                    drawRect(
                        brush = Brush.linearGradient(
                            listOf(
                                LunaColors.MidnightPlum,
                                LunaColors.CosmicIndigo,
                                LunaColors.NebulaViolet
                            ),
                            start = Offset(0f, h * 0.2f),
                            end = Offset(w, h * 0.8f)
                        ),
                        size = size
                    )

                    // Diagonal sweep (Tron highlight)
                    drawRect(
                        brush = Brush.linearGradient(
                            listOf(
                                Color.Transparent,
                                LunaColors.AuroraMagenta.copy(alpha = 0.25f),
                                Color.Transparent
                            ),
                            start = Offset(0f, 0f),
                            end = Offset(w, h)
                        ),
                        size = size
                    )

                    // 3) Neon orbs with thin outlines
                    val orbColor = LunaColors.AuroraMagenta.copy(alpha = 0.16f)
                    val orbStroke = LunaColors.Starlight.copy(alpha = 0.35f)
                    // Both radii come from the width alone, so the orbs stay circular and scale
                    // with screen width; at w = 1920, r1 is 537.6 and r2 is 345.6.
                    val r1 = w * 0.28f
                    val r2 = w * 0.18f
                    // At 1920x1080 these centers are c1 = (1382.4, 302.4), c2 = (1113.6, 496.8)
                    // and c3 = (1536, 604.8), so the three orbs overlap on the right half.
                    val c1 = Offset(w * 0.72f, h * 0.28f)
                    val c2 = Offset(w * 0.58f, h * 0.46f)
                    val c3 = Offset(w * 0.80f, h * 0.56f)

                    // Fills are drawn before outlines, so each thin ring stays visible above any
                    // overlapping translucent fill.
                    drawCircle(color = orbColor, radius = r1, center = c1)
                    drawCircle(color = orbColor, radius = r2, center = c2)
                    drawCircle(color = orbColor, radius = r2 * 0.95f, center = c3)
                    // Stroke widths here are raw pixels, not dp, so the rings look thinner on
                    // denser screens.
                    drawCircle(color = orbStroke, radius = r1, center = c1, style = Stroke(width = 2f))
                    drawCircle(color = orbStroke, radius = r2, center = c2, style = Stroke(width = 1.8f))
                    drawCircle(color = orbStroke, radius = r2 * 0.95f, center = c3, style = Stroke(width = 1.8f))

                    // 4) Ribbon using a bezier-driven stroke gradient
                    val ribbon = Path().apply {
                        // The ribbon starts just up and left of c2, and its control points are
                        // scaled by r1 and r2, so its shape keeps its proportions as the width
                        // changes.
                        moveTo(c2.x - r2 * 0.2f, c2.y - r2 * 0.1f)
                        cubicTo(
                            c2.x + r2 * 0.9f, c2.y - r2 * 1.0f,
                            c1.x - r1 * 0.8f, c1.y + r1 * 0.6f,
                            c1.x + r1 * 0.25f, c1.y + r1 * 0.15f
                        )
                        // The first curve ends near c1; this second curve carries the ribbon on
                        // and ends just beside c3, threading all three orbs.
                        cubicTo(
                            c1.x + r1 * 0.80f, c1.y - r1 * 0.20f,
                            c3.x - r2 * 0.9f, c3.y - r2 * 0.6f,
                            c3.x - r2 * 0.1f, c3.y + r2 * 0.1f
                        )
                    }
                    // The gradient is fully transparent at both ends, so the ribbon tips fade out.
                    // Parts of the path outside the span from (0.45w, 0.25h) to (0.85w, 0.65h)
                    // take the clamped end colors, which makes them invisible.
                    drawPath(
                        path = ribbon,
                        brush = Brush.linearGradient(
                            listOf(
                                LunaColors.Starlight.copy(alpha = 0f),
                                LunaColors.Starlight.copy(alpha = 0.35f),
                                LunaColors.AuroraMagenta.copy(alpha = 0.35f),
                                LunaColors.Starlight.copy(alpha = 0f)
                            ),
                            start = Offset(w * 0.45f, h * 0.25f),
                            end = Offset(w * 0.85f, h * 0.65f)
                        ),
                        style = Stroke(width = 8f, miter = 1f)
                    )

                    // 5) Soft vignette
                    drawRect(
                        brush = Brush.radialGradient(
                            listOf(Color.Transparent, Color.Black.copy(alpha = 0.18f)),
                            center = Offset(w * 0.5f, h * 0.55f),
                            radius = max(w, h) * 0.8f
                        ),
                        size = size,
                        blendMode = BlendMode.Multiply
                    )
                }
        ) {
            // 1) Optional background image (respects alpha), over the drawn layers, which are
            // opaque, and under the tint. A null or blank URL skips the image request entirely.
            if (!backdropImageUrl.isNullOrBlank()) {
                // Crop fills the box while keeping the image's aspect ratio, and the overflow is
                // cut off. Crossfade fades the image in once it loads. The default alpha of 0.18
                // keeps the photo faint over the gradients.
                AsyncImage(
                    model = ImageRequest.Builder(ctx)
                        .data(backdropImageUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    alpha = backdropImageAlpha
                )
            }
            // 6) Overlay tint supplied by the caller
            Box(Modifier.fillMaxSize().background(overlayTint))
        }

        // 7) Content host
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { content() }
    }
}
