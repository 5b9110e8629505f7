package com.talrabex.tv

import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.talrabex.data.KidsPrefs
import com.talrabex.data.db.DbModule
import com.talrabex.data.model.ContentType
import com.talrabex.data.model.HiddenCategoryEntity
import kotlinx.coroutines.runBlocking
import org.junit.Test

/** Home (J4) and Account (J11), behind the gate after a sync from the stand-in. */
class HomeTest : AppTest() {

    private fun waitForAll(vararg texts: String) = texts.forEach { waitForText(it) }

    private fun hide(contentType: ContentType, serverId: String) = runBlocking {
        // Hidden rows are keyed by profile name, and "Me" is the profile these tests view as.
        DbModule.build(context).hiddenCategoryDao().hide(HiddenCategoryEntity(0, "Me", contentType, serverId, serverId))
    }

    @Test
    fun homeCountsTheVisibleCatalogue() {
        storeActivation()
        launch()
        waitForAll("10 channels", "5 movies", "3 series", "Viewing as: Me Profile", "Expires: Dec 31, 2027")

        // Hiding a package leaves out its channels; hiding a movie category leaves its
        // sub-categories (stored as categories of their own) in the count.
        hide(ContentType.LIVE_TV, "2")
        hide(ContentType.MOVIES, "10")
        // 10 to 7 means package "2" holds 3 channels. 5 to 4 means hiding movie category "10"
        // removes one movie, while its sub-categories' movies stay counted.
        waitForAll("7 channels", "4 movies", "3 series")
    }

    @Test
    fun accountShowsTheActivationAndSwitchProfileGoesToKids() {
        // Kids mode stays off, so the app opens as Me and the allowed sets only matter once Kids
        // is chosen.
        runBlocking {
            KidsPrefs(context).apply {
                setAllowedLiveTvCategories(setOf("3"))
                setAllowedMoviesCategories(setOf("20", "21"))
                setAllowedSeriesCategories(setOf("60"))
            }
        }
        storeActivation()
        val scenario = launch()
        waitForText("10 channels")

        fun openAccount() = compose.onNode(hasText("Account") and hasClickAction()).performClick()
        openAccount()
        waitForAll("ABC123", "Dec 31, 2027", "TESTDEVICE01", "Me Profile")
        // Back goes through the dispatcher, the path the remote's Back key takes.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("10 channels")
        openAccount()
        waitForText("Switch Profile")
        // The title bar's arrow goes back too.
        compose.onNodeWithContentDescription("Back").performClick()
        waitForText("10 channels")
        openAccount()
        waitForText("Switch Profile")

        // Switch Profile is a D-pad card: focus it, then press OK.
        compose.onNode(hasAnyDescendant(hasText("Switch Profile")) and hasRequestFocus())
            .performSemanticsAction(SemanticsActions.RequestFocus)
        // The clock is advanced after the focus request, before OK is sent to the card.
        compose.mainClock.advanceTimeBy(600)
        scenario.onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)) }
        waitForText("Who's Watching?")

        compose.onNodeWithContentDescription("Kids").performClick()
        // The counts come from the allowed sets: live category "3", movie categories "20" and
        // "21", series category "60".
        waitForAll("4 channels", "2 movies", "1 series", "Viewing as: Kids Profile")
    }

    /**
     * Matches any node that can be asked to take the focus.
     */
    private fun hasRequestFocus() = androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(SemanticsActions.RequestFocus)
}
