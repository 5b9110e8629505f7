package com.talrabex.tv

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.media3.common.util.ListenerSet
import com.talrabex.data.KidsPrefs
import com.talrabex.tv.ui.series.SeriesViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Series (J7) from Home, behind the gate after a sync. */
class SeriesTest : VodScreenTest() {
    private fun episodeUrls() = requestsTo("/series/").map { it.path.substringAfterLast('/') }
    private fun vm(): SeriesViewModel {
        lateinit var vm: SeriesViewModel
        scenario.onActivity { vm = ViewModelProvider(it)[SeriesViewModel::class.java] }
        return vm
    }
    private fun episode(file: String) = vm().episodesCache.value.values.flatten().single { it.episode_url.endsWith("/$file") }

    /** Decoding is the device's part: the end of the stream reaches the player's listeners as ExoPlayer reports it. */
    private fun endPlayback() {
        val player = player()!!
        @Suppress("UNCHECKED_CAST")
        val listeners = player.javaClass.getDeclaredField("listeners").apply { isAccessible = true }.get(player) as ListenerSet<Player.Listener>
        scenario.onActivity { listeners.sendEvent(Player.EVENT_PLAYBACK_STATE_CHANGED) { it.onPlaybackStateChanged(Player.STATE_ENDED) } }
    }

    @Test
    fun categorySeasonsPlayProgressAndNextEpisode() {
        openScreen("Series")
        open("Drama")
        waitForText("Harbour Lights")
        assertTrue(!shown("Cold Files") && !shown("Robo Pals"))
        assertTrue(!vm().ui.value.loading)

        // Opening a series fetches its episodes once and shows both seasons, the first one's episodes.
        open("Harbour Lights")
        waitForText("Season 2")
        assertTrue(shown("Season 1") && shown("Harbour Lights S1 E3") && !shown("Harbour Lights S2 E1"))
        back()
        open("Harbour Lights")
        waitForText("Season 2")
        assertEquals(1, requestsTo("/Proxy/GetSeriesDetail").size)

        open("Harbour Lights S1 E1")
        compose.waitUntil(15_000) { requestsTo("/series/").isNotEmpty() }
        assertEquals(listOf("5001101.mp4"), episodeUrls())

        // The player reports 65 s of 21:40; played again, the episode resumes there.
        vm().updateEpisodeProgress(episode("5001101.mp4").id, 65_000, 1_300_000)
        back(2)
        compose.waitUntil(5_000) { episode("5001101.mp4").continue_watch == 65 }
        open("Harbour Lights S1 E1")
        compose.waitUntil(15_000) { requestsTo("/series/").size == 2 }
        val player = player()!!
        var position: Long? = null
        scenario.onActivity { position = player.currentPosition }
        assertEquals(65_000L, position)

        // At the end of the episode the next one is offered, and plays.
        endPlayback()
        waitForText("Up next")
        open("Play next episode")
        compose.waitUntil(15_000) { requestsTo("/series/").size == 3 }
        assertEquals("5001102.mp4", episodeUrls().last())
    }

    @Test
    fun theRemoteWalksALongSeasonAndBack() {
        openScreen("Series")
        open("Drama")
        open("Harbour Lights")
        waitForText("Season 2")
        back()
        // Harbour Lights' first season gets nine more episodes than the stand-in lists.
        val first = episode("5001101.mp4")
        scenario.onActivity { activity ->
            runBlocking {
                activity.appContainer.database.episodeDao().upsertAll((4..12).map {
                    first.copy(id = 0, episode_number = "$it", episode_name = "Harbour Lights S1 E$it", episode_url = "")
                })
            }
        }
        // As on a TV, out of touch mode (a remote's key leaves it); the details open on the
        // favourite button.
        pressRemoteKey(scenario, KeyEvent.KEYCODE_DPAD_DOWN)
        card("Harbour Lights").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(5_000) { compose.onAllNodes(isFocused() and hasText("Add to Favorites")).fetchSemanticsNodes().isNotEmpty() }
        fun keys(vararg codes: Int) = codes.forEach { pressRemoteKey(scenario, it) }
        // Down to the first episode, right along the season faster than the row scrolls, up to the
        // seasons and down again.
        keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)
        compose.waitForIdle()
        keys(*IntArray(10) { KeyEvent.KEYCODE_DPAD_RIGHT })
        compose.waitForIdle()
        compose.waitUntil(5_000) { compose.onAllNodes(isFocused() and hasText("Harbour Lights S1 E11")).fetchSemanticsNodes().isNotEmpty() }
        keys(KeyEvent.KEYCODE_DPAD_UP)
        compose.waitForIdle()
        keys(KeyEvent.KEYCODE_DPAD_DOWN)
        compose.waitForIdle()
        compose.waitUntil(5_000) { compose.onAllNodes(isFocused() and hasText("Harbour Lights S1 E", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun kidsFavouritesKeepToTheirAllowedCategories() {
        runBlocking { KidsPrefs(context).apply { setKidsModeEnabled(true); setAllowedSeriesCategories(setOf("60")); setAllowedMoviesCategories(setOf("20")) } }
        storeActivation()
        scenario = launch()
        waitForText("Who's Watching?")
        // Favourites chosen on Me: one series and one movie for kids, one of each that is not.
        scenario.onActivity { activity ->
            runBlocking {
                val favourites = activity.appContainer.favoritesRepository
                favourites.toggleFavorite("series", "6001", "Robo Pals", "")
                favourites.toggleFavorite("series", "5002", "Cold Files", "")
                favourites.toggleFavorite("movie", "1004", "Paper Kites", "")
                favourites.toggleFavorite("movie", "1003", "Vault Nine", "")
            }
        }
        compose.onNodeWithContentDescription("Kids").performClick()
        // Series and Movies open on their Favorites.
        open("Series")
        waitForText("Robo Pals")
        assertTrue(!shown("Cold Files"))
        back()
        open("Movies")
        waitForText("Paper Kites")
        assertTrue(!shown("Vault Nine"))
    }

    @Test
    fun favouriteSearchSortAndHideChangeTheGrid() {
        openScreen("Series")
        // Search: the matches of the query; one opens its details.
        open("Search")
        compose.onNode(hasSetTextAction()).performTextInput("cold")
        compose.onNode(hasSetTextAction()).performImeAction()
        waitForText("Cold Files")
        assertTrue(!shown("Harbour Lights"))
        open("Cold Files")
        waitForText("Add to Favorites")

        // Favourite: the series joins the Favorites category, which the screen opens on.
        open("Add to Favorites")
        waitForText("Remove from Favorites")
        back()
        compose.waitUntil(5_000) { !shown("Remove from Favorites") && shown("Cold Files") }

        // Sort: a second Drama series, then by rating the better-rated one leads.
        scenario.onActivity { activity ->
            runBlocking {
                val dao = activity.appContainer.database.seriesDao()
                val harbour = dao.getByServerId("5001")!!
                dao.upsertAll(listOf(harbour.copy(id = 0, series_id = "5099", series_name = "Zero Point", rating = "9.0")))
            }
        }
        open("Drama")
        waitForText("Zero Point")
        fun left(title: String) = card(title).getUnclippedBoundsInRoot().left
        assertTrue(left("Harbour Lights") < left("Zero Point"))
        open("Sort")
        open("Rating")
        compose.waitUntil(5_000) { left("Zero Point") < left("Harbour Lights") }

        // Hide: Drama leaves the rail and its series the grid.
        open("Hide categories")
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Drama") and hasClickAction()).fetchSemanticsNodes().size == 2 }
        open("Drama") // the dialog's row, drawn over the rail
        waitForText("\u2713 Drama")
        back()
        compose.waitUntil(5_000) { !shown("Drama") && !shown("Harbour Lights") && !shown("Zero Point") }
        assertTrue(shown("Crime Drama") && shown("Cold Files"))
    }
}
