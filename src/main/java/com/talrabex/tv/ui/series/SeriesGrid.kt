package com.talrabex.tv.ui.series

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.talrabex.data.model.SeriesEntity
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors

/** Poster cards of [series]; a click opens the series' details. */
@Composable
internal fun SeriesGrid(
    series: List<SeriesEntity>,
    onSeriesClick: (SeriesEntity) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Adaptive fits as many columns of at least 180dp as the width allows. For example, 1000dp
    // gives 5 columns, since (1000 + 16) / (180 + 16) rounds down to 5.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(180.dp),
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Local ids are the keys, so they must be unique within the list.
        items(series, key = { it.id }) { item ->
            TvCard(
                onClick = { onSeriesClick(item) },
                shape = RoundedCornerShape(12.dp),
                colors = TvCardDefaults.cardColors(containerColor = LunaColors.MidnightPlum.copy(alpha = 0.8f)),
            ) {
                // series_image is used only when series_icon is null. The 2:3 box is filled by
                // cropping, so every card has the same height.
                AsyncImage(
                    model = item.series_icon ?: item.series_image,
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f),
                    contentScale = ContentScale.Crop,
                )
                // One line only, so long names do not change the card heights within a row.
                TvText(
                    text = item.series_name,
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
