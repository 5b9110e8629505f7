/*
 * Builds the text content for the activate button as a RowScope lambda, showing "Activating..."
 * instead of "Activate" while state.loading is true so the label tracks an activation in progress.
 */
package com.talrabex.tv.ui.activation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.talrabex.tv.ui.components.Text

@Composable
internal fun ActivateButtonLabel(
    state: ActivationState,
): @Composable RowScope.() -> Unit {
    // The returned lambda reads state when it runs, so the caller must build a new label for each
    // new state.
    return {
        Text(
            text = if (state.loading) "Activating..." else "Activate",
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color.White
        )
    }
}
