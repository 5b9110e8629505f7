package com.talrabex.tv.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talrabex.tv.ui.components.Card
import com.talrabex.tv.ui.components.CardDefaults
import com.talrabex.tv.ui.components.MaterialTheme
import com.talrabex.tv.ui.components.Surface
import com.talrabex.tv.ui.components.SurfaceDefaults
import com.talrabex.tv.ui.components.Text
import com.talrabex.tv.ui.theme.CosmicBackdrop
import com.talrabex.tv.ui.theme.LocalUiSizing
import com.talrabex.tv.ui.theme.LunaColors

/**
 * The home dashboard: the greeting, the Live TV, Movies and Series cards with their counts and the
 * expiry (or the sync prompt) as their last update, the last channel with its current programme,
 * and shortcuts to Search, Settings and Account.
 */
@Composable
fun HomeScreen(
    state: HomeDashboardState,
    onLiveTv: () -> Unit,
    onMovies: () -> Unit,
    onSeries: () -> Unit,
    onSearch: () -> Unit,
    onSettings: () -> Unit,
    onAccount: () -> Unit,
) {
    val ui = LocalUiSizing.current
    // All three cards show the same last-update label. Their order matters: index 0 (Live TV) is
    // the card that takes the first focus.
    val cards = listOf(
        HomeActionData("Live TV", "${state.channelCount} channels", state.lastUpdatedLabel, Icons.Default.LiveTv, onLiveTv),
        HomeActionData("Movies", "${state.movieCount} movies", state.lastUpdatedLabel, Icons.Default.Movie, onMovies),
        HomeActionData("Series", "${state.seriesCount} series", state.lastUpdatedLabel, Icons.Default.VideoLibrary, onSeries),
    )
    // Each shortcut has weight 1 in one row, so each takes a third of the width whatever its
    // subtitle length.
    val quickActions = listOf(
        QuickActionData(Icons.Default.Search, "Search", "Channels, movies and series", onSearch),
        QuickActionData(Icons.Default.Settings, "Settings", "Display, kids mode and PIN", onSettings),
        QuickActionData(Icons.Default.AccountCircle, "Account", "Activation and profile", onAccount),
    )
    // The first card takes the D-pad focus when Home opens.
    val firstCardFocus = remember { FocusRequester() }
    // Keyed on Unit, so focus is asked for once per entry into composition, not on every state
    // change. requestFocus throws while the requester is not attached; runCatching drops that, and
    // focus stays where the system put it.
    LaunchedEffect(Unit) { runCatching { firstCardFocus.requestFocus() } }

    CosmicBackdrop(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 56.dp * ui.scale, vertical = 40.dp * ui.scale),
            verticalArrangement = Arrangement.spacedBy(28.dp * ui.scale),
        ) {
            // The greeting: the profile viewed as, or the expiry when nothing is visible.
            Text(
                text = state.greeting,
                color = Color.White,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(24.dp * ui.scale),
            ) {
                // Only index 0 carries the requester that the effect above focuses.
                cards.forEachIndexed { index, card ->
                    HomeCardItem(
                        title = card.title,
                        tagline = card.tagline,
                        lastUpdate = card.lastUpdate,
                        icon = card.icon,
                        modifier = Modifier
                            .weight(1f)
                            .height(260.dp * ui.scale)
                            .then(if (index == 0) Modifier.focusRequester(firstCardFocus) else Modifier),
                        onClick = card.onClick,
                    )
                }
            }

            // Draws nothing without a latest channel, and the shortcut row then moves up.
            LastChannelPanel(state)

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(20.dp * ui.scale),
            ) {
                quickActions.forEach { action ->
                    QuickActionCard(action, Modifier.weight(1f))
                }
            }
        }
    }
}

/** The last watched (or newest) channel and the programme on air on it. */
@Composable
private fun LastChannelPanel(state: HomeDashboardState) {
    // No channel means no panel at all, not an empty one.
    val channel = state.latestChannel ?: return
    val program = state.latestProgram
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = SurfaceDefaults.colors(containerColor = LunaColors.MidnightPlum.copy(alpha = 0.6f)),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = "Last channel",
                color = Color.White.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = channel.channel_name,
                color = Color.White,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
            )
            // One line only: a long title is cut with an ellipsis, and a missing programme shows a
            // fixed message instead.
            Text(
                text = program?.let { "Now: ${it.title}" } ?: "No programme information",
                color = LunaColors.SoftSky,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * A shortcut card with an icon, a bold label and a one-line subtitle; focus swaps the thin border
 * for a 2 dp white one.
 */
@Composable
private fun QuickActionCard(action: QuickActionData, modifier: Modifier = Modifier) {
    Card(
        onClick = action.onClick,
        modifier = modifier,
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = LunaColors.DeepIndigo.copy(alpha = 0.85f)),
        border = BorderStroke(1.dp, LunaColors.Overlay60),
        focusedBorder = BorderStroke(2.dp, Color.White),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // No content description, because the label beside the icon already names the action.
            Icon(
                imageVector = action.icon,
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = Color.White,
            )
            Column {
                Text(
                    text = action.label,
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = action.subtitle,
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
