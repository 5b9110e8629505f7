package com.talrabex.tv.ui.settings

import androidx.compose.runtime.Composable

/**
 * One entry of the settings rail: [title] is shown, [id] picks the panel. [route] may name a
 * sub-menu ("profiles:<sub>"), and [onSelect] is the pane drawn for an id that has no panel of its
 * own. A plain class: two instances are different categories even with the same id.
 */
class SettingCategory(
    val id: String,
    val title: String,
    val route: String = id,
    val onSelect: @Composable () -> Unit = {},
)
