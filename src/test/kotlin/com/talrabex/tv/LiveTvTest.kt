package com.talrabex.tv

import android.view.KeyEvent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import com.talrabex.data.model.CategoryEntity
import com.talrabex.tv.data.liveTvDataStore
import com.talrabex.tv.profile.ViewerProfile
import com.talrabex.tv.ui.livetv.filterCategoriesForProfile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL

/** Live TV (J5) behind the gate after a sync. */
class LiveTvTest : AppTest() {
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun clearLiveTvPrefs() = runBlocking { context.liveTvDataStore.edit { it.clear() }; Unit }

    private fun openLiveTv() {
        storeActivation()
        scenario = launch()
        waitFor(30_000) { compose.onAllNodes(hasText("All Channels", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    private fun card(text: String, substring: Boolean = false): SemanticsNodeInteraction =
        compose.onAllNodes(hasText(text, substring) and hasClickAction())[0]

    private fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) = try { compose.waitUntil(timeoutMs, condition) } catch (e: Throwable) {
        println("DUMP " + compose.onRoot(useUnmergedTree = false).printToString()); println("REQ " + server.requests.map { it.path }); throw e }

    private fun press(keyCode: Int) = scenario.onActivity {
        it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    private fun top(name: String) = card(name).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun aChosenChannelPlaysAndItsInfoShowsTheProgrammeOnNow() {
        openLiveTv()
        card("Daily News 24").performClick()
        waitFor { requestsTo("/live/tvuser/tvpass/101.ts").isNotEmpty() }

        // The stand-in's news schedule: 30-minute slots, shows taken in turn from the channel's id.
        val shows = listOf("Morning Headlines", "Weather Watch", "نشرة الأخبار", "Market Close")
        val onNow = shows[((System.currentTimeMillis() / 1000 / 1800 + 101) % 4).toInt()]
        card("Full screen").performClick()
        compose.waitForIdle()
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        waitForText("Now: $onNow")

        press(KeyEvent.KEYCODE_DPAD_UP)
        waitFor { requestsTo("/live/tvuser/tvpass/").size > 1 }
    }

    @Test
    fun favouritesAndHiddenCategoriesShapeTheRail() {
        openLiveTv()
        card("Sport One").performClick()
        card("Add to favorites").performClick()
        waitForText("Remove from favorites")
        card("Favorites", substring = true).performClick()
        waitFor { compose.onAllNodesWithText("Page 1 of 1", substring = true).fetchSemanticsNodes().isNotEmpty() }
        waitFor { compose.onAllNodes(hasText("Daily News 24") and hasClickAction()).fetchSemanticsNodes().isEmpty() }
        card("Sport One").fetchSemanticsNode()

        card("Hide categories").performClick()
        compose.onNode(hasText("Sports") and hasText("Shown") and hasClickAction()).performClick()
        waitForText("1 hidden")
        card("Done").performClick()
        waitFor { compose.onAllNodes(hasText("Sports") and hasClickAction()).fetchSemanticsNodes().isEmpty() }
        card("News").fetchSemanticsNode()
    }

    @Test
    fun searchFindsAChannelAndAReplayItemPlaysItsTimeshift() {
        openLiveTv()
        card("Search").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("learn")
        press(KeyEvent.KEYCODE_ENTER)
        waitFor { compose.onAllNodes(hasText("Little Learners") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText("Little Learners") and hasClickAction()).onLast().performClick()
        waitFor { requestsTo("/live/tvuser/tvpass/302.ts").isNotEmpty() }

        card("Replay", substring = true).performClick()
        waitFor { compose.onAllNodes(hasText("Daily News 24 ·", substring = true) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        card("Daily News 24 ·", substring = true).performClick()
        waitFor { requestsTo("/timeshift/tvuser/tvpass/1800/").isNotEmpty() }
        val path = requestsTo("/timeshift/").first().path
        assertTrue(path, path.endsWith("/101.m3u8"))
        val answer = URL("http://127.0.0.1:18080$path").openConnection() as HttpURLConnection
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
        assertEquals(8, first.size)
        card("Next page").performClick()
        waitFor { compose.onAllNodes(hasText("Page 2 of 2", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(all - first, listed())

        card("Kids").performClick()
        waitForText("Kids · Page 1 of 1")
        val kids = listOf("Cartoon Corner", "Little Learners", "Family Fun", "Bedtime Stories")
        fun order() = kids.sortedBy { top(it) }
        assertEquals(kids, order())
        card("Sort: Default").performClick()
        waitForText("Sort: A-Z")
        waitFor { order() == kids.sorted() }
        card("Sort: A-Z").performClick()
        waitFor { order() == kids.sortedDescending() }
        card("Sort: Z-A").performClick()
        waitFor { order() == kids }
    }

    @Test
    fun kidsSeeOnlyTheirAllowedCategories() {
        val cats = listOf("1", "2", "3").map { CategoryEntity(it.toInt(), 1, it, "C$it", it.toInt()) }
        assertEquals(cats, filterCategoriesForProfile(cats, ViewerProfile.Adults, setOf("2")))
        assertEquals(cats, filterCategoriesForProfile(cats, ViewerProfile.Kids, null))
        assertEquals(emptyList<CategoryEntity>(), filterCategoriesForProfile(cats, ViewerProfile.Kids, emptySet()))
        assertEquals(listOf(cats[1]), filterCategoriesForProfile(cats, ViewerProfile.Kids, setOf("2")))
    }
}
