/*
 * Renders a horizontal preview card for one movie: a cropped poster, a text column with title, up
 * to four genre chips, a three-line plot and an optional progress bar, then a column of three
 * buttons. Nothing is drawn when the movie is null. The progress bar and the first button's label
 * and action both depend on continue_watch falling in 1..99, so 0, 100 or null shows Play with no
 * bar. The caller owns all four callbacks and the playFocus requester, which only the first button
 * uses.
 */
package com.talrabex.tv.ui.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.talrabex.data.model.MovieEntity
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors

@Composable
internal fun PreviewRowContent(
    movie: MovieEntity?,
    onResume: () -> Unit,
    onPlay: () -> Unit,
    playFocus: FocusRequester,
    onMoreDetails: () -> Unit,
    onDismiss: () -> Unit,
) {
    // A null movie returns before any layout, so nothing is emitted and playFocus is left attached
    // to no button.
    movie ?: return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .height(220.dp)
                .width(150.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(LunaColors.MidnightPlum),
        ) {
            // Uses movie_image, falling back to movie_icon only when movie_image is null; Crop
            // scaling fills the 150 by 220 dp frame whatever the image's shape.
            AsyncImage(
                model = movie.movie_image ?: movie.movie_icon,
                contentDescription = movie.movie_name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        Spacer(modifier = Modifier.width(16.dp))
        // weight(1f) gives this column only the width left after the poster, spacers and buttons,
        // so long titles and plots ellipsize instead of pushing the buttons aside.
        Column(modifier = Modifier.weight(1f)) {
            TvText(
                text = movie.movie_name,
                color = Color.White,
                style = TvMaterialTheme.typography.headlineLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(6.dp))
            // Splits the comma-separated genre string, trims each piece and keeps the first four;
            // "Drama, Crime,Thriller" gives three chips, and a trailing comma yields a chip with
            // no text.
            val genres = movie.genre?.split(',')?.map { it.trim() }?.take(4)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                genres?.forEach { g ->
                    TvText(
                        g,
                        modifier = Modifier
                            .background(
                                color = LunaColors.VioletIndigo.copy(alpha = 0.2f),
                                shape = RoundedCornerShape(10.dp),
                            )
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                        color = LunaColors.SoftSky,
                        style = TvMaterialTheme.typography.labelLarge,
                    )
                }
            }
            Spacer(modifier = Modifier.height(10.dp))
            TvText(
                text = movie.plot.orEmpty(),
                color = Color(0xFFEBEEF5),
                style = TvMaterialTheme.typography.bodyLarge,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
            val continuePercent = movie.continue_watch
            // The value is read as percent watched, and only partial progress shows a bar, so 0
            // and 100 hide it just as null does.
            if (continuePercent != null && continuePercent in 1..99) {
                Spacer(modifier = Modifier.height(12.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .background(LunaColors.SoftSky.copy(alpha = 0.25f), RoundedCornerShape(3.dp)),
                ) {
                    // The fill takes the percent over 100 of the track width; 40 fills 40% of it.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(fraction = continuePercent / 100f)
                            .height(6.dp)
                            .background(LunaColors.BrandRed, RoundedCornerShape(3.dp)),
                    )
                }
            }
        }
        Spacer(modifier = Modifier.width(16.dp))
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.End,
        ) {
            // Null becomes 0 so the same 1..99 test decides the button; 40 shows Resume and calls
            // onResume, while 0 or 100 shows Play and calls onPlay.
            val continuePercent = movie.continue_watch ?: 0
            val hasResume = continuePercent in 1..99
            // playFocus is bound to this button under either label, so the caller can focus the
            // primary action.
            TvPrimaryButton(text = if (hasResume) "Resume" else "Play", onClick = if (hasResume) onResume else onPlay, focusRequester = playFocus)
            TvSecondaryButton(text = "More details", onClick = onMoreDetails)
            TvTonalButton(text = "Back", onClick = onDismiss)
        }
    }
}
