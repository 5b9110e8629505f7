package com.talrabex.tv.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Getter and setter for the option row's focus state.
private fun readFocused(focused: MutableState<Boolean>): Boolean {
    return focused.value
}

private fun writeFocused(focused: MutableState<Boolean>, value: Boolean) {
    focused.value = value
}

@Composable
private fun GeneralPanel(
    appVersion: String,
    onAbout: () -> Unit,
    onChangeScale: (Float) -> Unit,
    currentScale: Float,
    currentFontScale: Float,
    onChangeFontScale: (Float) -> Unit,
    onCheckForUpdates: () -> Unit = {}
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        LazyColumn(
            contentPadding = PaddingValues(horizontal = 50.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            item {
                SettingsSectionHeader("Display")
            }

            // The list order is the on-screen order, and the first value of each pair is exactly
            // what onChangeScale receives.
            val scaleOptions = listOf(
                0.75f to "Android TV / Google TV",
                1.35f to "Android 9 TV Box (Chinese)"
            )
            // Lazy keys must be unique across the whole list. The "scale-" prefix keeps these
            // apart from the font rows, e.g. "scale-1.35" versus "font-1.0". Stable keys also keep
            // focus on a row when the selection changes.
            items(
                scaleOptions,
                key = { "scale-${it.first}" },
            ) { (scale, label) ->
                val isSelected = scale == currentScale
                // Selection uses exact float equality, so a current scale that matches none of the
                // listed values leaves no row marked selected.
                SettingsOptionRow(
                    title = label,
                    selected = isSelected,
                    onClick = { onChangeScale(scale) },
                    isTelevision = true,
                    itemFraction = 0.60f,
                )
            }

            item {
                SettingsSectionHeader("Text Size")
            }

            val fontScaleOptions = listOf(
                0.80f to "Small",
                1.00f to "Normal",
                1.20f to "Large"
            )
            // Keys are built like the scale keys but with a "font-" prefix, so the two option
            // groups never collide.
            items(
                fontScaleOptions,
                key = { "font-${it.first}" },
            ) { (fontScale, label) ->
                val isSelected = fontScale == currentFontScale
                SettingsOptionRow(
                    title = label,
                    selected = isSelected,
                    onClick = { onChangeFontScale(fontScale) },
                    isTelevision = true,
                    itemFraction = 0.60f,
                )
            }

            item {
                SettingsSectionHeader("Application")
            }

            item {
                SettingsNavigationRow(
                    icon = Icons.Filled.Info,
                    title = "About",
                    subtitle = "App Version",
                    onClick = {},
                    isTelevision = true,
                    fullWidth = true,
                    fullHeight = false,
                )
            }

            // onCheckForUpdates defaults to a no-op, so this row is still shown and clickable but
            // does nothing unless the caller supplies a handler.
            item {
                SettingsNavigationRow(
                    icon = Icons.Filled.SystemUpdate,
                    title = "Check for updates",
                    subtitle = "Download the latest APK directly from GitHub.",
                    onClick = onCheckForUpdates,
                    isTelevision = true,
                    fullWidth = true,
                    fullHeight = false,
                )
            }
        }
    }
}
