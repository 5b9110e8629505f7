/*
 * Maps D-pad and remote key presses on the live TV screen to channel zapping, the info overlays,
 * the EPG grid and the audio menu. It does this by reading and writing the shared MutableState
 * flags that the screen composes from. It returns true only when it acted, so keys it does not
 * handle pass on. While the EPG grid is open it handles nothing, which leaves keys to the grid.
 */
package com.talrabex.tv.ui.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class LiveTvScreenKeyHandler(
    private val navigateToNextChannel: () -> Unit,
    private val navigateToPreviousChannel: () -> Unit,
    private val vm: LiveTvViewModel,
    private val channelsFocus: FocusRequester,
    private val epgGridOpen: MutableState<Boolean>,
    private val fullScreen: MutableState<Boolean>,
    private val audioMenuOpen: MutableState<Boolean>,
    private val detailedInfoOpen: MutableState<Boolean>,
    private val showInfo: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(
        ev: KeyEvent,
    ): Boolean {
        if (epgGridOpen.value) return false
        // Only key-down counts, and key-up returns false, so each press triggers this handler at
        // most once.
        if (ev.type != KeyEventType.KeyDown) return false
        val key: Key = ev.key
        // Stays false for any key or state that matches no branch, so the event propagates.
        var handled = false
        if (key == Key.DirectionUp) {
            // Zapping works only in full screen with the audio menu closed; Up moves to the next
            // channel and Down to the previous one, otherwise the key goes unhandled.
            if (fullScreen.value && !audioMenuOpen.value) {
                navigateToNextChannel.invoke()
                handled = true
            }
        } else if (key == Key.DirectionDown) {
            if (fullScreen.value && !audioMenuOpen.value) {
                navigateToPreviousChannel.invoke()
                handled = true
            }
        } else if (key == Key.DirectionLeft) {
            if (fullScreen.value && !audioMenuOpen.value) {
                // Step back through the info overlays, then open the EPG grid.
                if (detailedInfoOpen.value) {
                    detailedInfoOpen.value = false
                    showInfo.value = true
                } else if (showInfo.value) {
                    showInfo.value = false
                    epgGridOpen.value = true
                    vm.fetchEpgGridForCurrentCategory()
                } else {
                    epgGridOpen.value = true
                    vm.fetchEpgGridForCurrentCategory()
                }
                handled = true
            }
        } else if (key == Key.DirectionRight) {
            if (fullScreen.value && !audioMenuOpen.value) {
                // Right steps forward: first the info overlay, then the detailed one; with both
                // already open it still consumes the key.
                if (!showInfo.value) {
                    showInfo.value = true
                } else if (!detailedInfoOpen.value) {
                    detailedInfoOpen.value = true
                }
                handled = true
            }
        } else if (key != Key.Enter && key != Key.DirectionCenter) {
            if ((key == Key.Menu || key == Key.Spacebar) && !epgGridOpen.value) {
                audioMenuOpen.value = !audioMenuOpen.value
                handled = true
            }
        } else if (fullScreen.value) {
            // Leave full screen and return focus to the channel list.
            fullScreen.value = false
            // Both overlays are cleared so the next full-screen session starts with none shown;
            // Enter or center outside full screen stays unhandled.
            showInfo.value = false
            detailedInfoOpen.value = false
            channelsFocus.requestFocus()
            handled = true
        }
        return handled
    }
}
