/*
 * Builds the movies screen: a title bar with action buttons sits above a row that holds a category
 * rail and a movie grid, and a movie detail view is drawn after them. All screen state lives in
 * State and MutableState holders that the caller passes in, and this class only reads and writes
 * them. Clicking a grid item stores its id in expandedMovieId. Dismissing the detail view clears
 * that id and calls restoreGridFocus. Play and resume both set playingMovie and record the view
 * through the view model.
 */
package com.talrabex.tv.ui.movies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.talrabex.data.model.MovieEntity
import com.talrabex.tv.ui.components.ScreenTitleBar
import com.talrabex.tv.ui.theme.LocalUiSizing

import kotlinx.coroutines.flow.flowOf

/**
 * Keeps the caller's state holders as fields, so the composable body reads and writes the same
 * instances the caller observes and stores nothing of its own.
 */
internal class MoviesScreenBackdropContent(
    private val restoreGridFocus: () -> Unit,
    private val expandedMovie: State<MovieEntity?>,
    private val vm: MoviesViewModel,
    private val searchDialogOpen: MutableState<Boolean>,
    private val sortDialogOpen: MutableState<Boolean>,
    private val hideCategoriesDialogOpen: MutableState<Boolean>,
    private val isAllwinnerDevice: Boolean,
    private val ui: State<MoviesUiState>,
    private val moviesSorted: State<List<MovieEntity>>,
    private val expandedMovieId: MutableState<Int?>,
    private val focusedMovie: MutableState<MovieEntity?>,
    private val pendingGridFocusId: MutableState<Int?>,
    private val playingMovie: MutableState<MovieEntity?>,
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        val uiSizing = LocalUiSizing.current
        // Outer padding scales with the UI size factor. A scale of 1.5 gives 24.dp, and the title
        // bar's bottom padding is half of that, 12.dp.
        val outerPadding = 16.dp * uiSizing.scale
        // The rail has a fixed width, so only the grid, which is weighted, grows or shrinks with
        // the screen width.
        val railWidth = if (uiSizing.isCompact) 280.dp else 320.dp
        val betweenSpacing = if (uiSizing.isCompact) 16.dp else 20.dp
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ScreenTitleBar(
                title = "Movies",
                onBack = onBack,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = outerPadding, top = outerPadding, end = outerPadding, bottom = outerPadding / 2),
                actions = {
                    MoviesScreenBackdropActions(
                        searchDialogOpen = searchDialogOpen,
                        sortDialogOpen = sortDialogOpen,
                        hideCategoriesDialogOpen = hideCategoriesDialogOpen
                    )
                }
            )

                // Column measures its children in order, so this row fills only the height left
                // below the title bar.
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(outerPadding),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Selecting a category only informs the view model, and any new category list
                    // or selection comes back through ui.
                    CategoryRail(
                        categories = ui.value.categories,
                        selectedCategoryId = ui.value.selectedCategoryId,
                        onCategorySelected = { vm.selectCategory(it) },
                        modifier = Modifier
                            .width(railWidth)
                            .fillMaxHeight()
                    )

                    Spacer(Modifier.width(betweenSpacing))

                    // pendingGridFocusId asks the grid to focus one movie. onFocusRestored clears
                    // it, so the grid makes that request only once and does not pull focus back on
                    // later recompositions.
                    MovieGrid(
                        movies = moviesSorted.value,
                        onMovieClick = { expandedMovieId.value = it.id },
                        onMovieFocus = { focusedMovie.value = it },
                        focusedMovieId = pendingGridFocusId.value,
                        onFocusRestored = { pendingGridFocusId.value = null },
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        isAllwinnerDevice = isAllwinnerDevice
                    )
                }
            }

        // When no movie is expanded, flowOf(false) stands in, so collectAsState always has a flow
        // to collect and the heart shows as not favourite.
        val movieFavorite = expandedMovie.value?.let { vm.isMovieFavorite(it.movie_id) } ?: flowOf(false)
        val isFavorite by movieFavorite.collectAsState(initial = false)
        // The detail screen is composed every time and gets a null movie when nothing is expanded.
        // isPlayerShowing turns true as soon as playingMovie is set by play or resume.
        MovieDetailScreen(
            movie = expandedMovie.value,
            onDismiss = {
                expandedMovieId.value = null
                restoreGridFocus()
            },
            onPlay = { 
                // Play the movie
                val movie = expandedMovie.value
                if (movie != null) {
                    // Set the movie to play
                    playingMovie.value = movie
                    
                    // Track as watched movie
                    vm.trackMovieViewed(movie)
                }
            },
            onResume = {
                // Play again from the saved position
                val movie = expandedMovie.value
                if (movie != null) {
                    // Set the movie to play
                    playingMovie.value = movie
                    
                    // Track watch again
                    vm.trackMovieViewed(movie)
                }
            },
            onToggleFavorite = { 
                expandedMovie.value?.let { movie ->
                    vm.toggleFavorite(movie)
                }
            },
            isFavorite = isFavorite,
            isPlayerShowing = playingMovie.value != null,
            modifier = Modifier.fillMaxSize()
        )
    }
}
