package com.talrabex.tv.ui.home

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One of the home screen's main cards: its title, count line, last-update line and icon, with its
 * click action.
 */
internal data class HomeActionData(
    val title: String,
    val tagline: String,
    val lastUpdate: String,
    val icon: ImageVector,
    val onClick: () -> Unit
)
