package com.talrabex.tv.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * SurfaceColors holds only the container and content colours, so callers get no distinct focused
 * look from here.
 */
object TvSurfaceDefaults {
    /**
     * focusedContainerColor and focusedContentColor default to the normal colours and are dropped;
     * the result takes only containerColor and contentColor. When contentColor is omitted,
     * contentColorFor picks it to match containerColor.
     */
    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = contentColorFor(containerColor),
        focusedContainerColor: Color = containerColor,
        focusedContentColor: Color = contentColor,
    ): SurfaceColors =
        SurfaceColors(
            containerColor,
            contentColor,
        )
}
