package com.talrabex.tv

import android.content.Intent
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import com.talrabex.data.SettingsPrefs
import com.google.gson.Gson
import com.talrabex.data.UpdatePrefs
import com.talrabex.data.remote.UpdateApi
import com.talrabex.data.remote.dto.UpdateCheckResponse
import com.talrabex.data.repo.UpdateRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Settings (J9), allowed content (J10) and the update (J12), opened from Home. */
class SettingsTest : AppTest() {

    @After
    fun resetSizes() = runBlocking { SettingsPrefs(context).setFontScale(1.0f) }

    private fun openSettings(): ActivityScenario<MainActivity> {
        storeActivation()
        val scenario = launch()
        waitForText("10 channels")
        click("Settings")
        waitForText("Text Size")
        return scenario
    }

    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /** Clicks a row of the General panel (the list beside the rail), scrolled into view first. */
    private fun clickRow(text: String) {
        compose.onNode(hasScrollToNodeAction() and !hasAnyDescendant(hasText("General"))).performScrollToNode(hasText(text))
        click(text)
    }

    private fun pin(digits: String) = digits.forEach { click(it.toString()) }

    @Test
    fun textSizeIsKeptAndAppliedAndThePinChangeNeedsTheCurrentPin() {
        val scenario = openSettings()
        val before = compose.onNodeWithText("Kids Profile").fetchSemanticsNode().size.height
        clickRow("Large")
        compose.waitUntil(10_000) { compose.onNodeWithText("Kids Profile").fetchSemanticsNode().size.height > before }
        assertEquals(1.2f, runBlocking { SettingsPrefs(context).fontScaleFlow.first() })

        click("Kids Profile")
        // As on a TV, out of touch mode (a remote's key leaves it): the remote walks the keypad,
        // which starts on 1, and OK presses its keys.
        pressRemoteKey(scenario, KeyEvent.KEYCODE_DPAD_DOWN)
        compose.onNode(hasText("Set / Change PIN") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        waitForText("Enter Current PIN")
        val ok = KeyEvent.KEYCODE_DPAD_CENTER
        pressRemoteKeys(scenario, ok, ok, ok, ok)
        waitForText("Incorrect PIN")
        pressRemoteKeys(scenario, ok, KeyEvent.KEYCODE_DPAD_RIGHT, ok, KeyEvent.KEYCODE_DPAD_RIGHT, ok, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, ok)
        waitForText("Enter New PIN")
        pin("4321")
        waitForText("Confirm New PIN")
        pin("4321")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Confirm New PIN")).fetchSemanticsNodes().isEmpty() }

        // Kids mode on: the app starts again at the profiles.
        click("Enable Kids Profile")
        waitForText("Kids mode is ON")
        scenario.close()
        launch()
        waitForText("Who's Watching?")
        compose.onNodeWithContentDescription("Me").performClick()
        waitForText("Enter PIN")
        pin("1234")
        waitForText("Incorrect PIN")
        pin("4321")
        waitForText("Viewing as: Me Profile")
    }

    @Test
    fun aCategoryLeftUntickedIsLeftOutForKids() {
        val scenario = openSettings()
        click("Kids Profile")
        click("Allowed Content for Kids")
        waitForText("Live TV Categories")
        click("Movies")
        waitForText("Family")
        // One tick at a time: each toggle starts from the set last read back from the prefs.
        fun tick(name: String, allowed: Int) {
            click(name)
            compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Allowed")).fetchSemanticsNodes().size == allowed }
        }
        tick("Family", 1)
        tick("Animation", 2)
        compose.onNodeWithContentDescription("Back").performClick()
        waitForText("Text Size")

        // Back Home, then Account's Switch Profile (a D-pad card: focus it, press OK).
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("10 channels")
        click("Account")
        compose.onNode(hasAnyDescendant(hasText("Switch Profile")) and SemanticsMatcher.keyIsDefined(SemanticsActions.RequestFocus))
            .performSemanticsAction(SemanticsActions.RequestFocus)
        compose.mainClock.advanceTimeBy(600)
        scenario.onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)) }
        waitForText("Who's Watching?")
        compose.onNodeWithContentDescription("Kids").performClick()
        waitForText("Viewing as: Kids Profile")
        waitForText("2 movies")
    }

    @Test
    fun homeRunsTheAppsOwnUpdateCheck() {
        storeActivation()
        val scenario = launch()
        waitForText("10 channels")
        compose.waitUntil(10_000) { requestsTo("/Proxy/CheckAppUpdate").isNotEmpty() }
        Thread.sleep(500)
        assertTrue(compose.onAllNodes(hasText("Update available")).fetchSemanticsNodes().isEmpty())

        // A day later, with a newer version on the server, the next start offers it over Home.
        UpdatePrefs(context).lastUpdateCheckTime = 0
        server.latestVersionCode = 3
        scenario.recreate()
        waitForText("Update available")
        waitForText("10 channels")
    }

    @Test
    fun theUpdateIsOfferedDownloadedAndInstalledOrTheAppIsUpToDate() {
        server.latestVersionCode = 2
        openSettings()
        clickRow("Check for updates")
        waitForText("The app is up to date")

        server.latestVersionCode = 3
        clickRow("Check for updates")
        waitForText("Update available")
        waitForText("Version 1.2")
        click("Download")
        waitForText("Install")
        assertTrue(requestsTo("/updates/app-1.2.apk").isNotEmpty())
        click("Install")
        val intent = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content://com.talrabex.tv.fileprovider/updates/update-3.apk", intent.data.toString())
    }

    @Test
    fun anUpdateAnswerThatLeavesKeysOutKeepsItsDefaultsAndIsStillOffered() = runBlocking {
        val answer = Gson().fromJson("""{"latestVersionCode": 3, "downloadUrl": "http://127.0.0.1/app.apk"}""", UpdateCheckResponse::class.java)
        assertTrue(answer.enabled)
        assertEquals(200, answer.statusCode)
        val api = object : UpdateApi {
            override suspend fun checkForUpdate() = answer
            override suspend fun getAppVersion() = answer
        }
        assertEquals(3, UpdateRepository(context, api, UpdatePrefs(context)).checkForUpdate(forceCheck = false).getOrThrow()?.latestVersionCode)
    }
}
