/*
 * Builds the current UI sizing from saved preferences and the screen size, and shares it with
 * composables below ProvideUiSizing. rememberUiSizing collects the UI and font scale flows and
 * reads the configuration. ProvideUiSizing installs the result in LocalUiSizing. Readers outside
 * any provider get the default: scale 1 and not compact.
 */
package com.talrabex.tv.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import com.talrabex.data.SettingsPrefs

private val DefaultUiSizing =
    UiSizing(
        scale = 1f,
        fontScale = 1f,
        isCompact = false,
    )

/**
 * A static local makes every change of the provided value recompose the whole provided content.
 */
val LocalUiSizing: ProvidableCompositionLocal<UiSizing> = staticCompositionLocalOf { DefaultUiSizing }

/**
 * Combines the saved UI and font scale preferences with the screen size. The layout counts as
 * compact when the shortest screen side is under 720dp.
 */
@Composable
fun rememberUiSizing(): UiSizing {
    val context = LocalContext.current
    // Remembered so that one SettingsPrefs serves all recompositions instead of being rebuilt each
    // time.
    val prefs = remember { SettingsPrefs(context) }
    // Both scales start at 1.0 until their flows first emit, so the first frame is unscaled.
    val scale by prefs.uiScaleFlow.collectAsState(initial = 1.0f)
    val fontScale by prefs.fontScaleFlow.collectAsState(initial = 1.0f)
    val configuration = LocalConfiguration.current
    // A zero dimension counts as unknown and falls back to 1280x720, which is not compact because
    // the shortest side 720 is not under 720.
    val widthDp = configuration.screenWidthDp.takeIf { it != 0 } ?: 1280
    val heightDp = configuration.screenHeightDp.takeIf { it != 0 } ?: 720
    // Taking the min and max makes the result independent of orientation: 1280x720 and 720x1280
    // give the same keys.
    val shortestDp = minOf(widthDp, heightDp)
    val longestDp = maxOf(widthDp, heightDp)
    // A new UiSizing is built only when one of these four inputs changes.
    return remember(shortestDp, longestDp, scale, fontScale) {
        val isCompact = shortestDp < 720
        UiSizing(scale = scale, fontScale = fontScale, isCompact = isCompact)
    }
}

@Composable
fun ProvideUiSizing(
    content: @Composable () -> Unit,
) {
    val sizing = rememberUiSizing()
    CompositionLocalProvider(LocalUiSizing provides sizing) {
        content()
    }
}
