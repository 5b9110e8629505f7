package com.talrabex.tv.ui.movies

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talrabex.data.model.CategoryEntity
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors

/** The movie categories, virtual ones first; the selected one is highlighted. */
@Composable
internal fun CategoryRail(
    categories: List<CategoryEntity>,
    selectedCategoryId: Int?,
    onCategorySelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Keys keep each card's state and focus with its category when the list changes. Category
        // ids must be unique, because LazyColumn rejects duplicate keys.
        items(categories, key = { it.id }) { category ->
            val selected = category.id == selectedCategoryId
            TvCard(
                onClick = { onCategorySelected(category.id) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = TvCardDefaults.cardColors(
                    containerColor = if (selected) LunaColors.VioletIndigo else LunaColors.MidnightPlum.copy(alpha = 0.6f)
                ),
                border = if (selected) BorderStroke(2.dp, LunaColors.SoftSky) else null,
            ) {
                TvText(
                    text = category.category_name,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                    color = Color.White,
                    style = TvMaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
