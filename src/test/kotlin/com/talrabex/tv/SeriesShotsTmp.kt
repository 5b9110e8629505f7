package com.talrabex.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SeriesShotsTmp : AppTest() {
    @Test
    fun shots() {
        storeActivation()
        val scenario = launch()
        fun open(t: String) { compose.waitUntil(15_000) { compose.onAllNodes(hasText(t) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }; compose.onAllNodes(hasText(t) and hasClickAction()).onLast().performClick(); compose.waitForIdle() }
        var n = 0
        fun shot() { compose.waitForIdle(); Thread.sleep(800); compose.waitForIdle(); scenario.onActivity { a -> val v = a.window.decorView; val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888); v.draw(Canvas(b)); File("/tmp/series-shot-${++n}.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) } } }
        open("Series"); open("Drama"); waitForText("Harbour Lights"); shot()
        open("Harbour Lights"); waitForText("Season 2"); shot()
        open("Harbour Lights S1 E1"); compose.waitUntil(15_000) { requestsTo("/series/").isNotEmpty() }; shot()
    }
}
