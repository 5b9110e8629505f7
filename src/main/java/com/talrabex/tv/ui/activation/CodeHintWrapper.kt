/*
 * Builds the decoration box for the code field: a faint "Enter your code" placeholder is emitted
 * while state.code is empty, and the real text field, passed in as inner, is always drawn after
 * it.
 */
package com.talrabex.tv.ui.activation

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.talrabex.tv.ui.components.Text

@Composable
internal fun CodeHintWrapper(
    state: ActivationState,
): @Composable (@Composable () -> Unit) -> Unit {
    return { inner ->
        if (state.code.isEmpty()) {
            Text(
                text = "Enter your code",
                color = Color.White.copy(alpha = 0.45f),
                fontSize = 18.sp
            )
        }
        inner()
    }
}
