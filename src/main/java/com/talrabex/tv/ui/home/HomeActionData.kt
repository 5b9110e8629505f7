package com.talrabex.tv.ui.home

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private to this file, so only home screen code in this file can build these action entries.
 */
private data class HomeActionData(
    val title: String,
    val tagline: String,
    val meta: String,
    val icon: ImageVector,
    val onClick: () -> Unit
)
