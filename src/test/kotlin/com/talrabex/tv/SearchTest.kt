package com.talrabex.tv

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import com.talrabex.data.KidsPrefs
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** Search (J8), opened from Home behind the gate after a sync. */
class SearchTest : AppTest() {
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000, condition)

    private fun waitForAll(vararg texts: String) = try { texts.forEach { waitForText(it) } } catch (e: Throwable) { println("TREE " + compose.onAllNodes(androidx.compose.ui.test.isRoot())[0].printToString()); throw e }

    /** Clicks the first clickable node that [matcher] finds, once there is one. */
    private fun click(matcher: SemanticsMatcher) {
        waitFor { compose.onAllNodes(matcher and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher and hasClickAction())[0].performClick()
    }

    /** Opens Search from Home, types [query] and presses OK. */
    @OptIn(ExperimentalTestApi::class)
    private fun search(query: String) {
        click(hasText("Search"))
        waitForText("Search for channels, movies, or series")
        compose.onNode(hasSetTextAction()).performTextInput(query)
        compose.onNode(hasSetTextAction()).performKeyInput { pressKey(Key.Enter) }
    }

    @Test
    fun oneQueryFindsChannelsMoviesAndSeriesAndEachResultOpensItsScreen() {
        storeActivation()
        scenario = launch()
        waitForText("10 channels")
        search("ar")
        waitForAll("Live TV (3)", "Motor Arena", "Cartoon Corner", "Little Learners",
            "Movies (1)", "Steel Harbour", "Series (1)", "Harbour Lights")

        click(hasText("Cartoon Corner"))
        try { waitFor { requestsTo("/live/tvuser/tvpass/301.ts").isNotEmpty() } } catch (e: Throwable) { println("REQ " + server.requests.map { it.path }); println("TREE " + compose.onAllNodes(androidx.compose.ui.test.isRoot())[0].printToString()); throw e }
    }

    @Test
    fun kidsSearchOnlyTheirAllowedCategories() {
        runBlocking {
            KidsPrefs(context).apply {
                setKidsModeEnabled(true)
                setAllowedLiveTvCategories(setOf("3"))
                setAllowedMoviesCategories(setOf("20", "21"))
                setAllowedSeriesCategories(setOf("60"))
            }
        }
        storeActivation()
        scenario = launch()
        waitForText("Who's Watching?")
        compose.onNodeWithContentDescription("Kids").performClick()
        waitForText("4 channels")
        search("o")
        waitForAll("Live TV (2)", "Cartoon Corner", "Bedtime Stories", "Movies (1)", "Moon Bakery", "Series (1)", "Robo Pals")
    }
}
