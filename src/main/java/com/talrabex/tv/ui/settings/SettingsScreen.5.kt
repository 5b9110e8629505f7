package com.talrabex.tv.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChildCare
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talrabex.data.KidsPrefs
import kotlinx.coroutines.launch

/** Kids Profile panel body: header plus the option list. */
@Composable
private fun KidsProfilePanel(
    onChangePIN: () -> Unit,
    onManageAllowedContent: () -> Unit,
) {
    val ctx = LocalContext.current
    // Created once per composition via remember, so recomposing does not build a new KidsPrefs.
    val kidsPrefs = remember { KidsPrefs(ctx) }
    // Reads false until the flow's first emission, so the toggle briefly shows OFF even when kids
    // mode is stored as on.
    val kidsMode by kidsPrefs.kidsModeEnabledFlow.collectAsState(initial = false)
    val scope = rememberCoroutineScope()

    Column(modifier = Modifier.fillMaxSize()) {
        PanelHeader(title = "Kids Profile", subtitle = "Manage child profile & safety settings")

        // Rebuilt on every recomposition so the toggle's subtitle follows the current kidsMode
        // value.
        val options: List<OptionItem> =
            listOf(
                OptionItem(
                    id = "kids-mode-toggle",
                    title = "Enable Kids Profile",
                    subtitle = if (kidsMode) "Kids mode is ON" else "Kids mode is OFF",
                    icon = { Icon(Icons.Outlined.ChildCare, null) },
                    onClick = {
                        scope.launch {
                            // Both writes run in order on one coroutine from
                            // rememberCoroutineScope, which is cancelled when this panel leaves
                            // composition.
                            kidsPrefs.setKidsModeEnabled(!kidsMode)
                            if (!kidsMode) kidsPrefs.setLocked(true)
                        }
                    },
                ),
                OptionItem(
                    id = "kids-pin",
                    title = "Set / Change PIN",
                    subtitle = "Protect settings and exits",
                    icon = { Icon(Icons.Outlined.Key, null) },
                    onClick = onChangePIN,
                ),
                OptionItem(
                    id = "allowed-content",
                    title = "Allowed Content for Kids",
                    subtitle = "Manage categories for Live TV, Movies, and Series",
                    icon = { Icon(Icons.Outlined.Shield, null) },
                    onClick = onManageAllowedContent,
                ),
            )

        LazyColumn(
            contentPadding = PaddingValues(horizontal = 50.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Keying by id keeps each card's identity and focus across recompositions; ids must
            // stay unique, because duplicate keys make LazyColumn throw.
            items(options, key = { it.id }) { opt ->
                GlassPanelCard(
                    title = opt.title,
                    subtitle = opt.subtitle,
                    focusedBg = Color(0xFF252A31),
                    unfocusedBorder = Color(0xFF5A6470),
                    focusedBorder = Color(0xFF5AA9FF),
                    leadingIcon = opt.icon,
                    onClick = opt.onClick,
                )
            }
        }
    }
}
