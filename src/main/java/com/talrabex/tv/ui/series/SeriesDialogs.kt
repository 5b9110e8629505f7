package com.talrabex.tv.ui.series

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.talrabex.data.model.SeriesEntity
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors
import kotlinx.coroutines.flow.map

/** Search by title; a result opens its details. */
@Composable
internal fun SeriesSearchDialog(vm: SeriesViewModel, onSeriesSelected: (SeriesEntity) -> Unit, onDismiss: () -> Unit) {
    var searchQuery by remember { mutableStateOf("") }
    val results by vm.searchResults.collectAsState()
    val fieldFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) { runCatching { fieldFocus.requestFocus() } }
    SeriesDialogPanel(title = "Search series", onDismiss = onDismiss) {
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { searchQuery = it },
            singleLine = true,
            placeholder = { TvText("Series title") },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { vm.searchSeries(searchQuery) }),
            modifier = Modifier.fillMaxWidth().focusRequester(fieldFocus),
        )
        SeriesGrid(series = results, onSeriesClick = onSeriesSelected)
    }
}

/** The sort choices for the grid; the current one is ticked. */
@Composable
internal fun SeriesSortDialog(vm: SeriesViewModel, onDismiss: () -> Unit) {
    val current by vm.seriesSortOption.collectAsState()
    val labels = mapOf(
        SeriesSortOption.BY_ORDER to "Default order",
        SeriesSortOption.BY_NAME to "Name",
        SeriesSortOption.BY_RATING to "Rating",
        SeriesSortOption.BY_DATE to "Recently added",
    )
    SeriesDialogPanel(title = "Sort series", onDismiss = onDismiss) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(SeriesSortOption.entries) { option ->
                SeriesDialogRow(text = labels.getValue(option), checked = option == current) {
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
    val categories by remember(vm) { vm.getAllCategoriesForHideDialog() }.collectAsState(initial = emptyList())
    val hiddenIds by remember(vm) { vm.getHiddenCategories().map { list -> list.map { it.categoryServerId }.toSet() } }
        .collectAsState(initial = emptySet())
    SeriesDialogPanel(title = "Hide categories", onDismiss = onDismiss) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(categories, key = { it.id }) { category ->
                SeriesDialogRow(text = category.category_name, checked = category.category_id in hiddenIds) {
                    vm.toggleCategoryHidden(category)
                }
            }
        }
    }
}

@Composable
private fun SeriesDialogPanel(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    BackHandler(onBack = onDismiss)
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .width(900.dp)
                .background(LunaColors.MidnightPlum, RoundedCornerShape(20.dp))
                .padding(32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            TvText(text = title, color = Color.White, style = TvMaterialTheme.typography.headlineMedium)
            content()
        }
    }
}

@Composable
private fun SeriesDialogRow(text: String, checked: Boolean, onClick: () -> Unit) {
    TvCard(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = TvCardDefaults.cardColors(containerColor = if (checked) LunaColors.VioletIndigo else LunaColors.DeepIndigo),
    ) {
        TvText(
            text = if (checked) "\u2713 $text" else text,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 14.dp),
            color = Color.White,
            style = TvMaterialTheme.typography.titleMedium,
        )
    }
}
