package com.talrabex.tv.ui.series

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talrabex.data.model.EpisodeEntity
import com.talrabex.tv.ui.components.ProgressBar
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.components.calculateProgress
import com.talrabex.tv.ui.theme.LunaColors

/** One episode of the grid: number, name and watched progress; a focused cell scrolls into view. */
@Composable
internal fun EpisodeCellSimple(
    ep: EpisodeEntity,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    bringIntoView: () -> Unit,
) {
    // bringIntoView runs every time the card gains focus, so moving through the grid with the
    // remote keeps the focused cell on screen.
    TvCard(
        onClick = onClick,
        modifier = modifier.onFocusChanged { if (it.isFocused) bringIntoView() },
        shape = RoundedCornerShape(12.dp),
        colors = TvCardDefaults.cardColors(containerColor = LunaColors.MidnightPlum.copy(alpha = 0.6f)),
    ) {
        Column(Modifier.padding(12.dp)) {
            TvText(text = "Episode ${ep.episode_number}", color = LunaColors.SoftSky, style = TvMaterialTheme.typography.labelMedium)
            TvText(
                text = ep.episode_name,
                color = Color.White,
                style = TvMaterialTheme.typography.titleSmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Same rule as the episode cards of the detail: only partly watched episodes show a bar.
            val progress = calculateProgress(ep.continue_watch, ep.duration)
            // The 0.98 bound matches the finished threshold in saveEpisodeProgress, above which
            // the stored position is reset to 0.
            if (progress > 0f && progress < 0.98f) {
                ProgressBar(progress = progress, modifier = Modifier.fillMaxWidth().padding(top = 8.dp), progressColor = LunaColors.SeatOrange)
            }
        }
    }
}
