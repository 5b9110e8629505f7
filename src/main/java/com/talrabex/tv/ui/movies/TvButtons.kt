package com.talrabex.tv.ui.movies

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talrabex.tv.ui.components.Button
import com.talrabex.tv.ui.components.ButtonDefaults
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors

/** The main action of a row: filled, bright. */
@Composable
internal fun TvPrimaryButton(text: String, onClick: () -> Unit, focusRequester: FocusRequester? = null) =
    TvActionButton(text, onClick, focusRequester, LunaColors.SoftSky, LunaColors.DeepIndigo, null)

/** A second action: outlined on a faint fill. */
@Composable
internal fun TvSecondaryButton(text: String, onClick: () -> Unit, focusRequester: FocusRequester? = null) =
    TvActionButton(text, onClick, focusRequester, Color.White.copy(alpha = 0.08f), Color.White, BorderStroke(1.dp, LunaColors.SoftSky))

/** A quiet action such as Back: tinted fill, no outline. */
@Composable
internal fun TvTonalButton(text: String, onClick: () -> Unit, focusRequester: FocusRequester? = null) =
    TvActionButton(text, onClick, focusRequester, LunaColors.VioletIndigo.copy(alpha = 0.5f), Color.White, null)

/**
 * This is the shared body of the three styles, which differ only in colours and border. A null
 * focusRequester leaves the modifier empty, so code can move focus only to buttons given a
 * requester. contentColor is passed to the text directly as well as through the button colours.
 */
@Composable
private fun TvActionButton(
    text: String,
    onClick: () -> Unit,
    focusRequester: FocusRequester?,
    containerColor: Color,
    contentColor: Color,
    border: BorderStroke?,
) = Button(
    onClick = onClick,
    modifier = if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier,
    shape = RoundedCornerShape(12.dp),
    colors = ButtonDefaults.buttonColors(containerColor = containerColor, contentColor = contentColor),
    border = border,
) { TvText(text = text, color = contentColor) }
