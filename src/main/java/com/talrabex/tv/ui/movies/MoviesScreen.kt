package com.talrabex.tv.ui.movies

import android.os.Build
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.talrabex.data.model.MovieEntity
import com.talrabex.tv.ui.theme.CosmicBackdrop
import kotlinx.coroutines.flow.flowOf

/**
 * The Movies screen: owns the screen state that [MoviesScreenBackdropContent] lays out, the
 * search, sort and hide dialogs, and the player over them. [openMovieId] (a movie chosen in
 * Search) opens on that movie's details; the title bar's back arrow calls [onBack].
 */
@Composable
fun MoviesScreen(vm: MoviesViewModel, openMovieId: Int? = null, onBack: () -> Unit = {}) {
    val ui = vm.ui.collectAsState()
    val searchDialogOpen = remember { mutableStateOf(false) }
    val sortDialogOpen = remember { mutableStateOf(false) }
    val hideCategoriesDialogOpen = remember { mutableStateOf(false) }
    // openMovieId is only the initial value. Changes to the argument later are ignored, because
    // this remember has no key.
    val expandedMovieId = remember { mutableStateOf(openMovieId) }
    val focusedMovie = remember { mutableStateOf<MovieEntity?>(null) }
    val pendingGridFocusId = remember { mutableStateOf<Int?>(null) }
    val playingMovie = remember { mutableStateOf<MovieEntity?>(null) }
    val moviesSorted = remember { derivedStateOf { ui.value.movies } }
    // Checked once per composition lifetime. A hardware name starting with "sun", in any case,
    // sets the flag.
    val isAllwinnerDevice = remember { Build.HARDWARE.startsWith("sun", ignoreCase = true) }

    val expandedId = expandedMovieId.value
    // The flow is rebuilt only when the expanded id changes, and null gives a flow of null. It
    // reads null briefly after each switch, until the new flow emits.
    val expandedMovie = remember(expandedId) { expandedId?.let(vm::observeMovie) ?: flowOf(null) }
        .collectAsState(initial = null)
    // Details (plot, cast, ...) are fetched when a movie is opened; the repository skips movies
    // that already have them.
    LaunchedEffect(expandedId) { expandedId?.let { vm.ensureDetailsFor(it) } }

    // Built once per view model. The lambdas capture the state holders, not their values, so they
    // read current values when called. restoreGridFocus copies the focused movie's id into
    // pendingGridFocusId for the grid to target.
    val content = remember(vm) {
        MoviesScreenBackdropContent(
            restoreGridFocus = { pendingGridFocusId.value = focusedMovie.value?.id },
            expandedMovie = expandedMovie,
            vm = vm,
            searchDialogOpen = searchDialogOpen,
            sortDialogOpen = sortDialogOpen,
            hideCategoriesDialogOpen = hideCategoriesDialogOpen,
            isAllwinnerDevice = isAllwinnerDevice,
            ui = ui,
            moviesSorted = moviesSorted,
            expandedMovieId = expandedMovieId,
            focusedMovie = focusedMovie,
            pendingGridFocusId = pendingGridFocusId,
            playingMovie = playingMovie,
            onBack = onBack,
        )
    }
    CosmicBackdrop(modifier = Modifier.fillMaxSize()) {
        content(this)
        // Dialogs are drawn after the content so they sit above it, and the player is drawn last,
        // above everything.
        if (searchDialogOpen.value) {
            MovieSearchDialog(
                vm = vm,
                isAllwinnerDevice = isAllwinnerDevice,
                onMovieSelected = {
                    searchDialogOpen.value = false
                    expandedMovieId.value = it.id
                },
                onDismiss = {
                    searchDialogOpen.value = false
                    vm.clearSearchResults()
                },
            )
        }
        if (sortDialogOpen.value) MovieSortDialog(vm, onDismiss = { sortDialogOpen.value = false })
        if (hideCategoriesDialogOpen.value) {
            MovieHideCategoriesDialog(vm, onDismiss = { hideCategoriesDialogOpen.value = false })
        }
        // Always composed. It receives null when nothing is playing, and closing it sets
        // playingMovie back to null.
        MoviePlayerScreen(
            movie = playingMovie.value,
            onDismiss = { playingMovie.value = null },
            onProgressUpdate = { movieId, positionMs, durationMs -> vm.updateMovieProgress(movieId, positionMs, durationMs) },
        )
    }
}
