/*
 * Shows a full-screen profile picker with one circular card per profile, and routes a choice
 * either straight to onProfileSelected or through a four-digit PIN keypad first.
 * ProfileSelectionScreen owns the selection, dialog and exit-prompt state and passes hasError down
 * to PinEntryDialog. PinEntryDialog holds the typed digits itself and hands each full PIN back
 * through onPinEntered. The screen checks that PIN with ProfilePrefs in a coroutine and either
 * closes the dialog and reports the profile id, or flips the error flag so the dialog clears. Back
 * is handled in two places, and only one handler is enabled at a time.
 */
package com.talrabex.tv.ui.profile

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.talrabex.data.ProfilePrefs
import com.talrabex.tv.ui.components.TvCard
import com.talrabex.tv.ui.components.TvCardDefaults
import com.talrabex.tv.ui.components.TvMaterialTheme
import com.talrabex.tv.ui.components.TvText
import com.talrabex.tv.ui.theme.CosmicBackdrop
import com.talrabex.tv.ui.theme.LunaColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Profile Selection Screen for TV.
 * Displays available profiles to choose from.
 * PIN protection enabled for profiles that require it.
 */
@Composable
fun ProfileSelectionScreen(
    onProfileSelected: (String) -> Unit,
    onExitApp: () -> Unit = {}
) {
    val context = LocalContext.current
    // Remembered so one ProfilePrefs instance serves every PIN check for as long as this screen
    // stays composed.
    val profilePrefs = remember { ProfilePrefs(context) }
    // This scope is bound to the composition, so a PIN check still running when the screen leaves
    // is cancelled and never calls onProfileSelected.
    val scope = rememberCoroutineScope()
    
    // The list is fixed and remembered, so the cards keep the same Profile objects across
    // recompositions; "me" needs a PIN and "kids" does not.
    val profiles = remember {
        listOf(
            Profile("me", "Me", Icons.Default.Person, requiresPin = true),
            Profile("kids", "Kids", Icons.Default.Face, requiresPin = false)
        )
    }
    
    // This is the PIN-protected profile waiting for verification, and it is only non-null while
    // the dialog is open or being closed.
    var selectedProfile by remember { mutableStateOf<Profile?>(null) }
    // Also gates the screen's BackHandler, so Back goes to the dialog instead of starting the exit
    // prompt.
    var showPinDialog by remember { mutableStateOf(false) }
    // True for the window in which a second Back exits the app.
    var showExitConfirmation by remember { mutableStateOf(false) }
    
    // Auto-dismiss exit confirmation after 3 seconds
    LaunchedEffect(showExitConfirmation) {
        // The effect restarts whenever the flag changes. Setting it false cancels a pending delay,
        // and setting it true starts a fresh three-second window. For example, presses at 0 s and
        // 2 s exit, but a press at 4 s only shows the prompt again.
        if (showExitConfirmation) {
            delay(3000)
            showExitConfirmation = false
        }
    }
    
    // Handle back press with double-tap to exit
    BackHandler(enabled = !showPinDialog) {
        // Back at 0 s sets the flag. Back again before the timer resets it calls onExitApp.
        if (showExitConfirmation) {
            // Second press - exit app
            onExitApp()
        } else {
            // First press - show confirmation
            showExitConfirmation = true
        }
    }
    
    // Children are stacked, so the PIN dialog and the exit bar, composed after the card column,
    // draw on top of it.
    CosmicBackdrop(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The title, a 60 dp gap and the card row are centred as one block in the middle of
            // the screen.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // Title
                TvText(
                    text = "Who's Watching?",
                    style = TvMaterialTheme.typography.displayMedium,
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
                
                // This gap separates the title from the card row.
                Spacer(modifier = Modifier.height(60.dp))
                
                // Profile Cards
                Row(
                    horizontalArrangement = Arrangement.spacedBy(80.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each card gets its own click lambda that closes over its profile. A PIN-free
                    // profile skips the dialog state entirely.
                    profiles.forEach { profile ->
                        ProfileCard(
                            profile = profile,
                            onClick = {
                                if (profile.requiresPin) {
                                    // The profile is stored before the dialog opens, because the
                                    // dialog is only composed while both values are set.
                                    selectedProfile = profile
                                    showPinDialog = true
                                } else {
                                    // Select directly without a PIN
                                    onProfileSelected(profile.id)
                                }
                            }
                        )
                    }
                }
            }
        }
            
        // PIN Entry Dialog
        if (showPinDialog && selectedProfile != null) {
            // Because this state lives inside the if block, it is discarded when the dialog leaves
            // composition, so reopening the dialog starts without the error message.
            var pinError by remember { mutableStateOf(false) }
            
            // The dialog reports only full four-digit PINs. Verification and the choice of profile
            // stay here.
            PinEntryDialog(
                hasError = pinError,
                onPinEntered = { pin ->
                    scope.launch {
                        // The check runs in the screen's coroutine, so the keypad stays responsive
                        // while it runs. Its Boolean result alone decides between closing the
                        // dialog and showing the error.
                        if (profilePrefs.verifyPin(pin)) {
                            // The error flag is reset first so no stale message remains when the
                            // dialog closes.
                            pinError = false
                            showPinDialog = false
                            // This reads the profile before it is cleared on the next line.
                            // Swapping the two steps would make let see null and report nothing.
                            selectedProfile?.let { onProfileSelected(it.id) }
                            selectedProfile = null
                        } else {
                            // The dialog has already cleared the digits it sent. The error message
                            // stays visible until the dialog is dismissed or a PIN passes.
                            pinError = true
                        }
                    }
                },
                onDismiss = {
                    showPinDialog = false
                    selectedProfile = null
                    pinError = false
                }
            )
        }
        
        // Exit confirmation overlay
        if (showExitConfirmation) {
            // A bottom-aligned full-size layer keeps the prompt bar at the screen's bottom edge
            // without moving the cards.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                // The bar spans the full width with a near-opaque fill so its text stays readable
                // over the backdrop.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(LunaColors.MidnightPlum.copy(alpha = 0.95f))
                        .padding(vertical = 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The message is centred inside the bar.
                    TvText(
                        text = "Press Back again to exit app",
                        style = TvMaterialTheme.typography.headlineSmall,
                        color = Color.White
                    )
                }
            }
        }
    }
}

/**
 * Draws one profile as a focusable circular card with its name below. Focus, tracked locally,
 * widens the ring from 2 dp to 4 dp, turns it white, and makes the name bold and fully opaque.
 */
@Composable
private fun ProfileCard(
    profile: Profile,
    onClick: () -> Unit
) {
    // This is set from the card's focus callback and drives both the ring and the label styling.
    var focused by remember { mutableStateOf(false) }
    
    // The fixed 200 dp width keeps the name centred under the 180 dp circle whatever its length.
    Column(
        modifier = Modifier.width(200.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The card's own border is zero-width and transparent, so the only visible ring is the one
        // drawn by the inner Box.
        TvCard(
            onClick = onClick,
            modifier = Modifier
                .size(180.dp)
                .onFocusChanged { focused = it.isFocused },
            shape = CircleShape,
            colors = TvCardDefaults.cardColors(
                containerColor = Color.Transparent
            ),
            border = BorderStroke(0.dp, Color.Transparent)
        ) {
            // The border is drawn before clip, so the full ring stays visible while the gradient
            // fill is clipped to the circle.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .border(
                        width = if (focused) 4.dp else 2.dp,
                        color = if (focused) Color.White else LunaColors.VioletIndigo.copy(alpha = 0.5f),
                        shape = CircleShape
                    )
                    .clip(CircleShape)
                    .background(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                LunaColors.VioletIndigo.copy(alpha = 0.6f),
                                LunaColors.DeepIndigo.copy(alpha = 0.8f)
                            )
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The large icon and the optional lock are stacked and centred inside the circle.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // Profile Icon
                    Icon(
                        imageVector = profile.icon,
                        contentDescription = profile.name,
                        modifier = Modifier.size(80.dp),
                        tint = Color.White
                    )
                    
                    // PIN indicator
                    if (profile.requiresPin) {
                        // These 8 dp separate the lock badge from the profile icon and appear only
                        // with it.
                        Spacer(modifier = Modifier.height(8.dp))
                        // The badge marks cards whose click opens the PIN dialog instead of
                        // selecting at once.
                        Icon(
                            imageVector = Icons.Default.Lock,
                            contentDescription = "PIN Protected",
                            modifier = Modifier.size(24.dp),
                            tint = LunaColors.SeatOrange
                        )
                    }
                }
            }
        }
        
        // This gap separates the circle from the name label.
        Spacer(modifier = Modifier.height(20.dp))
        
        // The label shares the card's focus state, so it highlights together with the ring.
        TvText(
            text = profile.name,
            style = TvMaterialTheme.typography.titleLarge,
            color = if (focused) Color.White else Color.White.copy(alpha = 0.7f),
            textAlign = TextAlign.Center,
            fontWeight = if (focused) FontWeight.Bold else FontWeight.Normal
        )
    }
}

/**
 * Shows a modal keypad that collects up to four digits from the on-screen buttons or from hardware
 * digit keys. It sends each full PIN out and resets. hasError is owned by the caller, and this
 * dialog only reacts to it.
 */
@Composable
private fun PinEntryDialog(
    hasError: Boolean,
    onPinEntered: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Holds the digits typed so far. Both keyboard input and button clicks keep it at four
    // characters or fewer.
    var pin by remember { mutableStateOf("") }
    // Attached to the "1" button so the dialog can take focus when it opens.
    val firstButtonFocusRequester = remember { FocusRequester() }
    
    // Clear PIN when error occurs
    LaunchedEffect(hasError) {
        // Runs on each change of hasError, not on every recomposition; only true clears the PIN.
        if (hasError) {
            // This clears any digits left over when the caller reports a failed check.
            pin = ""
        }
    }
    
    // Back closes the dialog, as the back button does on an empty PIN.
    BackHandler(onBack = onDismiss)

    // Auto-focus first button
    LaunchedEffect(Unit) {
        // A Unit key runs this only once, after the first composition, when the "1" button already
        // holds the requester.
        firstButtonFocusRequester.requestFocus()
    }
    
    // Auto-submit at 4 digits
    LaunchedEffect(pin) {
        // Keyed on pin, so this fires once for each new value that reaches four digits. A sent PIN
        // is cleared to "", so every wrong one leaves the keypad empty and typing the same four
        // digits again fires it again; a right one closes the dialog.
        if (pin.length == 4) {
            // The PIN is sent before the reset so the caller gets the four digits and not the
            // empty string.
            onPinEntered(pin)
            // The reset changes the key to "", so the effect runs again, sees length 0 and does
            // nothing.
            pin = ""
        }
    }
    
    // True for the keys it takes: the digits, Backspace/Delete and Enter.
    val handleKeyPress: (Key) -> Boolean = handle@{ key ->
        val populatePin: (String) -> Unit = { digit ->
            if (pin.length < 4) {
                // For example, "12" plus "3" becomes "123". A fifth digit is ignored, though
                // auto-submit normally empties the field first.
                pin += digit
            }
        }
        
        // Any key not listed falls to the else branch and returns false, so the event is left for
        // other handlers.
        when (key) {
            // The top-row and numpad digit keys map to the same digit.
            Key.Zero, Key.NumPad0 -> populatePin("0")
            Key.One, Key.NumPad1 -> populatePin("1")
            Key.Two, Key.NumPad2 -> populatePin("2")
            Key.Three, Key.NumPad3 -> populatePin("3")
            Key.Four, Key.NumPad4 -> populatePin("4")
            Key.Five, Key.NumPad5 -> populatePin("5")
            Key.Six, Key.NumPad6 -> populatePin("6")
            Key.Seven, Key.NumPad7 -> populatePin("7")
            Key.Eight, Key.NumPad8 -> populatePin("8")
            Key.Nine, Key.NumPad9 -> populatePin("9")
            // Backspace and Delete act like the on-screen ← key: they remove one digit, or close
            // the dialog when none is left.
            Key.Backspace, Key.Delete -> {
                if (pin.isNotEmpty()) {
                    pin = pin.dropLast(1)
                } else {
                    onDismiss()
                }
            }
            // Enter is consumed here too, so it never reaches the focused keypad button as a
            // click.
            Key.Enter -> {
                // Enter only submits a full PIN.
                if (pin.length == 4) {
                    onPinEntered(pin)
                }
            }
            else -> return@handle false
        }
        // Every listed key counts as handled, even when it changed nothing, such as a fifth digit
        // or Enter with fewer than four digits.
        true
    }
    
    // The dim layer fills the screen over the profile cards and owns the key interception for the
    // whole dialog.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.85f))
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type == KeyEventType.KeyDown) {
                    // The PIN keys are consumed here, before any child sees them. The D-pad, its
                    // centre and Back pass on to the keypad buttons and the dialog's back handler,
                    // as key-up events do.
                    handleKeyPress(keyEvent.key)
                } else {
                    // Only key-down events are acted on. Every key-up is left unhandled.
                    false
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // The 360 dp panel fits three 72 dp buttons and their 8 dp gaps inside its 28 dp padding.
        Column(
            modifier = Modifier
                .width(360.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            LunaColors.MidnightPlum.copy(alpha = 0.95f),
                            LunaColors.DeepIndigo.copy(alpha = 0.95f)
                        )
                    )
                )
                .border(
                    width = 2.dp,
                    color = LunaColors.VioletIndigo.copy(alpha = 0.5f),
                    shape = RoundedCornerShape(20.dp)
                )
                .padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Lock Icon
            Icon(
                imageVector = Icons.Default.Lock,
                contentDescription = "PIN",
                modifier = Modifier.size(36.dp),
                tint = LunaColors.SeatOrange
            )
            
            // This gap separates the lock icon from the title.
            Spacer(modifier = Modifier.height(12.dp))
            
            // The title stays the same whatever the error state is.
            TvText(
                text = "Enter PIN",
                style = TvMaterialTheme.typography.headlineSmall,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
            
            // This gap separates the title from the PIN dots.
            Spacer(modifier = Modifier.height(20.dp))
            
            // PIN dots (4 digits only)
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Dots below pin.length are filled. For example, with pin "12", dots 0 and 1 are
                // solid and dots 2 and 3 are faint.
                repeat(4) { index ->
                    Box(
                        modifier = Modifier
                            .size(16.dp)
                            .clip(CircleShape)
                            .background(
                                if (index < pin.length) Color.White 
                                else Color.White.copy(alpha = 0.3f)
                            )
                    )
                }
            }
            
            // This gap separates the dots from the keypad.
            Spacer(modifier = Modifier.height(24.dp))
            
            // Number grid
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Row 1-3
                repeat(3) { row ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The digit is row * 3 + col + 1, so row 0 gives 1–3, row 1 gives 4–6 and
                        // row 2 gives 7–9; for example, row 2, col 2 gives 9.
                        repeat(3) { col ->
                            val number = row * 3 + col + 1
                            // Only the "1" button gets the focus requester, so initial focus lands
                            // at the grid's top-left.
                            NumericButton(
                                text = number.toString(),
                                onClick = { if (pin.length < 4) pin += number.toString() },
                                modifier = if (number == 1) Modifier.focusRequester(firstButtonFocusRequester) else Modifier
                            )
                        }
                    }
                }
                
                // Last row: Back, 0, Accept
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // This mirrors Backspace: one digit is removed, or the dialog is dismissed
                    // when the PIN is already empty.
                    NumericButton(
                        text = "←",
                        onClick = {
                            if (pin.isNotEmpty()) pin = pin.dropLast(1)
                            else onDismiss()
                        }
                    )
                    
                    // The zero sits in the middle column under 8, with the same four-digit limit
                    // as the other digits.
                    NumericButton(
                        text = "0",
                        onClick = { if (pin.length < 4) pin += "0" }
                    )
                    
                    // Accept button (checkmark)
                    NumericButton(
                        text = "✓",
                        onClick = { 
                            if (pin.length == 4) {
                                // Like Enter, this sends only a full PIN and does not clear it;
                                // clearing is left to the auto-submit effect and to the error
                                // reset.
                                onPinEntered(pin)
                            }
                        }
                    )
                }
            }
            
            // Error message
            if (hasError) {
                // The spacer is added only with the message, so the panel keeps its height until
                // there is an error.
                Spacer(modifier = Modifier.height(12.dp))
                // This text stays while hasError is true, which the caller keeps set until a PIN
                // passes or the dialog is dismissed.
                TvText(
                    text = "Incorrect PIN. Please try again.",
                    style = TvMaterialTheme.typography.bodySmall,
                    color = LunaColors.SeatOrange,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Draws one 72 dp keypad key as a focusable card. Focus brightens the fill and thickens and
 * whitens the border.
 */
@Composable
private fun NumericButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each button tracks its own focus to choose its colours.
    var focused by remember { mutableStateOf(false) }
    
    // The caller's modifier comes first in the chain, so a focusRequester from the dialog attaches
    // ahead of the size and focus modifiers.
    TvCard(
        onClick = onClick,
        modifier = modifier
            .size(72.dp)
            .onFocusChanged { focused = it.isFocused },
        shape = RoundedCornerShape(12.dp),
        colors = TvCardDefaults.cardColors(
            containerColor = if (focused) LunaColors.VioletIndigo.copy(alpha = 0.6f) else LunaColors.MidnightPlum.copy(alpha = 0.5f)
        ),
        border = BorderStroke(0.dp, Color.Transparent)
    ) {
        // The inner Box draws the visible border, since the card's own border is zero-width.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .border(
                    width = if (focused) 2.dp else 1.dp,
                    color = if (focused) Color.White else Color.White.copy(alpha = 0.3f),
                    shape = RoundedCornerShape(12.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            // The label is the digit or symbol passed in. The button never reads it when it is
            // clicked.
            TvText(
                text = text,
                style = TvMaterialTheme.typography.headlineSmall,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
