/*
 * Immutable sizing values that rememberUiSizing builds and LocalUiSizing carries.
 */
package com.talrabex.tv.ui.theme

data class UiSizing(
    val scale: Float,
    val fontScale: Float,
    val isCompact: Boolean,
)
