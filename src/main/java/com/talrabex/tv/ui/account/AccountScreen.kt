/*
 * Renders a TV account screen showing activation details, the device identifier, the current
 * viewer profile and a focusable card for switching profiles. AccountScreen lays out two
 * equal-width columns inside CosmicBackdrop. It builds display strings from its parameters on each
 * composition and passes them as InfoItem lists to InfoCard, which draws one InfoRow per item.
 * ActionCard keeps its own focus and readiness state and calls onSwitchProfile from its key
 * handler. Outer paddings and spacings are multiplied by LocalUiSizing.scale, while InfoCard and
 * InfoRow use fixed dp sizes.
 */
package com.talrabex.tv.ui.account

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talrabex.tv.profile.ViewerProfile
import com.talrabex.tv.security.ActivationInfo
import com.talrabex.tv.ui.components.MaterialTheme
import com.talrabex.tv.ui.components.ScreenTitleBar
import com.talrabex.tv.ui.components.SurfaceDefaults
import com.talrabex.tv.ui.components.Surface
import com.talrabex.tv.ui.components.Text
import com.talrabex.tv.ui.theme.CosmicBackdrop
import com.talrabex.tv.ui.theme.LocalUiSizing
import com.talrabex.tv.ui.theme.LunaColors

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.delay

/**
 * Holds no state of its own: every value shown comes from the parameters, and both callbacks are
 * handed on unchanged, onBack to ScreenTitleBar and onSwitchProfile to ActionCard.
 */
@Composable
fun AccountScreen(
    activationInfo: ActivationInfo,
    currentProfile: ViewerProfile,
    deviceId: String,
    onSwitchProfile: () -> Unit,
    onBack: () -> Unit,
) {
    CosmicBackdrop {
        // Read inside the backdrop's content so every scaled size below uses the same factor; with
        // a scale of 1.5, for example, the horizontal padding becomes 84 dp and the vertical
        // padding 60 dp.
        val uiSizing = LocalUiSizing.current
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 56.dp * uiSizing.scale, vertical = 40.dp * uiSizing.scale),
            verticalArrangement = Arrangement.spacedBy(32.dp * uiSizing.scale),
        ) {
            // Header
            ScreenTitleBar(
                title = "Account Information",
                onBack = onBack,
                modifier = Modifier.fillMaxWidth()
            )

            // Two Column Layout
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                horizontalArrangement = Arrangement.spacedBy(24.dp * uiSizing.scale),
                verticalAlignment = Alignment.Top
            ) {
                // Left Column - Activation & Device Info
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(16.dp * uiSizing.scale),
                ) {
                    // The status comes only from the boolean flag, while a null code falls back to
                    // "N/A" and the expiry text goes through formatExpiry, which has its own
                    // fallbacks.
                    val activationStatus = if (activationInfo.activated) "Active" else "Inactive"
                    val activationCode = activationInfo.code ?: "N/A"
                    val expiryDate = formatExpiry(activationInfo.expire)

                    InfoCard(
                        title = "Activation Status",
                        items = listOf(
                            InfoItem("Status", activationStatus),
                            InfoItem("Code", activationCode),
                            InfoItem("Expires", expiryDate)
                        )
                    )

                    // The deviceId string is shown exactly as received under the "MAC Address"
                    // label, with no parsing or reformatting.
                    InfoCard(
                        title = "Device Information",
                        items = listOf(
                            InfoItem("MAC Address", deviceId)
                        )
                    )
                }

                // Right Column - Current Profile & Switch Profile Action
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(16.dp * uiSizing.scale),
                ) {
                    // This when is used as a value and has no else branch, so it compiles only
                    // while Kids and Adults cover every ViewerProfile value; note that Adults is
                    // shown as "Me Profile".
                    val profileName = when (currentProfile) {
                        ViewerProfile.Kids -> "Kids Profile"
                        ViewerProfile.Adults -> "Me Profile"
                    }

                    InfoCard(
                        title = "Current Profile",
                        items = listOf(
                            InfoItem("Profile", profileName)
                        )
                    )

                    ActionCard(
                        title = "Switch Profile",
                        tagline = "Change your viewing profile",
                        icon = Icons.Default.SwapHoriz,
                        onClick = onSwitchProfile
                    )
                }
            }
        }
    }
}

/**
 * Draws the title and then one InfoRow per item, in list order; an empty list leaves only the
 * title. Its padding and spacing are fixed dp values and do not follow uiSizing.scale.
 */
@Composable
private fun InfoCard(
    title: String,
    items: List<InfoItem>,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        colors = SurfaceDefaults.colors(
            containerColor = LunaColors.MidnightPlum.copy(alpha = 0.6f)
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = title,
                color = LunaColors.SoftSky,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge,
            )
            items.forEach { item ->
                InfoRow(label = item.label, value = item.value)
            }
        }
    }
}

/**
 * Stacks a dimmed 14 sp label above an 18 sp value, with 4 dp between them, across the full card
 * width.
 */
@Composable
private fun InfoRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(
            text = label,
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 14.sp,
            style = MaterialTheme.typography.bodySmall
        )
        Text(
            text = value,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

/**
 * Draws a focusable card whose scale, border and gradient react to focus, and runs onClick when
 * Enter or D-pad center is pressed down after the readiness delay.
 */
@Composable
private fun ActionCard(
    title: String,
    tagline: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val uiSizing = LocalUiSizing.current
    // Set by onFocusChanged below; every focus-dependent size, color and gradient in this card
    // reads this flag.
    var isFocused by remember { mutableStateOf(false) }
    // Starts false on each entry into composition and is flipped once by the effect below;
    // remember keeps it across recompositions.
    var canReceiveClick by remember { mutableStateOf(false) }

    // Ignore confirm presses during the first moment after the card appears
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect runs once per entry into composition rather than on every
        // recomposition, so the 500 ms window restarts only if the card leaves and re-enters the
        // tree.
        delay(500)
        canReceiveClick = true
    }
    // The focused target of 1.03 draws a 110 dp tall card at about 113.3 dp. Because this is a
    // draw-time scale, neighbouring layout does not move.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.03f else 1f,
        animationSpec = spring(stiffness = 250f),
        label = "action_card_scale",
    )
    val borderColor by animateColorAsState(
        targetValue = if (isFocused) Color.White else LunaColors.Overlay60,
        animationSpec = spring(stiffness = 180f),
        label = "action_card_border",
    )
    val shape = RoundedCornerShape(24.dp)
    // Focus switches between a three-stop gradient with lighter ends and a two-stop dark gradient;
    // the Brush is rebuilt on every recomposition.
    val gradient = Brush.linearGradient(
        colors = if (isFocused) {
            listOf(
                LunaColors.SoftSky.copy(alpha = 0.4f),
                LunaColors.MidnightPlum.copy(alpha = 0.85f),
                LunaColors.SoftSky.copy(alpha = 0.3f)
            )
        } else {
            listOf(
                LunaColors.MidnightPlum.copy(alpha = 0.88f),
                LunaColors.DeepIndigo.copy(alpha = 0.82f)
            )
        }
    )

    // Height is placed before scale, so the card still takes 110 dp times uiSizing.scale in layout
    // while the focus growth only changes drawing.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(110.dp * uiSizing.scale)
            .scale(scale)
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown &&
                    (event.key == Key.Enter || event.key == Key.DirectionCenter)
                ) {
                    // Confirm presses are consumed even while canReceiveClick is false, so an
                    // early press is swallowed rather than passed to other handlers. Key-up events
                    // and all other keys return false and continue normally.
                    if (canReceiveClick) {
                        onClick()
                    }
                    true
                } else {
                    false
                }
            }
            .onFocusChanged { isFocused = it.isFocused }
            .focusable(),
        shape = shape,
        colors = SurfaceDefaults.colors(
            containerColor = Color.Transparent,
        ),
    ) {
        // The border is drawn before clip so it is not cut by the rounded shape, while the
        // gradient background is applied after clip and stays within the corners.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = if (isFocused) 2.dp else 1.dp,
                    color = borderColor,
                    shape = shape,
                )
                .clip(shape)
                .background(brush = gradient)
                .padding(horizontal = 24.dp * uiSizing.scale, vertical = 18.dp * uiSizing.scale),
            contentAlignment = Alignment.TopStart,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon badge switches between two fixed sizes based on isCompact instead of
                // multiplying by uiSizing.scale, unlike the arrow badge further on.
                Box(
                    modifier = Modifier
                        .size(if (uiSizing.isCompact) 52.dp else 60.dp)
                        .clip(CircleShape)
                        .border(
                            width = if (isFocused) 2.dp else 1.dp,
                            color = if (isFocused) Color.White else Color.White.copy(alpha = 0.3f),
                            shape = CircleShape
                        )
                        .background(
                            brush = Brush.radialGradient(
                                colors = listOf(
                                    Color.White.copy(alpha = if (isFocused) 0.4f else 0.25f),
                                    Color.Transparent
                                )
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(if (uiSizing.isCompact) 26.dp else 30.dp),
                        tint = Color.White,
                    )
                }
                // weight(1f) gives the title and tagline all the width left between the two
                // circular badges, which SpaceBetween pushes to the edges.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 20.dp * uiSizing.scale, vertical = 0.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp * uiSizing.scale),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = title,
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    Text(
                        text = tagline,
                        color = Color.White.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The arrow badge gets a faint fill only while focused and is otherwise
                // transparent, so just the dimmed icon shows.
                Box(
                    modifier = Modifier
                        .size(40.dp * uiSizing.scale)
                        .clip(CircleShape)
                        .background(
                            if (isFocused) Color.White.copy(alpha = 0.15f) else Color.Transparent
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowForward,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp * uiSizing.scale),
                        tint = if (isFocused) Color.White else Color.White.copy(alpha = 0.5f)
                    )
                }
            }
        }
    }
}

/**
 * Turns an expiry string in the "yyyy-MM-dd HH:mm:ss" pattern into a month abbreviation, a
 * two-digit day and a four-digit year in the default locale. Any input it cannot convert is
 * returned unchanged instead of failing the screen.
 */
private fun formatExpiry(expiry: String?): String {
    // Null, empty and whitespace-only values give the same "N/A" placeholder used for a missing
    // activation code.
    if (expiry.isNullOrBlank()) return "N/A"
    return try {
        val input = expiry
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // SimpleDateFormat.parse reads from the start of the string and may ignore trailing text.
        // It is lenient by default, so an out-of-range field such as month 13 rolls over into the
        // next year rather than failing.
        val date = inputFormat.parse(input)
        val outputFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        // The null check is defensive: when parsing fails, it throws and is handled in the catch
        // below.
        if (date != null) outputFormat.format(date) else expiry
    } catch (e: Exception) {
        // Any exception, including ParseException from a mismatched pattern, shows the raw expiry
        // string as-is.
        expiry
    }
}

/** One labelled line of an [InfoCard]. */
private data class InfoItem(val label: String, val value: String)
