/*
 * Builds a settings screen with a title bar on top, a category rail on the left and a rounded pane
 * on the right that cross-fades to the selected category's content. SettingsScreenContent lays out
 * the screen and shares two mutable states with its children: selectedCategoryState, which the
 * rail writes and the pane reads, and showPinChangeDialogState, which shows or hides the PIN
 * dialog. BackdropContent picks a pane composable from the selected category's id. The panes save
 * scale and font-scale choices by launching suspend writes to SettingsPrefs in a coroutine scope.
 */
package com.talrabex.tv.ui.settings

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width

import com.talrabex.data.SettingsPrefs
import com.talrabex.tv.BuildConfig
import com.talrabex.tv.ui.components.ScreenTitleBar
import com.talrabex.tv.ui.theme.CosmicBackdrop
import com.talrabex.tv.ui.theme.LocalUiSizing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lays out the whole screen from state it is given. The title bar, rail and pane fill a Column,
 * and the PIN dialog is drawn after that Column inside the same backdrop, so it sits on top of it.
 */
@Composable
private fun SettingsScreenContent(
    onBack: () -> Unit,
    categories: List<SettingCategory>,
    firstCategoryFocusRequester: FocusRequester,
    selectedCategoryState: MutableState<SettingCategory>,
    scope: CoroutineScope,
    settingsPrefs: SettingsPrefs,
    onCheckForUpdates: () -> Unit,
    onNavigateToAllowedContent: () -> Unit,
    currentScaleState: State<Float>,
    currentFontScaleState: State<Float>,
    showPinChangeDialogState: MutableState<Boolean>,
) {
    CosmicBackdrop(
        modifier = Modifier.fillMaxSize(),
    ) {
        val sizing = LocalUiSizing.current
        // Outer spacing follows the sizing scale: a scale of 0.75 gives 12.dp, and a scale of 1.0
        // gives 16.dp.
        val outerPadding = 16.dp * sizing.scale
        // The rail width and the gap depend only on the compact flag and do not follow the scale.
        val categoryRailWidth = if (sizing.isCompact) 280.dp else 320.dp
        val contentGap = if (sizing.isCompact) 16.dp else 20.dp

        Column(
            modifier = Modifier
                .fillMaxSize(),
        ) {
            // The title bar's bottom padding is half of outerPadding, so at a scale of 1.0 it is
            // 8.dp. The Row below adds its own full padding.
            ScreenTitleBar(
                title = "Settings",
                onBack = onBack,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = outerPadding, top = outerPadding, end = outerPadding, bottom = outerPadding / 2),
            )
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(outerPadding),
            ) {
                // The rail highlights a category by comparing ids. A click stores the whole
                // SettingCategory object, and the Crossfade keys on that object.
                SettingsCategoryRail(
                    categories = categories,
                    selectedId = selectedCategoryState.value.id,
                    onSelect = { selectedCategoryState.value = it },
                    firstItemFocusRequester = firstCategoryFocusRequester,
                    modifier = Modifier
                        .width(categoryRailWidth)
                        .fillMaxHeight(),
                )
                Spacer(modifier = Modifier.width(contentGap))
                // The Box takes the width that is left after the rail and the gap. The 28.dp clip
                // also rounds the corners of the inner backdrop drawn inside it.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(28.dp)),
                    contentAlignment = Alignment.TopStart,
                ) {
                    CosmicBackdrop {
                        BackdropContent(
                            scope = scope,
                            settingsPrefs = settingsPrefs,
                            onCheckForUpdates = onCheckForUpdates,
                            onNavigateToAllowedContent = onNavigateToAllowedContent,
                            selectedCategoryState = selectedCategoryState,
                            currentScaleState = currentScaleState,
                            currentFontScaleState = currentFontScaleState,
                            showPinChangeDialogState = showPinChangeDialogState,
                        )
                    }
                }
            }
        }

        // While the flag is true, the dialog is recomposed on every pass. Dismissing it and a
        // successful change both only set the flag back to false.
        if (showPinChangeDialogState.value) {
            PinChangeDialog(
                onDismiss = { showPinChangeDialogState.value = false },
                onPinChanged = { showPinChangeDialogState.value = false },
            )
        }
    }
}

/**
 * Fills the right-hand pane. It marks every pane below it as drawn over the scrim and swaps panes
 * when the selected category changes.
 */
@Composable
private fun BackdropContent(
    scope: CoroutineScope,
    settingsPrefs: SettingsPrefs,
    onCheckForUpdates: () -> Unit,
    onNavigateToAllowedContent: () -> Unit,
    selectedCategoryState: MutableState<SettingCategory>,
    currentScaleState: State<Float>,
    currentFontScaleState: State<Float>,
    showPinChangeDialogState: MutableState<Boolean>,
) {
    // Every composable under this provider reads true for LocalOverlayScrimActive, while code
    // outside it still gets the default false.
    CompositionLocalProvider(LocalOverlayScrimActive provides true) {
    // A new fade starts whenever the stored category is no longer equal to the previous one. Only
    // the four listed ids get a pane, and any other id calls the category's own onSelect during
    // composition. For profiles, a route of "profiles:edit" gives a subMenu of "edit", and a route
    // without the "profiles:" prefix gives "list".
    Crossfade(
        targetState = selectedCategoryState.value,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioLowBouncy,
            stiffness = Spring.StiffnessMediumLow,
        ),
        label = "settingsCategory",
    ) { category ->
        when (category.id) {
            "general" -> GeneralSettingsContent(
                settingsPrefs = settingsPrefs,
                currentScale = currentScaleState.value,
                currentFontScale = currentFontScaleState.value,
                onCheckForUpdates = onCheckForUpdates,
                onNavigateToAllowedContent = onNavigateToAllowedContent,
            )
            "profiles" -> ProfilesSettingsContent(
                subMenu = category.route.substringAfter("profiles:", "list"),
                navController = null,
            )
            "filters" -> FiltersSettingsContent(
                settingsPrefs = settingsPrefs,
                scope = scope,
            )
            "about" -> AboutSettingsContent(
                onCheckForUpdates = onCheckForUpdates,
            )
            else -> category.onSelect()
        }
    }
    }
}

/** True while the settings panes are drawn over the screen's scrim. */
internal val LocalOverlayScrimActive = compositionLocalOf { false }

// The panes of the cross-fading layout, made of the panels of SettingsScreen.kt. SettingsScreen
// itself draws SettingsScreenBackdropContent's panels for its two categories (general, kids).

@Composable
private fun GeneralSettingsContent(
    settingsPrefs: SettingsPrefs,
    currentScale: Float,
    currentFontScale: Float,
    onCheckForUpdates: () -> Unit,
    onNavigateToAllowedContent: () -> Unit,
) {
    // This scope belongs to this pane's place in the composition, so a write that is still running
    // is cancelled if the pane leaves, for example when the Crossfade moves to another category.
    val scope = rememberCoroutineScope()
    // The scale values come in from the caller's states instead of being collected here. A change
    // shows up only after SettingsPrefs emits it and the caller recomposes.
    GeneralPanel(
        appVersion = "v${BuildConfig.VERSION_NAME}",
        onAbout = {},
        onChangeScale = { scope.launch { settingsPrefs.setUiScale(it) } },
        currentScale = currentScale,
        currentFontScale = currentFontScale,
        onChangeFontScale = { scope.launch { settingsPrefs.setFontScale(it) } },
        onCheckForUpdates = onCheckForUpdates,
    )
}

/** The profiles pane: the Kids Profile panel; this layout has no sub-menus to open from it. */
@Composable
private fun ProfilesSettingsContent(subMenu: String, navController: Any?) {
    KidsProfilePanel(onChangePIN = {}, onManageAllowedContent = {})
}

/** The filters pane: the display choices, which are the filters the settings keep. */
@Composable
private fun FiltersSettingsContent(settingsPrefs: SettingsPrefs, scope: CoroutineScope) {
    // Until each flow emits, the panel shows 0.75 and 1.0. After that it shows the stored values.
    val currentScale by settingsPrefs.uiScaleFlow.collectAsState(initial = 0.75f)
    val currentFontScale by settingsPrefs.fontScaleFlow.collectAsState(initial = 1.0f)
    // The writes run in the scope passed down from the caller instead of a local one, so they last
    // as long as that scope and not just this pane.
    GeneralPanel(
        appVersion = "v${BuildConfig.VERSION_NAME}",
        onAbout = {},
        onChangeScale = { scope.launch { settingsPrefs.setUiScale(it) } },
        currentScale = currentScale,
        currentFontScale = currentFontScale,
        onChangeFontScale = { scope.launch { settingsPrefs.setFontScale(it) } },
    )
}

/** The about pane: the app's version and the update check. */
@Composable
private fun AboutSettingsContent(onCheckForUpdates: () -> Unit) {
    // This padding is fixed and does not follow the sizing scale that the outer layout uses.
    Column(modifier = Modifier.padding(horizontal = 50.dp, vertical = 8.dp)) {
        SettingsSectionHeader("About")
        // The subtitle puts "v" before the build's version name, so a VERSION_NAME of "2.3" shows
        // as "v2.3". A click passes straight to onCheckForUpdates.
        SettingsNavigationRow(
            icon = Icons.Filled.SystemUpdate,
            title = "Check for updates",
            subtitle = "v${BuildConfig.VERSION_NAME}",
            onClick = onCheckForUpdates,
            isTelevision = true,
            fullWidth = true,
            fullHeight = false,
        )
    }
}
