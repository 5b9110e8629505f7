package com.talrabex.tv.ui.movies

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
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.talrabex.data.model.CategoryEntity
import com.talrabex.data.model.MovieEntity
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors
import kotlinx.coroutines.flow.map

/** Search by title in the visible categories; a result opens its details. */
@Composable
internal fun MovieSearchDialog(
    vm: MoviesViewModel,
    isAllwinnerDevice: Boolean,
    onMovieSelected: (MovieEntity) -> Unit,
    onDismiss: () -> Unit,
) {
    var searchQuery by remember { mutableStateOf("") }
    val results by vm.searchResults.collectAsState()
    val fieldFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) { fieldFocus.focusSearchFieldAfterDelay() }
    MoviesDialogPanel(title = "Search movies", onDismiss = onDismiss) {
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { searchQuery = it },
            singleLine = true,
            placeholder = { TvText("Movie title") },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { if (searchQuery.isNotBlank()) vm.searchMovies(searchQuery) }),
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(fieldFocus)
                .onPreviewKeyEvent { handleEnterKey(it, vm, searchQuery) },
        )
        MovieGrid(
            movies = results,
            onMovieClick = { selectMovie(it, onMovieSelected) },
            onMovieFocus = {},
            focusedMovieId = null,
            onFocusRestored = {},
            isAllwinnerDevice = isAllwinnerDevice,
        )
    }
}

/** The sort choices for a category's grid; the current one is ticked. */
@Composable
internal fun MovieSortDialog(vm: MoviesViewModel, onDismiss: () -> Unit) {
    val current by vm.moviesSortOption.collectAsState()
    val labels = mapOf(
        MoviesSortOption.BY_ORDER to "Default order",
        MoviesSortOption.BY_NAME to "Name",
        MoviesSortOption.BY_RATING to "Rating",
        MoviesSortOption.BY_DATE to "Recently added",
    )
    MoviesDialogPanel(title = "Sort movies", onDismiss = onDismiss) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(MoviesSortOption.entries) { option ->
                DialogRow(text = labels.getValue(option), checked = option == current) {
                    vm.setMoviesSortOption(option)
                    onDismiss()
                }
            }
        }
    }
}

/** Every category the profile may see; a tick marks a hidden one, a click toggles it. */
@Composable
internal fun MovieHideCategoriesDialog(vm: MoviesViewModel, onDismiss: () -> Unit) {
    val categories by remember(vm) { vm.allCategoriesForHideDialog }.collectAsState(initial = emptyList())
    val hiddenIds by remember(vm) { vm.getHiddenCategories().map { list -> list.map { it.categoryServerId }.toSet() } }
        .collectAsState(initial = emptySet())
    MoviesDialogPanel(title = "Hide categories", onDismiss = onDismiss) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(categories, key = { it.id }) { category: CategoryEntity ->
                DialogRow(text = category.category_name, checked = category.category_id in hiddenIds) {
                    toggleCategoryHidden(vm, category)
                }
            }
        }
    }
}

@Composable
private fun MoviesDialogPanel(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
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
private fun DialogRow(text: String, checked: Boolean, onClick: () -> Unit) {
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
