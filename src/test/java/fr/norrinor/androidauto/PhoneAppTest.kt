/*
 * Drives MainActivity through its Compose semantics under Robolectric with native graphics, screen
 * by screen. It covers the splash and home buttons, the discography with a cover pixel check,
 * album playback through the player bar, favourites, news, concerts, the shop WebView and the
 * contact form. BandSiteRule (order 0) runs before the compose rule (order 1) launches the
 * activity, so the site answers and the favourites are empty from the first frame. Helpers find
 * things the way a user sees them. Links that leave the app are read back as started-activity
 * intents from Robolectric's shadow application.
 */
package fr.norrinor.androidauto

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import fr.norrinor.androidauto.stubs.BandSiteStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneAppTest {
    @get:Rule(order = 0)
    val site = BandSiteRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val favorites get() = app.getSharedPreferences("favorites", Context.MODE_PRIVATE)
    /**
     * grandSoir[i] is the title of track_i, which the favourite tests rely on when they read keys
     * such as track_1.
     */
    private val grandSoir = (1..12).map { "Grand Soir - titre $it" }

    /**
     * Waits up to ten seconds of real time for at least one node whose text is exactly this
     * string.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Moves the compose clock 1600 ms past the splash before tapping a home button; each call
     * moves it again.
     */
    private fun open(label: String) {
        compose.mainClock.advanceTimeBy(1600)
        compose.onNodeWithText(label).performClick()
    }

    /** The heart (or any other clickable) drawn inside the row that shows this text. */
    private fun rowToggle(text: String): SemanticsNodeInteraction =
        compose.onNode(hasText(text).and(hasClickAction())).onChildren().filter(hasClickAction()).onFirst()

    /** The track the player bar shows: the one title that is not a tappable row. */
    private fun barTitle(): String? = grandSoir.singleOrNull {
        // singleOrNull gives null both when no title shows outside a row and when more than one
        // does, so callers wait for an exact value.
        compose.onAllNodes(hasText(it).and(hasClickAction().not())).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Matches the button under either label, so it is found whether the player is playing or
     * paused.
     */
    private val playPause = hasContentDescription("Pause").or(hasContentDescription("Lecture"))

    /**
     * Pops the oldest activity started since the last read, or null if none was started.
     */
    private fun nextStartedView(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Searches depth-first from the decor view; the first WebView found wins, and the result is
     * null when none is attached.
     */
    private fun webView(view: View = compose.activity.window.decorView): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Waits for the album list and then for the first track title, so callers start with Grand
     * Soir's tracks on screen.
     */
    private fun openAlbum() {
        open("DISCOGRAPHIE")
        waitFor("Grand Soir")
        compose.onNodeWithText("Grand Soir").performClick()
        waitFor(grandSoir[0])
    }

    @Test
    fun splashThenHomeButtons() {
        // With auto-advance off, the clock moves only through advanceTimeBy, so the splash is
        // checked at 1000 ms and the home screen at 1600 ms.
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(1000)
        compose.onNodeWithText("DISCOGRAPHIE").assertDoesNotExist()
        compose.mainClock.advanceTimeBy(600)
        for (label in listOf("DISCOGRAPHIE", "MES FAVORIS", "NEWS", "BILLETTERIE", "BOUTIQUE", "CONTACT")) {
            compose.onNodeWithText(label).assertExists()
        }
    }

    @Test
    fun discographyShowsEveryAlbumWithItsCover() {
        open("DISCOGRAPHIE")
        waitFor("Souviens-toi")
        compose.onNodeWithText("Grand Soir").assertExists()
        // Grand Soir's cover is the stand-in's solid blue: read it off the screen once Coil drew it.
        val bounds = compose.onNodeWithContentDescription("Grand Soir").fetchSemanticsNode().boundsInWindow
        // Each try copies the window and reads the pixel at the cover's centre, retrying until the
        // image has been drawn or ten seconds pass.
        compose.waitUntil(10_000) {
            val window = compose.activity.window
            val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
            PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
            shadowOf(Looper.getMainLooper()).idle()
            bitmap.getPixel(bounds.center.x.toInt(), bounds.center.y.toInt()) == 0xFF1F5F8B.toInt()
        }
    }

    @Test
    fun albumTrackTapQueuesTheAlbumFromThatTrack() {
        openAlbum()
        compose.onNodeWithText(grandSoir[2]).performClick()
        compose.waitUntil(5_000) { barTitle() == grandSoir[2] }
        // The host plays faster than real time: pause, then step through the queue from there.
        compose.onNode(playPause).performClick()
        // Read after pausing, since playback may already have moved past grandSoir[2].
        val current = grandSoir.indexOf(barTitle())
        compose.onNodeWithContentDescription("Suivant").performClick()
        // Next and then Previous must land one title ahead and back on the same one, so the queue
        // holds the album in order.
        compose.waitUntil(5_000) { barTitle() == grandSoir[current + 1] }
        compose.onNodeWithContentDescription("Précédent").performClick()
        compose.waitUntil(5_000) { barTitle() == grandSoir[current] }
    }

    @Test
    fun shufflePlaysTheWholeAlbumOutOfOrder() {
        openAlbum()
        // Starts the album in shuffle mode; the first title shown depends on the shuffle order.
        compose.onNodeWithText("LECTURE ALÉATOIRE").performClick()
        compose.waitUntil(5_000) { barTitle() != null }
        compose.onNode(playPause).performClick()
        // Walk forward only, from the track the tap started, to the end of the queue.
        fun step(): String? {
            val before = barTitle()
            compose.onNodeWithContentDescription("Suivant").performClick()
            compose.waitForIdle()
            return barTitle().takeIf { it != before }
        }
        val order = mutableListOf(barTitle()!!)
        while (true) order.add(step() ?: break)
        // Every title appears exactly once, twelve in all, and the last check requires the played
        // order to differ from the album's listed order.
        assertEquals(grandSoir.toSet(), order.toSet())
        assertEquals(12, order.size)
        assertNotEquals(grandSoir, order.toList())
    }

    @Test
    fun heartStoresTheFavouriteAndRedraws() {
        openAlbum()
        // grandSoir[1] is track_1, so this heart writes that key.
        rowToggle(grandSoir[1]).performClick()
        compose.waitForIdle()
        assertTrue(favorites.getBoolean("track_1", false))
        // The row was recomposed with the new flag, so a second tap takes it back.
        rowToggle(grandSoir[1]).performClick()
        compose.waitForIdle()
        // Reading with the default true passes only if false was stored; a removed key would read
        // as true.
        assertFalse(favorites.getBoolean("track_1", true))
    }

    @Test
    fun playerBarFollowsThePlayerAndItsButtonsAct() {
        // track_4 is stored before the screen opens, so the bar's heart must show filled once it
        // reaches grandSoir[4].
        favorites.edit().putBoolean("track_4", true).commit()
        openAlbum()
        compose.onNodeWithText(grandSoir[3]).performClick()
        compose.waitUntil(5_000) { barTitle() == grandSoir[3] }
        compose.onNode(playPause).performClick()
        // After the tap the button carries the Lecture label, which it shows while paused.
        compose.waitUntil(5_000) { compose.onAllNodes(hasContentDescription("Lecture")).fetchSemanticsNodes().isNotEmpty() }
        // grandSoir[3] is track_3, which is not a favourite, so the bar shows the empty heart.
        compose.onNodeWithContentDescription("Pas de coup de cœur").assertExists()
        compose.onNodeWithContentDescription("Suivant").performClick()
        compose.waitUntil(5_000) { barTitle() == grandSoir[4] }
        compose.onNodeWithContentDescription("Coup de cœur").assertExists()
        compose.onNodeWithContentDescription("Lecture").performClick()
        // Pressing play again turns the label back to Pause; this wait allows ten seconds.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Pause")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun favouritesListPlaysAndRemoves() {
        // Both are Grand Soir tracks, so the favourites list shows grandSoir[0] and grandSoir[2].
        favorites.edit().putBoolean("track_0", true).putBoolean("track_2", true).commit()
        open("MES FAVORIS")
        waitFor(grandSoir[2])
        compose.onNodeWithText(grandSoir[0]).assertExists()
        compose.onNodeWithText(grandSoir[2]).performClick()
        compose.waitUntil(5_000) { barTitle() == grandSoir[2] }
        compose.onNodeWithContentDescription("Coup de cœur").assertExists()
        // Removing the first row, then the one that moved up, clears both stored flags.
        rowToggle(grandSoir[0]).performClick()
        // The first row must be gone before the second toggle; the grandSoir[2] row then takes its
        // place at the top.
        compose.waitUntil(5_000) { compose.onAllNodesWithText(grandSoir[0]).fetchSemanticsNodes().isEmpty() }
        assertFalse(favorites.getBoolean("track_0", true))
        rowToggle(grandSoir[2]).performClick()
        compose.waitForIdle()
        // Reading with the default true passes only if false was stored for track_2.
        assertFalse(favorites.getBoolean("track_2", true))
    }

    @Test
    fun newsCardsShowTheFrenchDateTheTextAndOpenTheLink() {
        open("NEWS")
        waitFor("Nouvel album en précommande")
        // The card's date is written out in French and upper case.
        compose.onNodeWithText("28 NOVEMBRE 2026").assertExists()
        compose.onNodeWithText("Le nouvel album arrive au printemps. Précommandez-le dès maintenant sur la boutique.")
            .assertExists()
        compose.onAllNodesWithText("Lire sur le site")[0].performClick()
        // The card's link leaves the app as a VIEW intent carrying the article URL.
        val intent = nextStartedView()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://band-site.example/2026/11/nouvel-album/", intent.dataString)
    }

    @Test
    fun concertsInDateOrderOpenTheirTicketsAndTheTicketShop() {
        open("BILLETTERIE")
        waitFor("FESTIVAL DES CUIVRES")
        // A date that does not parse comes last.
        val tops = listOf("CONCERT DE NOËL", "SOIRÉE SKA", "FESTIVAL DES CUIVRES", "BAL DES FANFARES").map {
            // Comparing the rows' top edges with their sorted copy checks the on-screen order
            // without depending on the layout's sizes.
            compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top
        }
        assertEquals(tops.sorted(), tops)
        compose.onNodeWithText("19 DÉCEMBRE 2026").assertExists()
        compose.onAllNodesWithText("VOIR ICI")[0].performClick()
        // The first VOIR ICI belongs to the first concert, the Christmas one, and opens its ticket
        // page as an intent.
        assertEquals("https://band-site.example/billetterie/concert-de-noel/", nextStartedView().dataString)
        // The Billetterie button opens the ticket shop inside the app's WebView instead of through
        // an intent.
        compose.onNodeWithContentDescription("Billetterie").performClick()
        compose.waitForIdle()
        assertEquals("https://band-site.example/billetterie/", shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun shopOpensInTheRecolouredWebView() {
        open("BOUTIQUE")
        compose.waitForIdle()
        // webView() walks the activity's current view tree, so it finds the shop's WebView only
        // after waitForIdle has let the screen compose.
        val shop = shadowOf(webView())
        assertEquals("https://band-site.example/boutique/", shop.lastLoadedUrl)
        assertTrue(shop.webViewClient is RecolorWebViewClient)
        assertTrue(shop.webChromeClient is RecolorWebChromeClient)
        assertTrue(webView()!!.settings.javaScriptEnabled)
        // A page's new window gets a WebView of its own (the platform refuses the opener itself),
        // and the page it opens loads in the shop's WebView.
        val transport = webView()!!.WebViewTransport()
        // The message carries the transport that the chrome client fills with a new WebView; true
        // means the window was created.
        assertTrue(shop.webChromeClient.onCreateWindow(webView(), false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
        val popup = transport.webView
        assertNotSame(webView(), popup)
        val page = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://band-site.example/panier/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // True means the popup does not load the page itself, and the URL is sent to the shop's
        // WebView instead, as lastLoadedUrl shows.
        assertTrue(shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, page))
        assertEquals("https://band-site.example/panier/", shop.lastLoadedUrl)
        // RETOUR leaves the shop and goes back to the home buttons.
        compose.onNodeWithText("RETOUR").performClick()
        compose.onNodeWithText("DISCOGRAPHIE").assertExists()
    }

    /**
     * Fills the form in screen order. The subject comes from the dropdown opened by its content
     * description, and ENVOYER is scrolled into view before the click.
     */
    private fun fillContact(email: String, message: String) {
        open("CONTACT")
        compose.onNodeWithText("Ton nom").performTextInput("Camille")
        compose.onNodeWithText("Ton email").performTextInput(email)
        compose.onNodeWithContentDescription("Choisir un sujet").performClick()
        compose.onNodeWithText("Presse").performClick()
        compose.onNodeWithText("Ton message").performTextInput(message)
        compose.onNodeWithText("ENVOYER").performScrollTo().performClick()
    }

    @Test
    fun contactFormSendsTheFourFields() {
        // nanoTime makes the message unique, so the last message BandSiteStub kept can be matched
        // to this run.
        val message = "Bonjour ! ${System.nanoTime()}"
        fillContact("camille@exemple.fr", message)
        waitFor("Message envoyé ! Merci, on te répond vite.")
        // That message must carry the four fields under these keys, with Presse as the chosen
        // subject.
        val kept = BandSiteStub.messages().last()
        assertEquals(
            listOf("Camille", "camille@exemple.fr", "Presse", message),
            listOf("name", "email", "subject", "message").map { kept.getString(it) }
        )
    }

    @Test
    fun contactFormRefusedShowsTheErrorAndKeepsNothing() {
        val before = BandSiteStub.messages().size
        // A blank email must be refused: the error text shows and BandSiteStub's message count
        // stays the same.
        fillContact("   ", "Sans email")
        waitFor("L'envoi a échoué. Vérifie ta connexion et réessaie.")
        assertEquals(before, BandSiteStub.messages().size)
    }
}
