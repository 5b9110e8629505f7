package com.talrabex.tv.ui.components

import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A Material 3 surface coloured from [SurfaceColors].
 */
@Composable
fun Surface(
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
    colors: SurfaceColors = SurfaceDefaults.colors(),
    tonalElevation: Dp = 0.dp,
    content: @Composable () -> Unit,
) = androidx.compose.material3.Surface(
    modifier = modifier,
    shape = shape,
    color = colors.containerColor,
    contentColor = colors.contentColor,
    tonalElevation = tonalElevation,
    content = content,
)

/** The TV screens' name for [Surface]. */
@Composable
fun TvSurface(
    modifier: Modifier = Modifier,
    shape: Shape = RectangleShape,
    colors: SurfaceColors = SurfaceDefaults.colors(),
    tonalElevation: Dp = 0.dp,
    content: @Composable () -> Unit,
) = Surface(modifier, shape, colors, tonalElevation, content)
