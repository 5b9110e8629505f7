/*
 * Renders a full-screen movie detail overlay for a TV interface and routes its back, play, resume
 * and favorite actions to caller callbacks. MovieDetailScreen decides visibility from the nullable
 * movie and the player flag, then hands the movie and callbacks to BackdropContent inside a
 * CosmicBackdrop. The split layout puts HeroBackdrop artwork on the left and, on the right, a
 * title, MetadataRow, ActionButtons and InfoSection, each reading fields of the same MovieEntity
 * and omitting pieces whose fields are missing. ActionButtons owns the only FocusRequester, placed
 * on the primary button, so D-pad focus starts there for each movie shown.
 */
package com.talrabex.tv.ui.movies

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.talrabex.data.model.MovieEntity
import com.talrabex.tv.ui.FocusDelays
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.CosmicBackdrop
import com.talrabex.tv.ui.theme.LunaColors
import kotlinx.coroutines.delay

/** Full-screen TV movie detail overlay. */
@Composable
fun MovieDetailScreen(
    movie: MovieEntity?,
    onDismiss: () -> Unit,
    onPlay: () -> Unit,
    onResume: () -> Unit,
    onAddToList: () -> Unit = {},
    onToggleFavorite: () -> Unit = {},
    isFavorite: Boolean = false,
    isPlayerShowing: Boolean = false,
    modifier: Modifier = Modifier
) {
    // True only when there is a movie and the player is not on top; for example, a movie set with
    // isPlayerShowing true gives false, so the overlay stays composed under the player but stops
    // consuming the back press.
    val showOverlay = movie != null && !isPlayerShowing

    // When enabled, back calls onDismiss instead of the default back handling; when disabled, the
    // press falls through to the next registered handler.
    BackHandler(enabled = showOverlay, onBack = onDismiss)

    // Visibility follows only movie != null, not isPlayerShowing, so the fade runs when a movie is
    // set or cleared, not when the player opens or closes.
    AnimatedVisibility(
        visible = movie != null,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // Smart-casts the nullable parameter so the content below receives a non-null MovieEntity.
        movie?.let { m ->
            CosmicBackdrop(modifier = Modifier.fillMaxSize()) {
                // Builds a BackdropContent from the movie, callbacks and favorite flag and invokes
                // its Content member with that instance as receiver; a new instance is created on
                // every recomposition of this lambda.
                with(BackdropContent(m, onPlay, onResume, onAddToList, onToggleFavorite, isFavorite)) { Content() }
            }
        }
    }
}

/** The split detail layout: poster on the left, title, actions and info on the right. */
@Composable
private fun MovieDetailRow(
    movie: MovieEntity,
    onPlay: () -> Unit,
    onResume: () -> Unit,
    onAddToList: () -> Unit,
    onToggleFavorite: () -> Unit,
    isFavorite: Boolean
) {
                // The two weights split the full width 65 to 35, so on a 1920-pixel-wide screen
                // the artwork gets about 1248 pixels and the details column about 672 before
                // padding.
                Row(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Left section: poster image
                    Box(
                        modifier = Modifier
                            .weight(0.65f)
                            .fillMaxHeight()
                    ) {
                        // HeroBackdrop fills this box, so its gradients are measured against the
                        // left section rather than the whole screen.
                        HeroBackdrop(movie = movie)
                    }

                    // Right section: movie details
                    Column(
                        modifier = Modifier
                            .weight(0.35f)
                            .fillMaxHeight()
                            .padding(horizontal = 32.dp, vertical = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(20.dp)
                    ) {
                        // Title
                        val cleanedTitle = remember(movie.movie_name) { movie.movie_name.trim().uppercase() }
                        // The title is recomputed only when movie_name changes; for example, "
                        // Heat " becomes "HEAT", and long names wrap to at most three lines before
                        // ending in an ellipsis.
                        TvText(
                            text = cleanedTitle,
                            style = TvMaterialTheme.typography.headlineSmall.copy(fontSize = 28.sp),
                            color = Color.White,
                            maxLines = 3,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.fillMaxWidth()
                        )

                        MetadataRow(movie = movie)

                        ActionButtons(
                            movie = movie,
                            onPlay = onPlay,
                            onResume = onResume,
                            onAddToList = onAddToList,
                            onToggleFavorite = onToggleFavorite,
                            isFavorite = isFavorite
                        )

                        InfoSection(movie = movie)
                    }
                }
}

/**
 * Draws the movie artwork cropped to fill its box, then layers two dark gradients on top so light
 * text over or beside it stays readable. The image source prefers movie_image and falls back to
 * movie_icon; if both are null, Coil has nothing to load.
 */
@Composable
internal fun HeroBackdrop(movie: MovieEntity) {
    // The gradient stops are in pixels, not dp. The vertical one runs from 60% black at the top,
    // through transparent at 750 px, to 95% black at 1500 px. The horizontal one fades from 70%
    // black at the left edge to clear at 1000 px. Past those ends the last colour is held, so the
    // look depends on the screen's pixel size.
    Box(modifier = Modifier.fillMaxSize()) {
        // ContentScale.Crop keeps the aspect ratio and cuts off the overflow, so a portrait poster
        // in a wide box loses its top and bottom.
        AsyncImage(
            model = movie.movie_image ?: movie.movie_icon,
            contentDescription = movie.movie_name,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Vertical vignette over the poster
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.6f),
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.95f)
                        ),
                        startY = 0f,
                        endY = 1500f
                    )
                )
        )

        // Side gradient from the left edge
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.7f),
                            Color.Transparent
                        ),
                        startX = 0f,
                        endX = 1000f
                    )
                )
        )
    }
}

/**
 * Lays out one horizontal line of optional facts: a rating pill, the duration text and up to three
 * genre pills, each drawn only when its field is non-null. The rating uses rating and falls back
 * to rate.
 */
@Composable
internal fun MetadataRow(movie: MovieEntity) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Pill style Rating
        (movie.rating ?: movie.rate)?.let { r ->
            Box(
                modifier = Modifier
                    .background(LunaColors.softSky.copy(alpha = 0.2f), RoundedCornerShape(6.dp))
                    .border(1.dp, LunaColors.softSky.copy(alpha = 0.5f), RoundedCornerShape(6.dp))
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                // Formats with one decimal through String.format, which uses the default locale,
                // so 7.46 shows as "★ 7.5", and some locales print a comma instead of a dot.
                TvText(
                    text = "★ ${String.format("%.1f", r)}",
                    style = TvMaterialTheme.typography.titleMedium,
                    color = LunaColors.softSky
                )
            }
        }

        // Duration
        movie.duration?.let { duration ->
            TvText(
                text = duration,
                style = TvMaterialTheme.typography.titleMedium,
                color = Color.White.copy(alpha = 0.8f)
            )
        }

        // Genres - pill style
        movie.genre?.split(',')?.map { it.trim() }?.take(3)?.forEach { g ->
            Box(
                modifier = Modifier
                    .background(
                        LunaColors.violetIndigo.copy(alpha = 0.3f),
                        RoundedCornerShape(6.dp)
                    )
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                // Each pill holds one trimmed entry of the comma-separated genre field; "Drama,
                // Crime ,Thriller,War" yields Drama, Crime and Thriller, and take(3) drops War.
                TvText(
                    text = g,
                    style = TvMaterialTheme.typography.labelLarge,
                    color = Color.White
                )
            }
        }
    }
}

/**
 * Shows the primary play-or-resume button and a favorite toggle side by side, and moves focus to
 * the primary button once per movie.
 */
@Composable
internal fun ActionButtons(
    movie: MovieEntity,
    onPlay: () -> Unit,
    onResume: () -> Unit,
    onAddToList: () -> Unit,
    onToggleFavorite: () -> Unit = {},
    isFavorite: Boolean = false
) {
    val playFocus = remember { FocusRequester() }
    // Keyed on movie.id, so showing a different movie restarts the coroutine and focus returns to
    // the primary button; leaving composition cancels a pending delay, so no request is made
    // afterward.
    LaunchedEffect(movie.id) {
        delay(FocusDelays.SCREEN_TRANSITION) // Short wait before requesting initial focus
        // playFocus is attached to the primary button below, which is always composed, so the
        // requester has a target when this runs.
        playFocus.requestFocus()
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null continue_watch counts as 0; for example, 0 gives "Play" calling onPlay, while 125
        // gives "Resume" calling onResume, and the same focused button is used either way.
        val hasResume = (movie.continue_watch ?: 0) > 0
        LargeActionButton(
            icon = Icons.Default.PlayArrow,
            label = if (hasResume) "Resume" else "Play",
            onClick = if (hasResume) onResume else onPlay,
            isPrimary = true,
            focusRequester = playFocus
        )

        // The icon and label reflect isFavorite as passed in; this button only reports clicks, so
        // the caller must flip isFavorite for the view to change.
        LargeActionButton(
            icon = if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
            label = if (isFavorite) "Remove from Favorites" else "Add to Favorites",
            onClick = onToggleFavorite,
            isPrimary = false
        )
    }
}

/**
 * Renders one focusable TV card with an icon and a text label. The primary style is a solid white
 * fill with black content, the secondary a 15% white fill with white content, and both get a 3 dp
 * white border when focused.
 */
@Composable
private fun LargeActionButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    isPrimary: Boolean,
    focusRequester: FocusRequester? = null
) {
    var isFocused by remember { mutableStateOf(false) }

    val bgColor = if (isPrimary) {
        Color.White
    } else {
        Color.White.copy(alpha = 0.15f)
    }

    val contentColor = if (isPrimary) {
        Color.Black
    } else {
        Color.White
    }

    // The focus requester is chained only when one is given, so only the primary button in
    // ActionButtons can receive the initial focus request.
    TvCard(
        onClick = onClick,
        shape = RoundedCornerShape(8.dp),
        colors = TvCardDefaults.cardColors(
            containerColor = bgColor
        ),
        border = BorderStroke(1.dp, if (isPrimary) Color.White else Color.White.copy(alpha = 0.25f)),
        focusedBorder = BorderStroke(3.dp, Color.White),
        modifier = Modifier
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .onFocusChanged { isFocused = it.isFocused }
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 32.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label doubles as the icon's content description, so accessibility services
            // announce the same words that are shown.
            Icon(icon, label, Modifier.size(28.dp), contentColor)
            TvText(
                text = label,
                style = TvMaterialTheme.typography.titleLarge,
                color = contentColor
            )
        }
    }
}

/**
 * Stacks labelled rows for cast, genre and quality, each omitted when its field is null or blank;
 * every label has a fixed 120 dp width, so the values start at the same horizontal position.
 */
@Composable
internal fun InfoSection(movie: MovieEntity) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Cast
        movie.cast?.takeIf { it.isNotBlank() }?.let { cast ->
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                TvText(
                    text = "Cast: ",
                    style = TvMaterialTheme.typography.bodyLarge,
                    color = Color.White.copy(alpha = 0.6f),
                    modifier = Modifier.width(120.dp)
                )
                // Long cast lists wrap to two lines at most, then end in an ellipsis.
                TvText(
                    text = cast,
                    style = TvMaterialTheme.typography.bodyLarge,
                    color = Color.White,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        // Genres
        movie.genre?.takeIf { it.isNotBlank() }?.let { genre ->
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                TvText(
                    text = "Genres: ",
                    style = TvMaterialTheme.typography.bodyLarge,
                    color = Color.White.copy(alpha = 0.6f),
                    modifier = Modifier.width(120.dp)
                )
                // Unlike MetadataRow, which shows at most three genres, this row prints the whole
                // genre string as stored, up to two lines.
                TvText(
                    text = genre,
                    style = TvMaterialTheme.typography.bodyLarge,
                    color = Color.White,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        // Quality
        movie.bitrate?.takeIf { it.isNotBlank() }?.let { bitrate ->
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                TvText(
                    text = "Quality: ",
                    style = TvMaterialTheme.typography.bodyLarge,
                    color = Color.White.copy(alpha = 0.6f),
                    modifier = Modifier.width(120.dp)
                )
                // Quality has no line limit, so a long bitrate string wraps freely.
                TvText(
                    text = bitrate,
                    style = TvMaterialTheme.typography.bodyLarge,
                    color = Color.White
                )
            }
        }
    }
}
