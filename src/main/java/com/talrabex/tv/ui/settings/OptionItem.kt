/*
 * Describes one settings row: its texts, a composable leading slot and an optional click action.
 */
package com.talrabex.tv.ui.settings

import androidx.compose.runtime.Composable

data class OptionItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val leading: @Composable () -> Unit,
    val onClick: () -> Unit = {}
)
