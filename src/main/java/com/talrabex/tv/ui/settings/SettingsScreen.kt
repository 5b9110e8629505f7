/*
 * Builds the TV settings screen: a back bar and a rail of categories on the left, and on the right
 * a rounded panel that shows the content for the selected category. SettingsScreen owns the shared
 * state and passes it down: one SettingsPrefs, the UI-scale and font-scale flows, the selected
 * category and the flag for the PIN dialog. GeneralPanel and KidsProfilePanel turn their options
 * into lists of rows, and clicks either write straight to prefs or go out through callbacks.
 * PinChangeDialog is a three-step state machine (current, new, confirm) that both the on-screen
 * keypad and hardware keys drive. It checks and stores the PIN through ProfilePrefs.
 */
package com.talrabex.tv.ui.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talrabex.data.SettingsPrefs
import com.talrabex.tv.ui.theme.CosmicBackdrop
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.style.TextOverflow
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.theme.LunaColors
import com.talrabex.tv.ui.theme.LocalUiSizing
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.runtime.MutableState
import androidx.compose.material.icons.outlined.ChildCare
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Shield
import com.talrabex.data.KidsPrefs
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import com.talrabex.data.ProfilePrefs
import kotlinx.coroutines.runBlocking

/**
 * The callbacks default to no-ops, so a caller that has no About, update or allowed-content
 * destination can leave them out.
 */
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onNavigateToAllowedContent: () -> Unit = {},
    onCheckForUpdates: () -> Unit = {},
) {
    val context = LocalContext.current
    // remember keeps one SettingsPrefs across recompositions. The scale flows below are collected
    // from this same instance.
    val settingsPrefs = remember { SettingsPrefs(context) }
    val scope = rememberCoroutineScope()
    // The initial values 0.75f and 1.0f are shown until each flow emits its first stored value.
    // The State objects themselves, not their values, are handed to the panel content, so the
    // reads happen there.
    val currentScale = settingsPrefs.uiScaleFlow.collectAsState(initial = 0.75f)
    val currentFontScale = settingsPrefs.fontScaleFlow.collectAsState(initial = 1.0f)
    // The dialog flag lives here so the panel content can raise it, while the dialog below is the
    // one that renders and clears it.
    val showPinChangeDialog = remember { mutableStateOf(false) }

    // Setting categories shown in the left rail.
    val categories = remember {
        listOf(
            SettingCategory("general", "General"),
            SettingCategory("kids", "Kids Profile"),
        )
    }
    // Starts on "general". The rail's onSelect replaces the whole SettingCategory, and the rail
    // compares by id to find its highlight.
    val selectedCategory = remember { mutableStateOf(categories.first()) }

    // Focus the first category entry on mount so D-pad navigation has an anchor.
    val firstCategoryFocusRequester = remember { FocusRequester() }
    // Keyed on Unit, so the effect runs once after the first composition and not on later
    // recompositions. The requester is handed to every rail item, and focus lands wherever it is
    // attached.
    LaunchedEffect(Unit) {
        firstCategoryFocusRequester.requestFocus()
    }

    CosmicBackdrop(
        modifier = Modifier.fillMaxSize(),
    ) {
        // 48dp of padding on every side, then a fixed 320dp column, a 20dp gap, and the panel,
        // which takes all the remaining width through weight(1f).
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(48.dp)
        ) {
            // The back bar and spacer keep their natural height, and weight(1f) gives the rail the
            // rest of the column's height.
            Column(modifier = Modifier.width(320.dp).fillMaxHeight()) {
                BackButtonBar(onBack = onBack)
                Spacer(modifier = Modifier.height(20.dp))
                SettingsCategoryRail(
                    categories = categories,
                    selectedId = selectedCategory.value.id,
                    onSelect = { selectedCategory.value = it },
                    firstItemFocusRequester = firstCategoryFocusRequester,
                    modifier = Modifier.weight(1f),
                )
            }
            // The panel gets its own backdrop, clipped to 28dp corners, so it reads as a separate
            // surface from the outer backdrop.
            Spacer(modifier = Modifier.width(20.dp))
            // The panel of the selected category, on its own backdrop with rounded corners.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(28.dp)),
            ) {
                CosmicBackdrop {
                    // Rebuilt on every recomposition of this block from the current shared state.
                    // Content() is called with panels as receiver, so it can see the holder's
                    // members.
                    val panels = SettingsScreenBackdropContent(
                        scope = scope,
                        settingsPrefs = settingsPrefs,
                        onCheckForUpdates = onCheckForUpdates,
                        onNavigateToAllowedContent = onNavigateToAllowedContent,
                        selectedCategory = selectedCategory,
                        currentScale = currentScale,
                        currentFontScale = currentFontScale,
                        showPinChangeDialog = showPinChangeDialog,
                    )
                    // with(panels) only supplies the receiver. Whatever Content draws becomes the
                    // panel body.
                    with(panels) { Content() }
                }
            }
        }
        // While the flag is true the dialog is composed after the Row. Both callbacks simply lower
        // the flag, so cancelling and succeeding close it the same way.
        if (showPinChangeDialog.value) {
            PinChangeDialog(
                onDismiss = { showPinChangeDialog.value = false },
                onPinChanged = { showPinChangeDialog.value = false },
            )
        }
    }
}

/**
 * The icon is the only focusable and clickable part. The "Settings" title beside it is plain text.
 */
@Composable
private fun BackButtonBar(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // Local focus flag, set by onFocusChanged. It switches the icon's white border on and off.
    var isFocused by remember { mutableStateOf(false) }
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Modifier order matters here. The border is drawn on the full 44dp box, the click and
        // focus handling come after the clip, and onFocusChanged sits before focusable so it sees
        // that node's state. The trailing padding leaves 44 − 2×8 = 28dp for the arrow glyph.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier =
                Modifier
                    .size(44.dp)
                    .border(
                        width = if (isFocused) 2.dp else 0.dp,
                        color = if (isFocused) Color.White else Color.Transparent,
                        shape = RoundedCornerShape(16.dp),
                    ).clip(RoundedCornerShape(16.dp))
                    .clickable { onBack() }
                    .onFocusChanged { isFocused = it.isFocused }
                    .focusable()
                    .padding(8.dp),
            tint = Color.White,
        )
        Spacer(modifier = Modifier.width(8.dp))
        TvText(
            text = "Settings",
            color = Color.White,
            style = TvMaterialTheme.typography.headlineLarge,
        )
    }
}

/**
 * Lays out one rail item per category. Each item gets the whole list and its index, plus
 * selectedId to work out its own highlight, and the shared focus requester.
 */
@Composable
internal fun SettingsCategoryRail(
    categories: List<SettingCategory>,
    selectedId: String,
    onSelect: (SettingCategory) -> Unit,
    firstItemFocusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.clip(RoundedCornerShape(28.dp)),
        contentAlignment = Alignment.TopStart,
    ) {
        CosmicBackdrop {
            LazyColumn(
                contentPadding = PaddingValues(18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The element itself is ignored, and only the index is passed on together with the
                // full categories list.
                itemsIndexed(categories) { index, _ ->
                    SettingsCategoryRailItem(
                        categories = categories,
                        index = index,
                        selectedId = selectedId,
                        onSelect = onSelect,
                        firstItemFocusRequester = firstItemFocusRequester,
                    )
                }
            }
        }
    }
}

/**
 * A one-line chip whose size and colours follow selection and focus. The padding follows the
 * global UI scale from LocalUiSizing.
 */
@Composable
internal fun CategoryChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val ui = LocalUiSizing.current
    // With ui.scale 0.75 the padding works out to 16×0.75 = 12dp across and 12×0.75 = 9dp down.
    // With 1.35 it is 21.6dp and 16.2dp.
    val horizontalPadding = (16 * ui.scale).dp
    val verticalPadding = (12 * ui.scale).dp
    // Local focus flag. Together with selected it drives the scale, the border colours and
    // (through selected) the background.
    var focused by remember { mutableStateOf(false) }
    // Animates between the translucent violet used when selected and the plain plum used
    // otherwise. Focus alone does not change the background.
    val bg by animateColorAsState(
        targetValue = if (selected) LunaColors.violetIndigo.copy(alpha = 0.35f) else LunaColors.midnightPlum,
        label = "catBg"
    )
    // Grows the chip by 6% when it is either focused or selected, so the selected chip stays
    // enlarged after focus leaves it.
    val scale by animateFloatAsState(targetValue = if (focused || selected) 1.06f else 1f, label = "catScale")
    val shape = RoundedCornerShape(14.dp)

    // The border gradient uses two colours. When the chip is focused or selected it runs from sky
    // to violet. Otherwise both ends are the same overlay colour, so it looks flat.
    TvCard(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .scale(scale)
            .onFocusChanged { focused = it.isFocused }
            .border(
                width = 1.5.dp,
                brush = Brush.linearGradient(
                    listOf(
                        if (focused || selected) LunaColors.softSky else LunaColors.overlay20,
                        if (focused || selected) LunaColors.violetIndigo else LunaColors.overlay20,
                    )
                ),
                shape = shape
            )
            .focusable(),
        shape = shape,
        colors = TvCardDefaults.cardColors(containerColor = bg)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            TvText(
                text = text,
                color = Color.White,
                style = TvMaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * A title over a 70%-opacity subtitle, inset 22dp across and 18dp down, for the top of a settings
 * panel.
 */
@Composable
private fun PanelHeader(title: String, subtitle: String) {
    Column(
        modifier = Modifier.padding(horizontal = 22.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TvText(
            text = title,
            color = Color.White,
            style = TvMaterialTheme.typography.headlineMedium
        )
        Spacer(modifier = Modifier.height(6.dp))
        TvText(
            text = subtitle,
            color = Color.White.copy(alpha = 0.7f),
            style = TvMaterialTheme.typography.bodyMedium
        )
    }
}

// Getter and setter for the option row's focus state.
private fun readFocused(focused: MutableState<Boolean>): Boolean {
    return focused.value
}

private fun writeFocused(focused: MutableState<Boolean>, value: Boolean) {
    focused.value = value
}

/**
 * Stateless. Which rows look selected comes only from currentScale and currentFontScale, and every
 * change goes out through a callback, so storing the value is up to the caller.
 */
@Composable
internal fun GeneralPanel(
    appVersion: String,
    onAbout: () -> Unit,
    onChangeScale: (Float) -> Unit,
    currentScale: Float,
    currentFontScale: Float,
    onChangeFontScale: (Float) -> Unit,
    onCheckForUpdates: () -> Unit = {}
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The presets are declared inside the LazyColumn builder, so they are rebuilt each time
        // the builder runs.
        LazyColumn(
            contentPadding = PaddingValues(horizontal = 50.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            item {
                SettingsSectionHeader("Display")
            }

            // Two display presets. Selection uses exact Float equality, so a stored scale other
            // than exactly 0.75f or 1.35f leaves both rows unselected.
            val scaleOptions = listOf(
                0.75f to "Android TV / Google TV",
                1.35f to "Android 9 TV Box (Chinese)"
            )
            // Keys become "scale-0.75" and "scale-1.35". They must stay unique within this
            // LazyColumn, because Compose rejects duplicate item keys.
            items(
                scaleOptions,
                key = { "scale-${it.first}" },
            ) { (scale, label) ->
                val isSelected = scale == currentScale
                SettingsOptionRow(
                    title = label,
                    selected = isSelected,
                    onClick = { onChangeScale(scale) },
                    isTelevision = true,
                    itemFraction = 0.60f,
                )
            }

            item {
                SettingsSectionHeader("Text Size")
            }

            // Three text sizes keyed as "font-0.8", "font-1.0" and "font-1.2" (Float.toString
            // drops the trailing zero of 0.80f). The "font-" prefix keeps them apart from the
            // scale keys.
            val fontScaleOptions = listOf(
                0.80f to "Small",
                1.00f to "Normal",
                1.20f to "Large"
            )
            items(
                fontScaleOptions,
                key = { "font-${it.first}" },
            ) { (fontScale, label) ->
                val isSelected = fontScale == currentFontScale
                SettingsOptionRow(
                    title = label,
                    selected = isSelected,
                    onClick = { onChangeFontScale(fontScale) },
                    isTelevision = true,
                    itemFraction = 0.60f,
                )
            }

            item {
                SettingsSectionHeader("Application")
            }

            // The subtitle shows whatever appVersion string the caller passes, and the row does
            // nothing except call onAbout.
            item {
                SettingsNavigationRow(
                    icon = Icons.Filled.Info,
                    title = "About",
                    subtitle = appVersion,
                    onClick = onAbout,
                    isTelevision = true,
                    fullWidth = true,
                    fullHeight = false,
                )
            }

            // Only calls onCheckForUpdates. The subtitle text is fixed, and any download is
            // handled by the caller.
            item {
                SettingsNavigationRow(
                    icon = Icons.Filled.SystemUpdate,
                    title = "Check for updates",
                    subtitle = "Download the latest APK directly from GitHub.",
                    onClick = onCheckForUpdates,
                    isTelevision = true,
                    fullWidth = true,
                    fullHeight = false,
                )
            }
        }
    }
}

/** Kids Profile panel body: header plus the option list. */
@Composable
internal fun KidsProfilePanel(
    onChangePIN: () -> Unit,
    onManageAllowedContent: () -> Unit,
) {
    val ctx = LocalContext.current
    // Unlike GeneralPanel, this panel reads and writes KidsPrefs itself, with an instance
    // remembered across recompositions.
    val kidsPrefs = remember { KidsPrefs(ctx) }
    // Until the flow emits, kidsMode is false, so the subtitle briefly reads "Kids mode is OFF"
    // and a click in that window would write true.
    val kidsMode by kidsPrefs.kidsModeEnabledFlow.collectAsState(initial = false)
    val scope = rememberCoroutineScope()

    Column(modifier = Modifier.fillMaxSize()) {
        PanelHeader(title = "Kids Profile", subtitle = "Manage child profile & safety settings")

        // Rebuilt on every recomposition so the subtitle and the toggle's lambda both use the
        // latest kidsMode.
        val options: List<OptionItem> =
            listOf(
                OptionItem(
                    id = "kids-mode-toggle",
                    title = "Enable Kids Profile",
                    subtitle = if (kidsMode) "Kids mode is ON" else "Kids mode is OFF",
                    leading = { Icon(Icons.Outlined.ChildCare, null) },
                    onClick = {
                        scope.launch {
                            // Writes the opposite of the value captured at click time. When that
                            // value was false (turning the mode on), it also sets locked to true.
                            // Turning the mode off leaves the lock as it was.
                            kidsPrefs.setKidsModeEnabled(!kidsMode)
                            if (!kidsMode) kidsPrefs.setLocked(true)
                        }
                    },
                ),
                OptionItem(
                    id = "kids-pin",
                    title = "Set / Change PIN",
                    subtitle = "Protect settings and exits",
                    leading = { Icon(Icons.Outlined.Key, null) },
                    onClick = onChangePIN,
                ),
                OptionItem(
                    id = "allowed-content",
                    title = "Allowed Content for Kids",
                    subtitle = "Manage categories for Live TV, Movies, and Series",
                    leading = { Icon(Icons.Outlined.Shield, null) },
                    onClick = onManageAllowedContent,
                ),
            )

        LazyColumn(
            contentPadding = PaddingValues(horizontal = 50.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Keyed by the fixed option id, so the three cards keep their identity when the
            // toggle's subtitle changes.
            items(options, key = { it.id }) { opt ->
                GlassPanelCard(
                    title = opt.title,
                    subtitle = opt.subtitle,
                    focusedBg = Color(0xFF252A31),
                    unfocusedBorder = Color(0xFF5A6470),
                    focusedBorder = Color(0xFF5AA9FF),
                    leadingIcon = opt.leading,
                    onClick = opt.onClick,
                )
            }
        }
    }
}

/**
 * Full-screen PIN change flow. Step 1 checks the current PIN, step 2 takes the new one and step 3
 * confirms it. Each step keeps its own digit string, and targetPin always points at the active
 * one.
 */
@Composable
internal fun PinChangeDialog(
    onDismiss: () -> Unit,
    onPinChanged: () -> Unit
) {
    val context = LocalContext.current
    // ProfilePrefs both checks the old PIN and stores the new one, through a single instance
    // remembered for the dialog's lifetime.
    val profilePrefs = remember { ProfilePrefs(context) }
    val scope = rememberCoroutineScope()
    // 1 = current, 2 = new, 3 = confirm
    val currentStep = remember { mutableStateOf(1) }
    // Each step has its own four-digit buffer, so going back a step keeps what was typed there.
    val currentPin = remember { mutableStateOf("") }
    val newPin = remember { mutableStateOf("") }
    val confirmPin = remember { mutableStateOf("") }
    // null hides the message. A non-null value is shown in orange under the keypad.
    val error = remember { mutableStateOf<String?>(null) }
    val firstButtonFocus = remember { FocusRequester() }

    // Sends focus to the "1" key when the dialog opens, so D-pad navigation starts on the keypad
    // and not behind the overlay.
    LaunchedEffect(Unit) {
        firstButtonFocus.requestFocus()
    }

    // Runs on every step change and clears any message then.
    LaunchedEffect(currentStep.value) {
        error.value = null
    }

    // Determine target PIN based on step
    val targetPin = when (currentStep.value) {
        1 -> currentPin.value
        2 -> newPin.value
        3 -> confirmPin.value
        else -> ""
    }

    // Moves the state machine forward once a step has four digits. The auto-complete effect, the
    // Enter key and the ✓ button all call it.
    val onPinComplete: (String) -> Unit = { pin ->
        when (currentStep.value) {
            1 -> {
                // Verify current PIN
                val valid = runBlocking {
                    // runBlocking waits for verifyPin inside this non-suspending lambda, so the
                    // step decision below is made before it returns.
                    profilePrefs.verifyPin(pin)
                }
                // On a wrong PIN the step stays at 1, so the "Incorrect PIN" message stays up.
                // Clearing currentPin empties the dots for another try.
                if (valid) {
                    currentStep.value = 2
                } else {
                    error.value = "Incorrect PIN"
                    currentPin.value = ""
                }
            }
            2 -> {
                // newPin already holds these digits while typing. The step then moves to 3, where
                // targetPin becomes the empty confirmPin.
                newPin.value = pin
                currentStep.value = 3
            }
            3 -> {
                // On a match the write runs in the dialog's scope, and onPinChanged is called only
                // after setPin returns. In SettingsScreen that closes the dialog.
                if (pin == newPin.value) {
                    scope.launch {
                        profilePrefs.setPin(pin)
                        onPinChanged()
                    }
                } else {
                    // On a mismatch both the new and confirm buffers are cleared and the flow
                    // returns to step 2, so both entries must be typed again.
                    error.value = "PINs don't match"
                    confirmPin.value = ""
                    currentStep.value = 2
                    newPin.value = ""
                }
            }
        }
    }

    // Auto-complete when 4 digits entered
    LaunchedEffect(targetPin) {
        // Keyed on the active string, so it reruns on each digit. For example, at step 2, typing
        // "1234" makes targetPin "1234", onPinComplete moves to step 3, and the new key "" does
        // not complete.
        if (targetPin.length == 4) {
            onPinComplete(targetPin)
        }
    }

    // True for the keys it takes: Back/Escape, Enter, the digits and Backspace/Delete.
    val onKeyEvent: (Key) -> Boolean = handle@{ key ->
        when (key) {
            // Back or Escape dismisses at any step. The branch falls through to the shared true,
            // so the event is consumed.
            Key.Back, Key.Escape -> onDismiss()
            // Enter acts only when the active buffer has exactly four digits. Shorter input is
            // consumed but ignored.
            Key.Enter, Key.NumPadEnter -> {
                val input = when (currentStep.value) {
                    1 -> currentPin.value
                    2 -> newPin.value
                    3 -> confirmPin.value
                    else -> ""
                }
                if (input.length == 4) onPinComplete(input)
            }
            // Each digit branch appends to the active step's buffer only while it holds fewer than
            // four characters. The same pattern repeats for every digit, from both the top row and
            // the numpad.
            Key.Zero, Key.NumPad0 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "0"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "0"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "0"
                }
            }
            Key.One, Key.NumPad1 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "1"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "1"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "1"
                }
            }
            Key.Two, Key.NumPad2 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "2"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "2"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "2"
                }
            }
            Key.Three, Key.NumPad3 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "3"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "3"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "3"
                }
            }
            Key.Four, Key.NumPad4 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "4"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "4"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "4"
                }
            }
            Key.Five, Key.NumPad5 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "5"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "5"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "5"
                }
            }
            Key.Six, Key.NumPad6 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "6"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "6"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "6"
                }
            }
            Key.Seven, Key.NumPad7 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "7"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "7"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "7"
                }
            }
            Key.Eight, Key.NumPad8 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "8"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "8"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "8"
                }
            }
            Key.Nine, Key.NumPad9 -> {
                when (currentStep.value) {
                    1 -> if (currentPin.value.length < 4) currentPin.value = currentPin.value + "9"
                    2 -> if (newPin.value.length < 4) newPin.value = newPin.value + "9"
                    3 -> if (confirmPin.value.length < 4) confirmPin.value = confirmPin.value + "9"
                }
            }
            // Same rules as the on-screen ← key. It removes one digit, or, when the buffer is
            // empty, steps back from 3 to 2 or 2 to 1, or dismisses at step 1.
            Key.Backspace, Key.Delete -> {
                when (currentStep.value) {
                    1 -> {
                        if (currentPin.value.isEmpty()) onDismiss()
                        else currentPin.value = currentPin.value.dropLast(1)
                    }
                    2 -> {
                        if (newPin.value.isEmpty()) currentStep.value = 1
                        else newPin.value = newPin.value.dropLast(1)
                    }
                    3 -> {
                        if (confirmPin.value.isEmpty()) currentStep.value = 2
                        else confirmPin.value = confirmPin.value.dropLast(1)
                    }
                }
            }
            else -> return@handle false
        }
        // Reached by every matched branch, including the one that dismisses. Only the else branch
        // returns false.
        true
    }

    // The KeyDowns that onKeyEvent takes are consumed here, before the children see them; the
    // D-pad and its centre pass on to the keypad buttons, and KeyUp events pass through too.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(0.85f))
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown) {
                    // Returning true stops that KeyDown before the focused keypad button sees it.
                    // D-pad keys map to else, return false and keep moving focus.
                    onKeyEvent(event.key)
                } else false
            },
        contentAlignment = Alignment.Center
    ) {
        // A 360dp card with 28dp padding leaves 304dp for content, which is more than the keypad's
        // 3×72 + 2×8 = 232dp width.
        Column(
            Modifier
                .width(360.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(
                    Brush.verticalGradient(
                        listOf(
                            LunaColors.MidnightPlum.copy(0.95f),
                            LunaColors.DeepIndigo.copy(0.95f)
                        )
                    )
                )
                .border(2.dp, LunaColors.VioletIndigo.copy(0.5f), RoundedCornerShape(20.dp))
                .padding(28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The heading follows the step, so the user can tell whether they are checking,
            // choosing or confirming.
            TvText(
                text = when (currentStep.value) {
                    1 -> "Enter Current PIN"
                    2 -> "Enter New PIN"
                    3 -> "Confirm New PIN"
                    else -> ""
                },
                style = TvMaterialTheme.typography.headlineSmall,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(20.dp))

            // PIN dots
            Row(
                Modifier,
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Fills one dot per typed digit. With targetPin "42", dots 0 and 1 are solid white
                // and dots 2 and 3 stay at 30% opacity.
                repeat(4) { i ->
                    Box(
                        Modifier
                            .size(16.dp)
                            .clip(CircleShape)
                            .background(
                                if (i < targetPin.length) Color.White
                                else Color.White.copy(0.3f)
                            )
                    )
                }
            }

            Spacer(Modifier.height(24.dp))

            // Numeric keypad
            Column(
                Modifier,
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A 3×3 grid where digit = row×3 + col + 1. Row 0, col 0 gives 1, and row 2, col 2
                // gives 9.
                repeat(3) { row ->
                    Row(
                        Modifier,
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        repeat(3) { col ->
                            val digit = row * 3 + col + 1
                            // Clicks append to the active buffer through targetPin with the same
                            // four-digit cap as the hardware keys. Only the "1" key carries the
                            // requester focused on open.
                            PinNumericButton(
                                text = digit.toString(),
                                onClick = {
                                    if (targetPin.length < 4) {
                                        when (currentStep.value) {
                                            1 -> currentPin.value = targetPin + digit
                                            2 -> newPin.value = targetPin + digit
                                            3 -> confirmPin.value = targetPin + digit
                                        }
                                    }
                                },
                                modifier = if (digit == 1) Modifier.focusRequester(firstButtonFocus) else Modifier
                            )
                        }
                    }
                }
                Row(
                    Modifier,
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // On-screen backspace, with the same behaviour as the Backspace/Delete keys:
                    // trim a digit, step back, or dismiss at an empty step 1.
                    PinNumericButton(text = "←") {
                        if (targetPin.isEmpty()) {
                            when (currentStep.value) {
                                1 -> onDismiss()
                                2 -> currentStep.value = 1
                                3 -> currentStep.value = 2
                            }
                        } else {
                            when (currentStep.value) {
                                1 -> currentPin.value = targetPin.dropLast(1)
                                2 -> newPin.value = targetPin.dropLast(1)
                                3 -> confirmPin.value = targetPin.dropLast(1)
                            }
                        }
                    }
                    // The zero key sits between ← and ✓ in the bottom row, with the same append
                    // rule as the other digits.
                    PinNumericButton(text = "0") {
                        if (targetPin.length < 4) {
                            when (currentStep.value) {
                                1 -> currentPin.value = targetPin + "0"
                                2 -> newPin.value = targetPin + "0"
                                3 -> confirmPin.value = targetPin + "0"
                            }
                        }
                    }
                    // Completes the step by hand when four digits are present. Otherwise the click
                    // does nothing.
                    PinNumericButton(text = "✓") {
                        if (targetPin.length == 4) {
                            onPinComplete(targetPin)
                        }
                    }
                }
            }

            // Adds 12dp of space and the message only while an error is set.
            if (error.value != null) {
                Spacer(Modifier.height(12.dp))
                TvText(
                    text = error.value!!,
                    style = TvMaterialTheme.typography.bodySmall,
                    color = LunaColors.SeatOrange,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

// Backspace on the PIN pad: removes the last digit of the active step's input,
// or dismisses the dialog when that input is already empty.
private fun pinChangeBackspace(
    currentInput: String,
    onDismiss: () -> Unit,
    step: MutableState<Int>,
    currentPinInput: MutableState<String>,
    newPinInput: MutableState<String>,
    confirmPinInput: MutableState<String>
) {
    // The emptiness test uses the passed currentInput, while the trimmed text is read back from
    // the state for the step. When empty, it dismisses whatever the step is.
    if (currentInput.isNotEmpty()) {
        when (currentStep(step)) {
            1 -> setCurrentPinInput(currentPinInput, currentPinInput(currentPinInput).dropLast(1))
            2 -> setNewPinInput(newPinInput, newPinInput(newPinInput).dropLast(1))
            3 -> setConfirmPinInput(confirmPinInput, confirmPinInput(confirmPinInput).dropLast(1))
        }
    } else {
        onDismiss()
    }
}

// Appends "0" to the active step's input while it holds fewer than four digits.
private fun pinChangeAppendZero(
    currentInput: String,
    step: MutableState<Int>,
    currentPinInput: MutableState<String>,
    newPinInput: MutableState<String>,
    confirmPinInput: MutableState<String>
) {
    // The length cap is checked on currentInput before the matching state for the step gets the
    // extra "0".
    if (currentInput.length < 4) {
        when (currentStep(step)) {
            1 -> setCurrentPinInput(currentPinInput, currentPinInput(currentPinInput) + "0")
            2 -> setNewPinInput(newPinInput, newPinInput(newPinInput) + "0")
            3 -> setConfirmPinInput(confirmPinInput, confirmPinInput(confirmPinInput) + "0")
        }
    }
}

/**
 * A 72dp square key. Its focus state lives in a remembered MutableState that the helpers below
 * read and write.
 */
@Composable
private fun PinNumericButton(
    text: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Remembered per button, so each key tracks its own focus.
    val isFocused = rememberIsPinButtonFocused()
    // The card's own border is zeroed, so the only outline is the one the inner Box draws.
    TvCard(
        onClick = onClick,
        modifier = modifier
            .size(72.dp)
            .onFocusChanged { setPinButtonFocused(isFocused, it.isFocused) },
        colors = pinButtonColors(isFocused = isPinButtonFocused(isFocused)),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(0.dp, Color.Transparent)
    ) {
        // The inner border is 2dp solid white when focused and 1dp at 30% white otherwise, clipped
        // to the same 12dp corners as the card.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = if (isPinButtonFocused(isFocused)) 2.dp else 1.dp,
                    color = if (isPinButtonFocused(isFocused)) Color.White else Color.White.copy(alpha = 0.3f),
                    shape = RoundedCornerShape(12.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            TvText(
                text = text,
                style = TvMaterialTheme.typography.headlineSmall,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Each call site gets its own remembered flag, starting unfocused.
 */
@Composable
private fun rememberIsPinButtonFocused(): MutableState<Boolean> = remember { mutableStateOf(false) }

private fun isPinButtonFocused(isFocused: MutableState<Boolean>): Boolean = isFocused.value

private fun setPinButtonFocused(isFocused: MutableState<Boolean>, value: Boolean) {
    isFocused.value = value
}

/**
 * When focused, the container is violet at 60% opacity. Otherwise it is plum at 50%, matching the
 * dialog's gradient.
 */
@Composable
private fun pinButtonColors(isFocused: Boolean) = if (isFocused) {
    TvCardDefaults.cardColors(containerColor = LunaColors.VioletIndigo.copy(alpha = 0.6f))
} else {
    TvCardDefaults.cardColors(containerColor = LunaColors.MidnightPlum.copy(alpha = 0.5f))
}
