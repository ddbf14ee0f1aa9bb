/*
 * Launches MainActivity under Robolectric with native graphics, waits for the home screen to show
 * the latest news, then prints every text on screen and saves a PNG of the window. The rule order
 * matters: BandSiteRule (order 0) must be serving before the compose rule (order 1) starts the
 * activity, which begins fetching at once.
 */
package fr.norrinor.androidauto

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the phone app in its host, Robolectric, on the band site stand-in: launches MainActivity,
 * lets the splash pass, prints the texts on the screen and saves it as target/phone-app.png.
 * Run: mvn -B -Pstart test -Dtest=PhoneAppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneAppStart {
    @get:Rule(order = 0)
    val site = BandSiteRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Moves the compose clock past the splash: 1600 ms is where PhoneAppTest finds the home
        // buttons, and at 1000 ms they are still absent.
        compose.mainClock.advanceTimeBy(1600)
        // The latest news shows on the home screen once the site answered.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("VOIR L'ARTICLE").fetchSemanticsNodes().isNotEmpty() }
        // hasText with an empty substring matches every node that carries any text, so this walks
        // all text nodes once.
        compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().forEach { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("screen: ${it.text}") }
        }
        val window = compose.activity.window
        // The bitmap is sized to the decor view, so the copy holds the whole window, system bars
        // included.
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        // PixelCopy reports back through the main-looper handler; idling that looper lets the copy
        // finish before the bitmap is compressed.
        PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        val out = File("target/phone-app.png")
        // The relative path resolves against the working directory, which is the project root in a
        // Maven run, so the file lands in target.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${out.absolutePath}")
    }
}
