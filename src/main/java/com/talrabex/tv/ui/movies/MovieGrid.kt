package com.talrabex.tv.ui.movies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.talrabex.data.model.MovieEntity
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors

/**
 * Poster cards of [movies]. The card of [focusedMovieId] takes focus once (for example after the
 * detail closes), then [onFocusRestored] is called. On Allwinner boxes posters are decoded into
 * software bitmaps (their GPUs draw hardware bitmaps badly).
 */
@Composable
internal fun MovieGrid(
    movies: List<MovieEntity>,
    onMovieClick: (MovieEntity) -> Unit,
    onMovieFocus: (MovieEntity) -> Unit,
    focusedMovieId: Int?,
    onFocusRestored: () -> Unit,
    modifier: Modifier = Modifier,
    isAllwinnerDevice: Boolean = false,
) {
    val context = LocalContext.current
    // Adaptive fits as many columns of at least 180 dp as the width allows. For example, 1000 dp
    // with 16 dp gaps gives (1000 + 16) / (180 + 16) = 5 columns of 187.2 dp each.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(180.dp),
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Keying by id keeps each remembered FocusRequester with its movie when the list changes.
        // Duplicate movie ids would make the grid throw.
        items(movies, key = { it.id }) { movie ->
            val focusRequester = remember { FocusRequester() }
            // Only the target card launches the effect, and only once for each new focusedMovieId.
            // A target card that has not been laid out runs nothing until it is composed.
            if (movie.id == focusedMovieId) {
                LaunchedEffect(focusedMovieId) {
                    // requestFocus throws if the requester is not attached yet. runCatching
                    // swallows that, and onFocusRestored is still called, so the caller clears its
                    // pending id and does not retry.
                    runCatching { focusRequester.requestFocus() }
                    onFocusRestored()
                }
            }
            TvCard(
                onClick = { onMovieClick(movie) },
                modifier = Modifier
                    .focusRequester(focusRequester)
                    .onFocusChanged { if (it.isFocused) onMovieFocus(movie) },
                shape = RoundedCornerShape(12.dp),
                colors = TvCardDefaults.cardColors(containerColor = LunaColors.MidnightPlum.copy(alpha = 0.8f)),
            ) {
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(movie.movie_image ?: movie.movie_icon)
                        .allowHardware(!isAllwinnerDevice)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f),
                    contentScale = ContentScale.Crop,
                )
                TvText(
                    text = movie.movie_name,
                    modifier = Modifier.padding(8.dp),
                    color = Color.White,
                    style = TvMaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
