package com.talrabex.tv.ui.movies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

/** The title bar's actions: each opens its dialog. */
@Composable
internal fun MoviesScreenBackdropActions(
    searchDialogOpen: MutableState<Boolean>,
    sortDialogOpen: MutableState<Boolean>,
    hideCategoriesDialogOpen: MutableState<Boolean>,
) {
    // Each button only sets its flag to true. Closing a dialog is left to the owner of the state,
    // so pressing a button while its dialog is open changes nothing.
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        TvTonalButton(text = "Search", onClick = { searchDialogOpen.value = true })
        TvTonalButton(text = "Sort", onClick = { sortDialogOpen.value = true })
        TvTonalButton(text = "Hide categories", onClick = { hideCategoriesDialogOpen.value = true })
    }
}
