package com.talrabex.tv

import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.talrabex.tv.ui.movies.MoviesViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Movies (J6) from Home, behind the gate after a sync. */
class MoviesTest : VodScreenTest() {
    /**
     * Detail requests are counted, so reopening a movie must not fetch its details again.
     */
    private fun details() = requestsTo("/Proxy/GeMovieDetail")

    @Test
    fun categoryDetailsPlayResumeAndRecentlyViewed() {
        openScreen("Movies")
        open("Action")
        waitForText("Steel Harbour")
        assertTrue(!shown("Vault Nine") && !shown("The Last Convoy"))

        open("Steel Harbour")
        waitForText("Ana Reyes, Tom Vale")
        waitForText("A dock worker uncovers a smuggling ring.")
        assertEquals(1, details().size)
        back()
        open("Steel Harbour")
        waitForText("Ana Reyes, Tom Vale")
        // Still 1: the second open is served without a new detail request.
        assertEquals(1, details().size)

        open("Play")
        compose.waitUntil(15_000) { requestsTo("/movie/").isNotEmpty() }
        assertTrue(requestsTo("/movie/").single().path.endsWith("/1001.mp4"))

        // The player reports 65 s of 104 min; after leaving it, the detail offers Resume from there.
        scenario.onActivity { activity ->
            val id = runBlocking { activity.appContainer.database.movieDao().getByServerId("1001")!!.id }
            // 65_000 ms is 65 s and 6_240_000 ms is 104 min.
            ViewModelProvider(activity)[MoviesViewModel::class.java].updateMovieProgress(id, 65_000, 6_240_000)
        }
        back(2)
        // Resume counts only once the loading text is gone.
        compose.waitUntil(5_000) { !shown("Loading video") && shown("Resume") }

        // What was played is in Recently Viewed.
        back()
        open("Family")
        waitForText("Paper Kites")
        // The clock emoji, written as a surrogate pair, is part of this category's label.
        open("\ud83d\udd52 Recently Viewed")
        compose.waitUntil(5_000) { shown("Steel Harbour") && !shown("Paper Kites") }

        open("Steel Harbour")
        open("Resume")
        compose.waitUntil(15_000) { requestsTo("/movie/").size == 2 }
        // Resume starts the player at the saved 65_000 ms.
        assertEquals(65_000L, player()?.currentPosition)
        back(2)
        // No position is left once the player has gone after leaving it.
        compose.waitUntil(5_000) { player()?.currentPosition == null }
    }

    @Test
    fun favouriteSearchSortAndHideChangeTheGrid() {
        openScreen("Movies")
        // Search: the results are the visible catalogue's matches; one opens its details.
        open("Search")
        compose.onNode(hasSetTextAction()).performTextInput("vault")
        compose.onNode(hasSetTextAction()).performImeAction()
        waitForText("Vault Nine")
        assertTrue(!shown("Steel Harbour"))
        open("Vault Nine")
        waitForText("Lea Moss, Ivo Kram")

        // Favourite: the movie joins the Favorites category, which the screen opens on.
        open("Add to Favorites")
        waitForText("Remove from Favorites")
        back()
        waitForText("Vault Nine")

        // Sort: a second Action movie, then by rating the better-rated one leads.
        scenario.onActivity { activity ->
            runBlocking {
                val dao = activity.appContainer.database.movieDao()
                val steel = dao.getByServerId("1001")!!
                // id 0 with a new movie_id and rating 9.0 makes a second Action movie.
                dao.upsertAll(listOf(steel.copy(id = 0, movie_id = "1099", movie_name = "Zero Hour", rating = 9.0)))
            }
        }
        open("Action")
        waitForText("Zero Hour")
        fun left(title: String) = card(title).getUnclippedBoundsInRoot().left
        // In the default order, Steel Harbour comes before Zero Hour.
        assertTrue(left("Steel Harbour") < left("Zero Hour"))
        open("Sort")
        open("Rating")
        compose.waitUntil(5_000) { left("Zero Hour") < left("Steel Harbour") }

        // Hide: Action leaves the rail and its movies the grid.
        open("Hide categories")
        // Two clickable "Action" nodes show the dialog is up: the rail's card and the dialog's
        // row.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Action") and hasClickAction()).fetchSemanticsNodes().size == 2 }
        open("Action") // the dialog's row, drawn over the rail
        // The check mark marks Action as hidden.
        waitForText("\u2713 Action")
        back()
        compose.waitUntil(5_000) { !shown("Action") && !shown("Steel Harbour") }
        assertTrue(shown("Vault Nine") && shown("Classic Action"))
    }
}
