package com.talrabex.tv

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ActivityScenario

/** Movies and Series: their screen opened from Home behind the gate, driven by clicks and Back. */
abstract class VodScreenTest : AppTest() {
    protected lateinit var scenario: ActivityScenario<MainActivity>

    /** Opens the Home tile [tile] once the sync has gone Home. */
    protected fun openScreen(tile: String) {
        // Activation is stored before launch so the activity starts with it already in place.
        storeActivation()
        scenario = launch()
        open(tile)
        waitForText("Hide categories")
    }

    /**
     * Where several clickable nodes carry the text, the last one found is the one clicked.
     */
    protected fun card(text: String): SemanticsNodeInteraction = compose.onAllNodes(hasText(text) and hasClickAction()).onLast()
    protected fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    protected fun open(text: String) {
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        card(text).performClick()
        compose.waitForIdle()
    }
    /** [times] Back presses at once (the player exits on a second press within 3 s). */
    protected fun back(times: Int = 1) {
        // All presses run back to back in one main-thread call, so two presses stay inside the
        // player's 3 s window.
        scenario.onActivity { activity -> repeat(times) { activity.onBackPressedDispatcher.onBackPressed() } }
        compose.waitForIdle()
    }
    /** The player of the PlayerView on screen, if one shows. */
    protected fun player(): Player? {
        // Searches depth-first from the decor view; the first PlayerView found wins, and one
        // without a player still gives null.
        fun find(view: View): PlayerView? = view as? PlayerView ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
        var player: Player? = null
        scenario.onActivity { player = find(it.window.decorView)?.player }
        return player
    }
}
