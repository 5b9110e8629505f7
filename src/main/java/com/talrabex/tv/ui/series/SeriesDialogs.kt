package com.talrabex.tv.ui.series

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.talrabex.data.model.SeriesEntity
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.movies.DialogRow
import com.talrabex.tv.ui.movies.MoviesDialogPanel
import kotlinx.coroutines.flow.map

/** Search by title; a result opens its details. */
@Composable
internal fun SeriesSearchDialog(vm: SeriesViewModel, onSeriesSelected: (SeriesEntity) -> Unit, onDismiss: () -> Unit) {
    var searchQuery by remember { mutableStateOf("") }
    val results by vm.searchResults.collectAsState()
    val fieldFocus = remember { FocusRequester() }
    // requestFocus throws if the field is not attached yet. runCatching drops that failure, and
    // focus stays where it was.
    LaunchedEffect(Unit) { runCatching { fieldFocus.requestFocus() } }
    MoviesDialogPanel(title = "Search series", onDismiss = onDismiss) {
        // Typing only updates the field. The search runs on the keyboard's Search action.
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { searchQuery = it },
            singleLine = true,
            placeholder = { TvText("Series title") },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { vm.searchSeries(searchQuery) }),
            modifier = Modifier.fillMaxWidth().focusRequester(fieldFocus),
        )
        // The grid shows vm.searchResults, not a filter on searchQuery, so it changes only after a
        // search runs.
        SeriesGrid(series = results, onSeriesClick = onSeriesSelected)
    }
}

/** The sort choices for the grid; the current one is ticked. */
@Composable
internal fun SeriesSortDialog(vm: SeriesViewModel, onDismiss: () -> Unit) {
    val current by vm.seriesSortOption.collectAsState()
    // getValue throws for an option missing from this map, so every SeriesSortOption needs a label
    // here.
    val labels = mapOf(
        SeriesSortOption.BY_ORDER to "Default order",
        SeriesSortOption.BY_NAME to "Name",
        SeriesSortOption.BY_RATING to "Rating",
        SeriesSortOption.BY_DATE to "Recently added",
    )
    MoviesDialogPanel(title = "Sort series", onDismiss = onDismiss) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(SeriesSortOption.entries) { option ->
                DialogRow(text = labels.getValue(option), checked = option == current) {
                    // The choice is stored first, and then the dialog closes.
                    vm.setSeriesSortOption(option)
                    onDismiss()
                }
            }
        }
    }
}

/** Every category the profile may see; a tick marks a hidden one, a click toggles it. */
@Composable
internal fun SeriesHideCategoriesDialog(vm: SeriesViewModel, onDismiss: () -> Unit) {
    // remember(vm) keeps the same flow across recompositions. A new flow on each recomposition
    // would restart collection from the empty initial value.
    val categories by remember(vm) { vm.getAllCategoriesForHideDialog() }.collectAsState(initial = emptyList())
    // The hidden list holds server ids, so the tick compares each one with category_id, not with
    // the local id.
    val hiddenIds by remember(vm) { vm.getHiddenCategories().map { list -> list.map { it.categoryServerId }.toSet() } }
        .collectAsState(initial = emptySet())
    MoviesDialogPanel(title = "Hide categories", onDismiss = onDismiss) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(categories, key = { it.id }) { category ->
                DialogRow(text = category.category_name, checked = category.category_id in hiddenIds) {
                    // The dialog stays open after a toggle. The tick changes once
                    // getHiddenCategories emits again.
                    vm.toggleCategoryHidden(category)
                }
            }
        }
    }
}
