/*
 * A Compose settings screen that lets a user choose, per content type, which categories are
 * allowed for kids. Picking a type in the left rail changes selectedType. That change triggers a
 * DAO load of that type's categories and picks the matching allowed-id set from KidsPrefs for the
 * right panel. Tapping a category row calls toggleCategory, which writes an updated set back
 * through KidsPrefs. The collected flow then emits the new set and the check marks redraw. All
 * shared state (selected type, loaded list, mutex) lives in remembered values inside
 * AllowedContentScreen and is passed down as parameters and callbacks.
 */
package com.talrabex.tv.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talrabex.data.KidsPrefs
import com.talrabex.data.db.CategoryDao
import com.talrabex.data.model.CategoryEntity
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.CosmicBackdrop
import com.talrabex.tv.ui.theme.LunaColors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Composable
fun AllowedContentScreen(
    categoryDao: CategoryDao,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Remembered, so one KidsPrefs instance serves every recomposition of this screen instead of a
    // new one per frame.
    val kidsPrefs = remember { KidsPrefs(context) }
    val scope = rememberCoroutineScope()

    // The rail shows these three entries in this order, and the screen opens on the first one.
    val contentTypes = remember {
        listOf(
            ContentType(1, "Live TV", 1),
            ContentType(2, "Movies", 2),
            ContentType(3, "Series", 3)
        )
    }

    // Plain remember keeps the choice across recompositions only; leaving the screen or a
    // configuration change resets it to the first type.
    var selectedType by remember { mutableStateOf(contentTypes.first()) }
    // Starts empty, so the panel shows its "No categories available" text until the first load
    // returns. It also keeps the previous type's list until the new load finishes.
    var categories by remember { mutableStateOf(emptyList<CategoryEntity>()) }

    // With an empty initial set, no row shows a check mark until each flow delivers its first
    // value.
    val allowedLiveTv by kidsPrefs.allowedLiveTvCategoriesFlow.collectAsState(initial = emptySet())
    val allowedMovies by kidsPrefs.allowedMoviesCategoriesFlow.collectAsState(initial = emptySet())
    val allowedSeries by kidsPrefs.allowedSeriesCategoriesFlow.collectAsState(initial = emptySet())

    // Keyed on selectedType, so each type switch cancels the running load and starts a new one;
    // the list for the newest type is the one assigned.
    LaunchedEffect(selectedType) {
        categories = categoryDao.getCategoriesByType(selectedType.typeCode)
    }

    // Type codes: 1 = live TV, 2 = movies, 3 = series
    val allowedCategories = when (selectedType.typeCode) {
        // Recomputed on every recomposition, so it follows both type switches and each new
        // emission from the three flows.
        1 -> allowedLiveTv
        2 -> allowedMovies
        3 -> allowedSeries
        else -> emptySet()
    }

    // One toggle at a time, so a quick second tap waits for the first one's write.
    val toggleLock = remember { Mutex() }
    // selectedType is read when the coroutine runs, not when the lambda was built, so the set and
    // the type can only match while the type is unchanged between tap and write.
    val toggleCategory = remember(scope, kidsPrefs) {
        { categoryId: String ->
            scope.launch {
                toggleLock.withLock {
                    // Each toggle starts from the stored set, not the collected one, which may not
                    // have caught up with the last write or arrived yet. Example: allowed
                    // {"4","9"}, tapping "9" writes {"4"}, tapping "7" writes {"4","7"}.
                    val updated = when (selectedType.typeCode) {
                        1 -> kidsPrefs.allowedLiveTvCategoriesFlow
                        2 -> kidsPrefs.allowedMoviesCategoriesFlow
                        else -> kidsPrefs.allowedSeriesCategoriesFlow
                    }.first().toMutableSet()
                    // Toggle semantics: an id already in the set is removed, a missing one is
                    // added, so two taps on the same row restore the original set.
                    if (updated.contains(categoryId)) {
                        updated.remove(categoryId)
                    } else {
                        updated.add(categoryId)
                    }
                    // Example: with Movies selected (code 2), {"4"} plus a tap on "7" is saved
                    // through setAllowedMoviesCategories as {"4","7"}. A code outside 1 to 3
                    // matches no branch and saves nothing.
                    when (selectedType.typeCode) {
                        1 -> kidsPrefs.setAllowedLiveTvCategories(updated)
                        2 -> kidsPrefs.setAllowedMoviesCategories(updated)
                        3 -> kidsPrefs.setAllowedSeriesCategories(updated)
                    }
                }
            }
            // Makes the lambda return Unit instead of the Job from launch, so it fits the (String)
            // -> Unit parameter of CategoriesPanel.
            Unit
        }
    }

    CosmicBackdrop(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AllowedContentTopBar(onBack = onBack)

            // The rail takes a fixed 280dp, then a 20dp gap, and the panel's weight(1f) fills the
            // remaining width.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
            ) {
                ContentTypeRail(
                    types = contentTypes,
                    selectedId = selectedType.id,
                    onSelect = { selectedType = it },
                    modifier = Modifier
                        .width(280.dp)
                        .fillMaxHeight()
                )

                Spacer(modifier = Modifier.width(20.dp))

                CategoriesPanel(
                    contentType = selectedType.name,
                    categories = categories,
                    allowedCategories = allowedCategories,
                    onToggleCategory = toggleCategory,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                )
            }
        }
    }
}

@Composable
private fun AllowedContentTopBar(onBack: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // clip comes before clickable so the press feedback stays inside the 16dp rounded corners.
        // The 8dp padding after clickable shrinks only the drawn icon, not the 44dp touch area.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            tint = Color.White,
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(16.dp))
                .clickable { onBack() }
                .padding(8.dp)
        )
        Spacer(modifier = Modifier.width(8.dp))
        TvText(
            text = "Allowed Content for Kids",
            style = TvMaterialTheme.typography.headlineLarge,
            color = Color.White
        )
    }
}

@Composable
private fun ContentTypeRail(
    types: List<ContentType>,
    selectedId: Int,
    onSelect: (ContentType) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clipping the outer Box rounds the backdrop and the list to 28dp corners together.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(28.dp))
    ) {
        CosmicBackdrop {
            LazyColumn(
                contentPadding = PaddingValues(18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Items are indexed without keys, which works for this fixed three-entry list.
                items(types.size) { index ->
                    val type = types[index]
                    // Selection is matched by id, so a chip is highlighted whenever its id equals
                    // the selected type's id.
                    ContentTypeChip(
                        text = type.name,
                        selected = type.id == selectedId,
                        onClick = { onSelect(type) }
                    )
                }
            }
        }
    }
}

@Composable
private fun ContentTypeChip(text: String, selected: Boolean, onClick: () -> Unit) {
    // Focus is tracked locally from onFocusChanged and only affects the border drawn below.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(14.dp)
    val fill = if (selected) LunaColors.VioletIndigo.copy(alpha = 0.35f) else LunaColors.MidnightPlum

    TvCard(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { focused = it.isFocused },
        shape = shape,
        colors = TvCardDefaults.cardColors(containerColor = fill),
        border = TvCardDefaults.border(
            BorderStroke(0.dp, Color.Transparent),
            BorderStroke(0.dp, Color.Transparent)
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    width = if (focused || selected) 2.dp else 1.dp,
                    color = if (focused || selected) Color.White else LunaColors.Overlay20,
                    shape = shape
                )
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            TvText(text = text, style = TvMaterialTheme.typography.titleMedium, color = Color.White)
        }
    }
}

@Composable
private fun CategoriesPanel(
    contentType: String,
    categories: List<CategoryEntity>,
    allowedCategories: Set<String>,
    onToggleCategory: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(28.dp))
    ) {
        CosmicBackdrop {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    modifier = Modifier.padding(horizontal = 22.dp, vertical = 18.dp)
                ) {
                    TvText(
                        text = "$contentType Categories",
                        style = TvMaterialTheme.typography.headlineMedium,
                        color = Color.White
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    TvText(
                        text = "Select categories allowed for kids",
                        style = TvMaterialTheme.typography.bodyMedium,
                        color = Color.White.copy(alpha = 0.7f)
                    )
                }

                // This branch also shows while a type's categories are still loading, because the
                // list starts empty.
                if (categories.isEmpty()) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        TvText(
                            text = "No categories available",
                            style = TvMaterialTheme.typography.bodyLarge,
                            color = Color.White.copy(alpha = 0.5f)
                        )
                    }
                } else {
                    LazyColumn(
                        contentPadding = PaddingValues(horizontal = 22.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Keying by category_id keeps each row's remembered focus flag with the
                        // same category when the list changes. Compose requires these ids to be
                        // unique within the list.
                        items(categories.size, key = { index -> categories[index].category_id }) { index ->
                            val category = categories[index]
                            // Membership is tested by the string id, which is the same value the
                            // toggle stores in KidsPrefs.
                            val isAllowed = allowedCategories.contains(category.category_id)
                            CategoryToggleRow(
                                category = category,
                                isAllowed = isAllowed,
                                onToggle = { onToggleCategory(category.category_id) }
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun CategoryToggleRow(category: CategoryEntity, isAllowed: Boolean, onToggle: () -> Unit) {
    // Per-row focus flag, kept by the key given in the LazyColumn items call.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(16.dp)

    TvCard(
        onClick = onToggle,
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { focused = it.isFocused },
        shape = shape,
        colors = TvCardDefaults.cardColors(containerColor = if (isAllowed) LunaColors.VioletIndigo.copy(alpha = 0.25f) else LunaColors.MidnightPlum.copy(alpha = 0.5f)),
        border = TvCardDefaults.border(
            BorderStroke(0.dp, Color.Transparent),
            BorderStroke(0.dp, Color.Transparent)
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    width = if (focused) 2.dp else 1.dp,
                    color = if (focused) Color.White else Color.White.copy(alpha = 0.3f),
                    shape = shape
                )
                .padding(horizontal = 20.dp, vertical = 14.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets the name take all width not used by the icon, pushing the check
                // mark to the right edge.
                TvText(
                    text = category.category_name,
                    style = TvMaterialTheme.typography.titleMedium,
                    color = Color.White,
                    modifier = Modifier.weight(1f)
                )
                // The spacer and icon appear together only for allowed rows, so rows that are not
                // allowed have no trailing gap.
                if (isAllowed) {
                    Spacer(modifier = Modifier.width(12.dp))
                    Icon(
                        imageVector = Icons.Default.CheckCircle,
                        contentDescription = "Allowed",
                        tint = LunaColors.SeatOrange,
                        modifier = Modifier.size(28.dp)
                    )
                }
            }
        }
    }
}
