/*
 * Holds the icon, labels and click handler of one home quick action.
 */
package com.talrabex.tv.ui.home

import androidx.compose.ui.graphics.vector.ImageVector

internal data class QuickActionData(
    val icon: ImageVector,
    val label: String,
    val subtitle: String,
    val onClick: () -> Unit,
)
