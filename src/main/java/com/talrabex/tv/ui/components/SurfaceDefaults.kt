/*
 * Supplies default surface colors by forwarding both values to TvSurfaceDefaults.colors.
 */
package com.talrabex.tv.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** `SurfaceDefaults.colors(color)` shim delegating to [TvSurfaceDefaults]. */
object SurfaceDefaults {
    /**
     * By default the container is the theme's surface color, and the content color comes from
     * contentColorFor, matched to whichever container is passed.
     */
    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = contentColorFor(containerColor),
    ): SurfaceColors = TvSurfaceDefaults.colors(
        containerColor = containerColor,
        contentColor = contentColor,
    )
}
