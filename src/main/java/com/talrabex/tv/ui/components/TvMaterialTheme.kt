package com.talrabex.tv.ui.components

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable

/**
 * Every member reads through to MaterialTheme, so anything provided by an enclosing MaterialTheme
 * shows up here too. No separate TV theme values are kept.
 */
object TvMaterialTheme {
    /**
     * Retrieves the current [Typography] at the call site's position in the hierarchy.
     */
    val typography: Typography
        @Composable
        get() = MaterialTheme.typography

    /**
     * Retrieves the current [ColorScheme] at the call site's position in the hierarchy.
     */
    val colorScheme: ColorScheme
        /**
         * Callers see the colour scheme supplied by the nearest MaterialTheme above them.
         */
        @Composable
        get() = MaterialTheme.colorScheme

    /**
     * Retrieves the current [Shapes] at the call site's position in the hierarchy.
     */
    val shapes: Shapes
        /**
         * Shapes come from the nearest MaterialTheme ancestor as well.
         */
        @Composable
        get() = MaterialTheme.shapes
}
