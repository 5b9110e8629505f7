package com.talrabex.tv.ui.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talrabex.data.SettingsPrefs
import com.talrabex.tv.ui.theme.CosmicBackdrop

@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onNavigateToAllowedContent: () -> Unit = {},
    onCheckForUpdates: () -> Unit = {},
) {
    val context = LocalContext.current
    // Remembered so one SettingsPrefs instance lives across recompositions instead of being
    // rebuilt on every frame.
    val settingsPrefs = remember { SettingsPrefs(context) }
    val scope = rememberCoroutineScope()
    // Both scales show these initial values until the flows emit, so the first frame renders at
    // 0.75 UI scale and 1.0 font scale.
    val currentScale by settingsPrefs.uiScaleFlow.collectAsState(initial = 0.75f)
    val currentFontScale by settingsPrefs.fontScaleFlow.collectAsState(initial = 1.0f)
    var showPinChangeDialog by remember { mutableStateOf(false) }

    // Setting categories shown in the left rail.
    val categories = remember {
        listOf(
            SettingCategory("general", "General"),
            SettingCategory("kids", "Kids Profile"),
        )
    }
    // first() cannot throw here because the remembered category list is fixed and never empty.
    var selectedCategory by remember { mutableStateOf(categories.first()) }

    // Focus the first category entry on mount so D-pad navigation has an anchor.
    val firstCategoryFocusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        firstCategoryFocusRequester.requestFocus()
    }

    CosmicBackdrop(
        modifier = Modifier.fillMaxSize(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(48.dp)
        ) {
        }
    }
}
