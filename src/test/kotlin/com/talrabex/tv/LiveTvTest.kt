package com.talrabex.tv

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.talrabex.data.model.CategoryEntity
import com.talrabex.tv.profile.ViewerProfile
import com.talrabex.tv.ui.livetv.filterCategoriesForProfile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Live TV (J5) behind the gate after a sync. */
class LiveTvTest : AppTest() {
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun openLiveTv() {
        storeActivation()
        scenario = launch()
        waitForText("10 channels")
        click(hasText("Live TV"))
        waitForText("All Channels")
    }

    /**
     * Only the first clickable match is used, so a name must be unique among clickable nodes.
     */
    private fun card(text: String, substring: Boolean = false): SemanticsNodeInteraction =
        compose.onAllNodes(hasText(text, substring) and hasClickAction())[0]

    /** Clicks the first clickable node that [matcher] finds, once there is one. */
    private fun click(matcher: SemanticsMatcher) {
        // The node may not be composed yet, so this waits for it before clicking.
        waitFor { compose.onAllNodes(matcher and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher and hasClickAction())[0].performClick()
    }

    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000, condition)

    /**
     * DOWN and then UP, as one press of a remote key.
     */
    private fun press(keyCode: Int) = scenario.onActivity {
        it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    /** Keys reach the screen once the full-screen player (focusable, not clickable) has taken the focus. */
    private fun awaitPlayerFocus() = waitFor { compose.onAllNodes(isFocused() and !hasClickAction()).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The on-screen top edge, used to read the list's order.
     */
    private fun top(name: String) = card(name).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun aChosenChannelPlaysAndFullScreenKeysShowInfoGuideAndAudio() {
        openLiveTv()
        click(hasText("Daily News 24"))
        waitFor { requestsTo("/live/tvuser/tvpass/101.ts").isNotEmpty() }
        // The channel's category is kept for the next start; the list stays where the viewer is.
        repeat(4) { Thread.sleep(250); compose.waitForIdle() }
        assertTrue(compose.onAllNodesWithText("All Channels · Page 1 of 2", substring = true).fetchSemanticsNodes().isNotEmpty())

        // The stand-in's news schedule: 30-minute slots, shows taken in turn from the channel's id.
        val shows = listOf("Morning Headlines", "Weather Watch", "نشرة الأخبار", "Market Close")
        // Slot index is seconds / 1800, plus the channel id 101, modulo 4. For example, slot 3
        // gives (3 + 101) % 4 = 0, "Morning Headlines".
        val onNow = shows[((System.currentTimeMillis() / 1000 / 1800 + 101) % 4).toInt()]
        click(hasText("Full screen"))
        awaitPlayerFocus()
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        waitForText("Now: $onNow")

        // Channel up plays another channel.
        press(KeyEvent.KEYCODE_DPAD_UP)
        // Any live request for a stream other than 101 shows the channel changed.
        waitFor { requestsTo("/live/tvuser/tvpass/").any { !it.path.endsWith("/101.ts") } }

        // Left opens the guide, whose programme cells choose a channel; Menu opens the audio menu.
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        click(hasText(onNow))
        // The guide has closed once its clickable cells are gone.
        waitFor { compose.onAllNodes(hasText(onNow) and hasClickAction()).fetchSemanticsNodes().isEmpty() }
        awaitPlayerFocus()
        press(KeyEvent.KEYCODE_MENU)
        waitForText("No audio tracks")
    }

    @Test
    fun theGuideLinesUpWithItsTimesAndOkOnTheFocusedProgrammePlaysItsChannel() {
        openLiveTv()
        // As on a TV, out of touch mode (a remote's key leaves it), the guide opens from its button.
        pressRemoteKey(scenario, KeyEvent.KEYCODE_DPAD_DOWN)
        compose.onAllNodes(hasText("TV Guide") and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        // The guide's timeline opens 30 minutes back; its header shows 30-minute slots from there.
        val timelineStart = System.currentTimeMillis() / 1000 - 1800
        val isSlot = SemanticsMatcher("a time slot") { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.text?.matches(Regex("\\d\\d:\\d\\d")) == true
        }
        waitFor { compose.onAllNodes(isSlot).fetchSemanticsNodes().size > 1 }
        // A slot the header has not placed yet has empty bounds.
        val centres = compose.onAllNodes(isSlot).fetchSemanticsNodes().filter { it.boundsInRoot.width > 0 }.map { it.boundsInRoot.center.x }.sorted()
        // Adjacent slot centres lie one 30-minute slot width apart.
        val slotWidth = centres[1] - centres[0]

        // Daily News 24's first two programmes (30-minute slots) sit where their start times are.
        val time = SimpleDateFormat("HH:mm", Locale.getDefault())
        val shows = listOf("Morning Headlines", "Weather Watch", "نشرة الأخبار", "Market Close")
        fun programme(start: Long) = hasText("${time.format(Date(start * 1000))} - ${time.format(Date((start + 1800) * 1000))}") and
            hasText(shows[((start / 1800 + 101) % 4).toInt()]) and hasClickAction()
        // This is the half-hour boundary at or before now. With now = 5500, timelineStart = 3700,
        // and 5500 / 1800 * 1800 = 5400.
        val onNow = (timelineStart + 1800) / 1800 * 1800
        waitFor { compose.onAllNodes(programme(onNow)).fetchSemanticsNodes().isNotEmpty() }
        for (start in listOf(onNow, onNow + 1800)) {
            val left = compose.onAllNodes(programme(start)).fetchSemanticsNodes().single().boundsInRoot.left
            // The grid's left edge is the first centre minus half a slot. Each 1800 s after
            // timelineStart adds one slot width, within 4 px.
            assertEquals(centres[0] - slotWidth / 2 + (start - timelineStart) / 1800f * slotWidth, left, 4f)
        }

        // The programme on now takes the focus (after the guide's 300 ms pause); OK plays its channel.
        compose.mainClock.advanceTimeBy(500)
        // 500 ms covers the guide's 300 ms pause before it moves the focus.
        waitFor { compose.onAllNodes(programme(onNow) and isFocused()).fetchSemanticsNodes().isNotEmpty() }
        pressRemoteKey(scenario, KeyEvent.KEYCODE_DPAD_CENTER)
        compose.waitForIdle()
        waitFor { requestsTo("/live/tvuser/tvpass/101.ts").isNotEmpty() }
    }

    @Test
    fun favouritesAndHiddenCategoriesShapeTheRail() {
        openLiveTv()
        click(hasText("Sport One"))
        click(hasText("Add to favorites"))
        waitForText("Remove from favorites")
        click(hasText("Favorites", substring = true))
        // The Favorites category fits on one page, holding Sport One and not Daily News 24.
        waitFor { compose.onAllNodesWithText("Page 1 of 1", substring = true).fetchSemanticsNodes().isNotEmpty() }
        waitFor { compose.onAllNodes(hasText("Daily News 24") and hasClickAction()).fetchSemanticsNodes().isEmpty() }
        card("Sport One").fetchSemanticsNode()

        click(hasText("Hide categories"))
        // Only the Sports row that reads Shown is toggled.
        click(hasText("Sports") and hasText("Shown"))
        waitForText("1 hidden")
        click(hasText("Done"))
        waitFor { compose.onAllNodes(hasText("Sports") and hasClickAction()).fetchSemanticsNodes().isEmpty() }
        card("News").fetchSemanticsNode()
    }

    @Test
    fun searchFindsAChannelAndAReplayItemPlaysItsTimeshift() {
        openLiveTv()
        click(hasText("Search"))
        compose.onNode(hasSetTextAction()).performTextInput("learn")
        press(KeyEvent.KEYCODE_ENTER)
        waitFor { compose.onAllNodes(hasText("Little Learners") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // The last match is taken, because earlier nodes with the same text may also be clickable.
        compose.onAllNodes(hasText("Little Learners") and hasClickAction()).onLast().performClick()
        waitFor { requestsTo("/live/tvuser/tvpass/302.ts").isNotEmpty() }

        click(hasText("Replay", substring = true))
        click(hasText("Daily News 24 ·", substring = true))
        // 1800 in the path is the programme's length in seconds, end minus start of a 30-minute
        // slot.
        waitFor { requestsTo("/timeshift/tvuser/tvpass/1800/").isNotEmpty() }
        val path = requestsTo("/timeshift/").first().path
        assertTrue(path, path.endsWith("/101.m3u8"))
        // The timeshift path is also fetched directly, showing the server answers it with 200.
        val answer = URL(BuildConfig.PROXY_BASE_URL.trimEnd('/') + path).openConnection() as HttpURLConnection
        assertEquals(200, answer.responseCode)
    }

    @Test
    fun pagesAndSortOrders() {
        openLiveTv()
        val all = listOf("Daily News 24", "World Report", "Business Now", "Sport One", "Football Live", "Motor Arena",
            "Cartoon Corner", "Little Learners", "Family Fun", "Bedtime Stories")
        fun listed() = all.filter { compose.onAllNodes(hasText(it) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        waitForText("All Channels · Page 1 of 2")
        val first = listed()
        // Eight channels per page, so 10 channels make 2 pages.
        assertEquals(8, first.size)
        click(hasText("Next page"))
        waitForText("Page 2 of 2")
        // The second page holds exactly the two channels the first page left out.
        assertEquals(all - first, listed())

        click(hasText("Kids"))
        waitForText("Kids · Page 1 of 1")
        val kids = listOf("Cartoon Corner", "Little Learners", "Family Fun", "Bedtime Stories")
        fun order() = kids.sortedBy { top(it) }
        assertEquals(kids, order())
        click(hasText("Sort: Default"))
        waitForText("Sort: A-Z")
        // Sort cycles from Default to A-Z to Z-A and back to Default.
        waitFor { order() == kids.sorted() }
        click(hasText("Sort: A-Z"))
        waitFor { order() == kids.sortedDescending() }
        click(hasText("Sort: Z-A"))
        waitFor { order() == kids }
    }

    @Test
    fun anEpgFetchedAgainReplacesItsProgrammesInTheGuide() = runBlocking {
        // The sync runs on a container built outside any activity, with the same code and device
        // id as storeActivation.
        val container = AppContainer(context)
        container.syncManager.runFullSync("ABC123", "TESTDEVICE01", "AndroidTV") {}
        val repo = container.liveTvRepository
        val channel = repo.allChannels().first().single { it.channel_id == "101" }
        val fetched = repo.fetchEpgForChannel(channel).getOrThrow()
        // The second fetch must replace the first one's programmes, so the guide's start times
        // equal a single fetch's.
        repo.fetchEpgForChannel(channel).getOrThrow()
        val now = System.currentTimeMillis() / 1000
        // One day either side of now, which covers the fetched programmes.
        val guide = repo.getProgramsForChannelsByTimeRange(listOf("101"), now - 86_400, now + 86_400).getValue("101")
        assertEquals(fetched.map { it.start_time }, guide.map { it.start_time })
    }

    @Test
    fun kidsSeeOnlyTheirAllowedCategories() {
        val cats = listOf("1", "2", "3").map { CategoryEntity(it.toInt(), 1, it, "C$it", it.toInt()) }
        // Adults ignore the allowed set, and Kids with a null set see every category.
        assertEquals(cats, filterCategoriesForProfile(cats, ViewerProfile.Adults, setOf("2")))
        assertEquals(cats, filterCategoriesForProfile(cats, ViewerProfile.Kids, null))
        // An empty allowed set shows Kids nothing. A non-empty one keeps only matching server ids.
        assertEquals(emptyList<CategoryEntity>(), filterCategoriesForProfile(cats, ViewerProfile.Kids, emptySet()))
        assertEquals(listOf(cats[1]), filterCategoriesForProfile(cats, ViewerProfile.Kids, setOf("2")))
    }
}
