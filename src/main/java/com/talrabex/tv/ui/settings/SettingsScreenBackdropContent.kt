/*
 * Picks the settings panel for the selected category and connects its callbacks to preference
 * writes, navigation callbacks or the PIN dialog flag. The caller passes in the state holders, and
 * reading their values during composition makes the panel follow changes to them.
 */
package com.talrabex.tv.ui.settings

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.talrabex.data.SettingsPrefs
import com.talrabex.tv.BuildConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content drawn inside the settings screen's CosmicBackdrop, chosen by the selected category.
internal class SettingsScreenBackdropContent(
    private val scope: CoroutineScope,
    private val settingsPrefs: SettingsPrefs,
    private val onCheckForUpdates: () -> Unit,
    private val onNavigateToAllowedContent: () -> Unit,
    private val selectedCategory: MutableState<SettingCategory>,
    private val currentScale: State<Float>,
    private val currentFontScale: State<Float>,
    private val showPinChangeDialog: MutableState<Boolean>
) {
    /**
     * This is a BoxScope extension, so it can only be called inside a Box's content.
     */
    @Composable
    fun BoxScope.Content() {
        // Any id other than "general" or "kids" draws nothing, because this when has no else
        // branch.
        when (selectedCategory.value.id) {
            "general" -> GeneralPanel(
                appVersion = "v${BuildConfig.VERSION_NAME}",
                onAbout = {},
                onChangeScale = { newScale ->
                    scope.launch {
                        // The write runs in a coroutine on the given scope, so the callback
                        // returns at once. The shown scale changes only when currentScale does.
                        settingsPrefs.setUiScale(newScale)
                    }
                },
                currentScale = currentScale.value,
                currentFontScale = currentFontScale.value,
                onChangeFontScale = { newFontScale ->
                    scope.launch {
                        // Font-scale changes are written the same way and are read back through
                        // currentFontScale.
                        settingsPrefs.setFontScale(newFontScale)
                    }
                },
                onCheckForUpdates = onCheckForUpdates
            )
            "kids" -> KidsProfilePanel(
                onChangePIN = { showPinChangeDialog.value = true },
                onManageAllowedContent = onNavigateToAllowedContent
            )
        }
    }
}
