package com.talrabex.tv

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.talrabex.data.KidsPrefs
import com.talrabex.data.ProfilePrefs
import com.talrabex.data.db.DbModule
import com.talrabex.stubs.StandInServer
import com.talrabex.tv.data.liveTvDataStore
import com.talrabex.tv.net.model.ActiveResponse
import com.talrabex.tv.security.ActivationPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URI

/**
 * Runs the stand-ins on the port of the API origin (the build points BuildConfig.PROXY_BASE_URL at it)
 * and puts back what the app keeps between runs of one process: the database and its preferences.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
abstract class AppTest {
    /**
     * The empty rule launches nothing, because each test first stores what it needs and then
     * launches MainActivity itself.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    protected val context: Context get() = ApplicationProvider.getApplicationContext()
    protected lateinit var server: StandInServer

    @Before
    fun startStandIns() {
        // The port comes from BuildConfig.PROXY_BASE_URL, so the app's API requests reach this
        // server.
        server = StandInServer(URI(BuildConfig.PROXY_BASE_URL).port).start()
        // Home's own update check offers nothing unless a test gives the stand-in a newer version.
        server.latestVersionCode = BuildConfig.VERSION_CODE
        runBlocking(Dispatchers.IO) {
            // Database, kids settings, the Me PIN and the Live TV store outlive a test in one
            // process, so each is put back to the state every test assumes.
            DbModule.build(context).clearAllTables()
            KidsPrefs(context).apply {
                setKidsModeEnabled(false)
                setAllowedLiveTvCategories(emptySet())
                setAllowedMoviesCategories(emptySet())
                setAllowedSeriesCategories(emptySet())
            }
            ProfilePrefs(context).setMePin("1234")
            context.liveTvDataStore.edit { it.clear() }
        }
    }

    /**
     * Scenarios are closed before the server, so no activity is left sending requests to a closed
     * port.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @After
    fun stopStandIns() {
        scenarios.forEach { it.close() }
        server.close()
    }

    /** The gate: an activation stored the way the app stores a successful one. */
    protected fun storeActivation() = ActivationPrefs(context).saveActivated(
        ActiveResponse(100, "Activated", null, "2027-12-31 23:59:59", null, "77", null), "TESTDEVICE01", "ABC123"
    )

    protected fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    /**
     * A substring match, so "10 channels" is also found inside a longer label.
     */
    protected fun waitForText(text: String, timeoutMs: Long = 15_000) = compose.waitUntil(timeoutMs) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    protected fun requestsTo(path: String) = server.requests.filter { it.path.startsWith(path) }

    /** The remote's keys, one at a time, each handled before the next. */
    protected fun pressRemoteKeys(scenario: ActivityScenario<MainActivity>, vararg codes: Int) =
        codes.forEach { pressRemoteKey(scenario, it); compose.waitForIdle() }
}
