package com.talrabex.tv.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.LunaColors

/**
 * The rail entry at [index] as a [CategoryChip]; only the first entry takes the focus requester
 * that the screen focuses on mount.
 */
@Composable
internal fun SettingsCategoryRailItem(
    categories: List<SettingCategory>,
    index: Int,
    selectedId: String,
    onSelect: (SettingCategory) -> Unit,
    firstItemFocusRequester: FocusRequester,
) {
    val category = categories[index]
    CategoryChip(
        text = category.title,
        selected = category.id == selectedId,
        onClick = { onSelect(category) },
        modifier = if (index == 0) Modifier.focusRequester(firstItemFocusRequester) else Modifier,
    )
}

/** A section title inside a settings panel. */
@Composable
internal fun SettingsSectionHeader(title: String) {
    TvText(
        text = title,
        color = LunaColors.softSky,
        style = TvMaterialTheme.typography.titleLarge,
    )
}

/**
 * One value of a choice (a UI scale, a text size): an [OptionRow] with its check mark when
 * [selected]. The rows are always drawn for the remote, whatever [isTelevision] says.
 */
@Composable
internal fun SettingsOptionRow(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
    isTelevision: Boolean,
    itemFraction: Float,
) = OptionRow(
    item = OptionItem(id = title, title = title, subtitle = "", leading = {}, onClick = onClick),
    isSelected = selected,
    widthFraction = itemFraction,
)

/**
 * A row that opens or starts something, with [icon] in front: an [OptionRow] over the whole
 * width when [fullWidth]. Its height always follows its text, whatever [fullHeight] says.
 */
@Composable
internal fun SettingsNavigationRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    isTelevision: Boolean,
    fullWidth: Boolean,
    fullHeight: Boolean,
) = OptionRow(
    item = OptionItem(
        id = title,
        title = title,
        subtitle = subtitle,
        leading = { Icon(icon, contentDescription = null, tint = Color.White) },
        onClick = onClick,
    ),
    widthFraction = if (fullWidth) 1f else 0.8f,
)

/**
 * A translucent card of the Kids Profile panel: leading icon, title and subtitle. Focus fills it
 * with [focusedBg] and turns its border from [unfocusedBorder] to [focusedBorder].
 */
@Composable
internal fun GlassPanelCard(
    title: String,
    subtitle: String,
    focusedBg: Color,
    unfocusedBorder: Color,
    focusedBorder: Color,
    leadingIcon: @Composable () -> Unit,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    TvCard(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .onFocusChanged { focused = it.isFocused },
        shape = RoundedCornerShape(20.dp),
        colors = TvCardDefaults.cardColors(containerColor = if (focused) focusedBg else Color.White.copy(alpha = 0.06f)),
        border = BorderStroke(1.dp, unfocusedBorder),
        focusedBorder = BorderStroke(2.dp, focusedBorder),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CompositionLocalProvider(LocalContentColor provides Color.White) { leadingIcon() }
            Spacer(modifier = Modifier.width(16.dp))
            Column {
                TvText(text = title, color = Color.White, style = TvMaterialTheme.typography.titleMedium)
                TvText(
                    text = subtitle,
                    color = Color.White.copy(alpha = 0.7f),
                    style = TvMaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
