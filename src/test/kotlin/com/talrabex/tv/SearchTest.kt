package com.talrabex.tv

import android.os.Looper
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ActivityScenario
import com.talrabex.data.KidsPrefs
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Search (J8), opened from Home behind the gate after a sync. */
class SearchTest : AppTest() {
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun click(matcher: SemanticsMatcher) {
        compose.waitUntil(15_000) { compose.onAllNodes(matcher and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(matcher and hasClickAction())[0].performClick()
    }

    /** OK on a result card (focus on the results may leave the card scrolled out of view). */
    private fun clickResult(name: String) {
        waitForText(name)
        // The OnClick action needs no touch at the card's position, so it works even when the card
        // is off screen.
        compose.onAllNodes(hasContentDescription(name) and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Opens Search from Home, types [query] and presses OK. */
    @OptIn(ExperimentalTestApi::class)
    private fun search(query: String) {
        click(hasText("Search"))
        waitForText("Search for channels, movies, or series")
        compose.onNode(hasSetTextAction()).performTextInput(query)
        // Enter in the field submits the query, like OK on the remote.
        compose.onNode(hasSetTextAction()).performKeyInput { pressKey(Key.Enter) }
    }

    @Test
    fun oneQueryFindsChannelsMoviesAndSeriesAndResultsOpenTheirScreens() {
        storeActivation()
        scenario = launch()
        waitForText("10 channels")
        // "Motor Arena" matches "ar" only if case is ignored.
        search("ar")
        listOf("Live TV (3)", "Motor Arena", "Cartoon Corner", "Little Learners", "Movies (1)", "Steel Harbour",
            "Series (1)", "Harbour Lights").forEach(::waitForText)

        clickResult("Cartoon Corner")
        // The player starts at once on entering Live TV; its thread waits on the host's clock.
        compose.waitUntil(15_000) {
            // Each poll moves Robolectric's main looper 100 ms on, so the player's start can
            // proceed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            requestsTo("/live/tvuser/tvpass/301.ts").isNotEmpty()
        }

        // Back Home; Search keeps its results.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        click(hasText("Search"))
        clickResult("Steel Harbour")
        waitForText("Ana Reyes, Tom Vale")

        // Back Home from Movies; a series result opens its details with the seasons.
        repeat(2) {
            // The first Back leaves the movie's details, and the second leaves Movies for Home.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitForIdle()
        }
        waitForText("10 channels")
        click(hasText("Search"))
        clickResult("Harbour Lights")
        waitForText("Season 2")
    }

    @Test
    fun kidsSearchOnlyTheirAllowedCategories() {
        runBlocking {
            KidsPrefs(context).apply {
                // With kids mode on, the app opens on the profile picker.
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
        // "o" is matched only within the allowed categories, giving 2 channels, 1 movie and 1
        // series.
        search("o")
        listOf("Live TV (2)", "Cartoon Corner", "Bedtime Stories", "Movies (1)", "Moon Bakery", "Series (1)",
            "Robo Pals").forEach(::waitForText)
    }
}
