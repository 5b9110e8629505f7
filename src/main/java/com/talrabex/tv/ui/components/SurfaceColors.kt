package com.talrabex.tv.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Container and content colors of a surface.
 */
data class SurfaceColors(
    val containerColor: Color,
    val contentColor: Color,
)
