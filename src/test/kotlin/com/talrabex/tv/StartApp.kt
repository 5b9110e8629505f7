package com.talrabex.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.InputDevice
import android.view.InputEvent
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import com.talrabex.stubs.StandInServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.InputDeviceBuilder
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URI
import java.util.logging.Level
import java.util.logging.Logger

/**
 * The app's start under Robolectric (see README, "Start"): the stand-ins on the API origin's port,
 * MainActivity on a 1920x1080 TV screen, each screen written to target/screens/ and its texts
 * printed, and remote keys read from standard input until it ends.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val keys = mapOf(
        "up" to KeyEvent.KEYCODE_DPAD_UP, "down" to KeyEvent.KEYCODE_DPAD_DOWN,
        "left" to KeyEvent.KEYCODE_DPAD_LEFT, "right" to KeyEvent.KEYCODE_DPAD_RIGHT,
        "ok" to KeyEvent.KEYCODE_DPAD_CENTER, "back" to KeyEvent.KEYCODE_BACK, "menu" to KeyEvent.KEYCODE_MENU,
    )

    private companion object {
        /** The app's HTTP log, kept quiet in the start (and held, so the setting stays). */
        val httpLog: Logger = Logger.getLogger("okhttp3")
    }

    @Test
    fun start() {
        val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
        httpLog.level = Level.WARNING
        // A TV has no touch screen: its windows start out of touch mode, so the D-pad focus shows.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        StandInServer(URI(BuildConfig.PROXY_BASE_URL).port).start().use {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                var shot = 0
                while (true) {
                    settle()
                    val file = File(screens, "%03d.png".format(++shot))
                    scenario.onActivity { activity ->
                        val view = activity.window.decorView
                        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                        view.draw(Canvas(bitmap))
                        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    }
                    println("== screen $shot: $file")
                    printTexts()
                    print("key (up down left right ok back menu, or text to type)> ")
                    val line = readlnOrNull()?.trim() ?: break
                    val code = keys[line.lowercase()]
                    when {
                        code != null -> pressRemoteKey(scenario, code)
                        line.isNotEmpty() && !typeText(line) ->
                            // No text field: digits are the remote's number keys (the PIN keypads take them).
                            if (line.all { it in '0'..'9' }) line.forEach { pressRemoteKey(scenario, KeyEvent.KEYCODE_0 + (it - '0')) }
                            else println("(no text field on this screen)")
                    }
                }
            }
        }
    }

    /**
     * Lets the screen and the work it started (network, database) finish for a moment; the screen's
     * clock moves on with the time that passes, so its delays and timers run as on a TV.
     */
    private fun settle() = repeat(6) {
        compose.mainClock.advanceTimeBy(250)
        compose.waitForIdle()
        Thread.sleep(250)
    }

    /** Prints the screen's texts (a text field's content in brackets), then what has the focus. */
    private fun printTexts() {
        val texts = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text) or
            SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)
        fun SemanticsNode.texts() = config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } +
            listOfNotNull(config.getOrElseNullable(SemanticsProperties.EditableText) { null }?.let { "[${it.text}]" })
        compose.onAllNodes(texts, useUnmergedTree = true).fetchSemanticsNodes().flatMap { it.texts() }.forEach { println("  $it") }
        val focused = compose.onAllNodes(isFocused()).fetchSemanticsNodes().firstOrNull()
        println("> focus: " + (focused?.texts()?.joinToString(" / ")?.ifEmpty { "an item without text at ${focused.boundsInRoot}" } ?: "none"))
    }

    /**
     * Types into the focused text field, or the screen's first one; the D-pad focus stays where it
     * was. False when the screen has no text field.
     */
    private fun typeText(text: String): Boolean {
        val focused = compose.onAllNodes(isFocused()).fetchSemanticsNodes().firstOrNull()
        val fields = compose.onAllNodes(hasSetTextAction() and isFocused()).fetchSemanticsNodes()
            .ifEmpty { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes() }
        val field = fields.firstOrNull() ?: return false
        val current = field.config.getOrElse(SemanticsProperties.EditableText) { AnnotatedString("") }.text
        compose.runOnUiThread {
            field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(current + text))
            focused?.config?.getOrElseNullable(SemanticsActions.RequestFocus) { null }?.action?.invoke()
        }
        return true
    }
}

private const val REMOTE_ID = 7
private val remote: InputDevice = InputDeviceBuilder.newBuilder().setId(REMOTE_ID).setName("remote")
    .setSources(InputDevice.SOURCE_DPAD).build()

/**
 * A key of a D-pad remote, as on a TV, goes through the window's input pipeline, which also leaves
 * touch mode and moves the focus when nothing takes the key.
 */
internal fun pressRemoteKey(scenario: ActivityScenario<MainActivity>, code: Int) = scenario.onActivity { activity ->
    for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
        val now = SystemClock.uptimeMillis()
        val key = KeyEvent(now, now, action, code, 0, 0, REMOTE_ID, 0, 0, InputDevice.SOURCE_DPAD)
        shadowOf(key).setDevice(remote)
        ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView.viewRootImpl, "dispatchInputEvent",
            ReflectionHelpers.ClassParameter.from(InputEvent::class.java, key))
    }
}
