/*
 * Builds the movie detail screen from a full-size backdrop with a padded column of text and
 * controls over it. BackdropContent holds the movie, the favorite flag and four callbacks, and
 * shows them through Content, which can only be called inside a Box scope. The column runs in a
 * fixed order: title, metadata, an optional watch-progress bar, action buttons, an optional plot,
 * then InfoSection. All four callbacks are passed unchanged to ActionButtons, and this class never
 * calls them itself.
 */
package com.talrabex.tv.ui.movies

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.talrabex.data.model.MovieEntity
import com.talrabex.tv.ui.components.ProgressBar
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.components.calculateProgress
import com.talrabex.tv.ui.theme.LunaColors

/**
 * Holds state only. Changing a callback or isFavorite means building a new instance, because these
 * fields are read-only.
 */
internal class BackdropContent(
    private val movie: MovieEntity,
    private val onPlay: () -> Unit,
    private val onResume: () -> Unit,
    private val onAddToList: () -> Unit,
    private val onToggleFavorite: () -> Unit,
    private val isFavorite: Boolean
) {
    @Composable
    fun BoxScope.Content() {
        // focusGroup makes the backdrop and column one focus group, so D-pad navigation between
        // their children is handled as a unit.
        Box(
        modifier = Modifier
            .fillMaxSize()
            .focusGroup(), 
        contentAlignment = Alignment.TopStart
    ) {
        // Background
        HeroBackdrop(movie = movie)

        // Content
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 60.dp, top = 80.dp, end = 60.dp, bottom = 60.dp)
                .focusable(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Weighted spacer pushes the content down
            Spacer(modifier = Modifier.weight(0.4f))

            // Title
            TvText(
                text = movie.movie_name,
                style = TvMaterialTheme.typography.displayLarge,
                color = Color.White,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(bottom = 16.dp)
            )

            // Metadata Row
            MetadataRow(movie = movie)

            // Progress Bar (if applicable)
            val progress = calculateProgress(movie.continue_watch, movie.duration)
            // The bar shows only for a movie that is partly watched. A progress of 0.5 shows it,
            // while 0 (not started) and 0.98 or more (treated as finished) hide both the bar and
            // its spacer.
            if (progress > 0f && progress < 0.98f) {
                Spacer(modifier = Modifier.height(16.dp))
                ProgressBar(
                    progress = progress,
                    modifier = Modifier.fillMaxWidth(0.6f),
                    height = 8.dp,
                    trackColor = Color.White.copy(alpha = 0.15f),
                    progressColor = LunaColors.AuroraMagenta
                )
            }

            // This gap is always present, so the buttons sit 32dp below either the bar or the
            // metadata row.
            Spacer(modifier = Modifier.height(32.dp))

            // Actions
            ActionButtons(
                movie = movie,
                onPlay = onPlay,
                onResume = onResume,
                onToggleFavorite = onToggleFavorite,
                onAddToList = onAddToList,
                isFavorite = isFavorite
            )

            Spacer(modifier = Modifier.height(32.dp))

            // Plot
            movie.plot?.takeIf { it.isNotBlank() }?.let { plot ->
                TvText(
                    text = "Overview",
                    style = TvMaterialTheme.typography.titleLarge,
                    color = Color.White,
                    modifier = Modifier.padding(bottom = 12.dp)
                )
                // The heading and the text appear only when plot is non-null and not blank. The
                // text stops at four lines, with line height set to 1.3 times the bodyLarge value.
                TvText(
                    text = plot,
                    style = TvMaterialTheme.typography.bodyLarge,
                    color = Color.White.copy(alpha = 0.85f),
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis,
                    lineHeight = TvMaterialTheme.typography.bodyLarge.lineHeight * 1.3f
                )
            }

            // This spacer stays even when the plot is skipped, so InfoSection always keeps a 24dp
            // gap.
            Spacer(modifier = Modifier.height(24.dp))

            // Metadata Details
            InfoSection(movie = movie)
        }
    }
    }
}
