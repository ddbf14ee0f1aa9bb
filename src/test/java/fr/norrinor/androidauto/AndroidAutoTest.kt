/*
 * Exercises PlaybackService as a car host would, through a MediaBrowser: library browsing, item
 * lookup, building a queue from one track, the favourite custom command, the shuffle and repeat
 * button icons, and the car app session's first template. connect() gives each test a fresh
 * service and a connected browser. release() takes them back and also restores the JVM-wide
 * ProxySelector that some tests replace. The session answers on the paused Robolectric main
 * looper, so every wait (await or until) idles that looper in a loop. changedParents collects the
 * browser's onChildrenChanged calls for the favourite test.
 */
package fr.norrinor.androidauto

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.car.app.media.model.MediaPlaybackTemplate
import androidx.car.app.testing.ScreenController
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestCarContext
import androidx.lifecycle.Lifecycle
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.CommandButton
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionToken
import androidx.test.core.app.ApplicationProvider
import com.google.common.util.concurrent.ListenableFuture
import com.sun.net.httpserver.HttpServer
import fr.norrinor.androidauto.playback.PlaybackService
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AndroidAutoTest {
    @get:Rule
    val site = BandSiteRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A getter, so each read returns the preferences the service writes to; the tests both seed
     * and check favourites through it.
     */
    private val favorites get() = app.getSharedPreferences("favorites", Context.MODE_PRIVATE)
    /**
     * Appended by the browser listener on the main looper, and read inside until, which idles that
     * looper first.
     */
    private val changedParents = mutableListOf<String>()
    private lateinit var browser: MediaBrowser
    /**
     * A controller that is not yet created: connect() creates it and release() destroys the same
     * instance, so each test has its own service.
     */
    private val service = Robolectric.buildService(PlaybackService::class.java)

    /**
     * Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper each time.
     * After that it falls back to a one-second blocking get, which throws TimeoutException if the
     * future is still pending.
     */
    private fun <T> ListenableFuture<T>.await(): T {
        val main = shadowOf(Looper.getMainLooper())
        repeat(500) {
            if (isDone) return get()
            main.idle()
            Thread.sleep(10)
        }
        return get(1, TimeUnit.SECONDS)
    }

    /**
     * Uses the same budget as await, checking after each idle. Once the 500 tries are spent it
     * asserts the condition one last time, so a miss fails the test instead of returning quietly.
     */
    private fun until(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /**
     * Page 0 of size 500 covers every child these tests expect in one call; value!! fails the test
     * on an error result.
     */
    private fun children(parentId: String): List<MediaItem> =
        browser.getChildren(parentId, 0, 500, null).await().value!!

    /**
     * The icon constants of the buttons the session currently advertises to the browser, in order.
     */
    private fun buttonIcons(): List<Int> = browser.mediaButtonPreferences.map { it.icon }

    /** Sees each playlist request leave the app, on the thread that makes it; a proxy may answer it. */
    private class PlaylistRequests(private val proxy: Proxy = Proxy.NO_PROXY) : ProxySelector() {
        /**
         * The calling thread of each playlist request, appended in select and read only after
         * until has seen the queue arrive.
         */
        val threads = mutableListOf<Thread>()
        /**
         * Only the playlist query is recorded and routed to proxy; every other URI gets NO_PROXY
         * and leaves no trace here.
         */
        override fun select(uri: URI): List<Proxy> {
            if (uri.query != "audioigniter_playlist_id=22179") return listOf(Proxy.NO_PROXY)
            threads.add(Thread.currentThread())
            return listOf(proxy)
        }

        override fun connectFailed(uri: URI?, address: SocketAddress?, e: IOException?) {}
    }

    /**
     * Captured when the test instance is built, before any test swaps it. The selector is global
     * to the JVM, and release() puts this one back so a test's selector cannot reach later tests.
     */
    private val defaultProxySelector = ProxySelector.getDefault()

    @Before
    fun connect() {
        // Robolectric does not start services on bindService: create it and hand its binder over,
        // as Android Auto's binding would.
        val component = ComponentName(app, PlaybackService::class.java)
        // The intent names the library service action and the component, as the system's own bind
        // would.
        val binder = service.create().get().onBind(Intent(MediaLibraryService.SERVICE_INTERFACE).setComponent(component))
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        // Only onChildrenChanged is overridden; it records which parent the session reported as
        // changed.
        val listener = object : MediaBrowser.Listener {
            override fun onChildrenChanged(browser: MediaBrowser, parentId: String, itemCount: Int, params: MediaLibraryService.LibraryParams?) {
                changedParents.add(parentId)
            }
        }
        // The listener must be set on the builder before buildAsync; await pumps the looper until
        // the session accepts the connection.
        browser = MediaBrowser.Builder(app, SessionToken(app, component)).setListener(listener).buildAsync().await()
    }

    @After
    fun release() {
        // Restored first, so the test proxy is gone even if releasing the browser or the service
        // throws.
        ProxySelector.setDefault(defaultProxySelector)
        browser.release()
        // Destroyed after the browser is released, so the session loses its controller before the
        // service goes away.
        service.destroy()
    }

    @Test
    fun browsesRootAlbumsAnAlbumAndFavourites() {
        // getLibraryRoot ignores its null params here and always answers with the root id.
        assertEquals("root", browser.getLibraryRoot(null).await().value!!.mediaId)
        assertEquals(
            listOf("Albums", "Mes coups de cœur"),
            children("root").map { it.mediaMetadata.title.toString() }
        )
        val albums = children("albums")
        // Fifteen albums, with album_2 at index 2, which pins the order of the listing.
        assertEquals(15, albums.size)
        assertEquals("album_2", albums[2].mediaId)
        assertEquals("Grand Soir", albums[2].mediaMetadata.title.toString())
        assertEquals("https://band-site.example/covers/2.png", albums[2].mediaMetadata.artworkUri.toString())
        val odeon = children("album_1")
        // Album ids index slices of one flat track list: album_1 is the twelve tracks 31 to 42.
        assertEquals((31..42).map { "track_$it" }, odeon.map { it.mediaId })
        assertEquals("Odéon - titre 1", odeon[0].mediaMetadata.title.toString())
        // album_15, which getItem refuses below, browses to an empty list instead of an error.
        assertEquals(emptyList<MediaItem>(), children("album_15"))

        // commit() writes synchronously, so the service sees both flags before the next
        // getChildren.
        favorites.edit().putBoolean("track_5", true).putBoolean("track_40", true).commit()
        assertEquals(listOf("track_5", "track_40"), children("favorites").map { it.mediaId })
        // Favourites come back in track order with their album metadata: track_40 falls in Odéon's
        // slice, 31 to 42.
        assertEquals("Odéon", children("favorites")[1].mediaMetadata.albumTitle.toString())
    }

    @Test
    fun looksItemsUpAndRefusesABadId() {
        assertEquals("Grand Soir", browser.getItem("album_2").await().value!!.mediaMetadata.title.toString())
        assertEquals("root", browser.getItem("root").await().value!!.mediaId)
        // Each must answer RESULT_ERROR_BAD_VALUE: an album past the fifteen listed, an album id
        // with no number, and an id with no known prefix.
        for (bad in listOf("album_15", "album_x", "nothing")) {
            assertEquals(LibraryResult.RESULT_ERROR_BAD_VALUE, browser.getItem(bad).await().resultCode)
        }
    }

    @Test
    fun oneTrackBecomesItsAlbumQueueAndAddedTracksAreResolved() {
        // Installed before the first play, so the single playlist request goes through it and is
        // recorded.
        val requests = PlaylistRequests().also { ProxySelector.setDefault(it) }
        browser.setMediaItem(MediaItem.Builder().setMediaId("track_34").build())
        // track_34 expands to Odéon's twelve tracks, and its index in that queue is 34 - 31 = 3.
        until { browser.mediaItemCount == 12 }
        // The first play loads the playlist, off the main thread.
        assertEquals(1, requests.threads.size)
        // The request must not run on the main looper's thread, which the session also answers on.
        assertFalse(Looper.getMainLooper().thread in requests.threads)
        assertEquals(3, browser.currentMediaItemIndex)
        assertEquals("track_34", browser.currentMediaItem!!.mediaId)
        assertEquals("Odéon", browser.currentMediaItem!!.mediaMetadata.albumTitle.toString())

        // Ids that are no tracks are dropped; the others come back with their title and album.
        browser.addMediaItems(listOf("track_0", "album_2", "track_999").map { MediaItem.Builder().setMediaId(it).build() })
        // Of the three ids only track_0 is a track, so the count goes from 12 to 13 and the new
        // item sits at index 12, resolved to Grand Soir's first title.
        until { browser.mediaItemCount == 13 }
        val added = browser.getMediaItemAt(12)
        assertEquals("track_0", added.mediaId)
        assertEquals("Grand Soir - titre 1", added.mediaMetadata.title.toString())
        assertEquals("Grand Soir", added.mediaMetadata.albumTitle.toString())
    }

    @Test
    fun aShorterPlaylistGivesAShorterAlbumQueue() {
        // The site's playlist stops inside Odéon's slice (31 to 42): 40 tracks.
        val short = JSONArray(File("stubs/data/playlist.json").readText()).let { all -> JSONArray((0 until 40).map { all.get(it) }) }
        // Port 0 picks a free loopback port. Used as an HTTP proxy for the playlist URL only, this
        // server answers any path with the short list and status 200.
        val proxy = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        proxy.createContext("/") { exchange ->
            val bytes = short.toString().toByteArray()
            // The content length is the byte count, not the character count, since titles such as
            // Odéon take more bytes than characters.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        proxy.start()
        try {
            ProxySelector.setDefault(PlaylistRequests(Proxy(Proxy.Type.HTTP, proxy.address)))
            browser.setMediaItem(MediaItem.Builder().setMediaId("track_34").build())
            // Odéon's slice, 31 to 42, is cut at 39, leaving 31 to 39: nine tracks, with track_34
            // still current and track_39 last at index 8.
            until { browser.mediaItemCount == 9 }
            assertEquals("track_34", browser.currentMediaItem!!.mediaId)
            assertEquals("track_39", browser.getMediaItemAt(8).mediaId)
        } finally {
            // Runs whether or not the assertions passed, so the server and its port are freed
            // before the next test.
            proxy.stop(0)
        }
    }

    @Test
    fun favouriteCommandTogglesTheCurrentTrackAndNotifiesFavourites() {
        // Subscribing to favorites is what lets the session's change notice for that parent reach
        // the listener.
        browser.subscribe("favorites", null).await()
        browser.setMediaItem(MediaItem.Builder().setMediaId("track_3").build())
        // The session has the track once its album's queue is back.
        until { browser.mediaItemCount == 12 && browser.currentMediaItem?.mediaId == "track_3" }
        // The heart starts unfilled because BandSiteRule cleared every favourite.
        until { CommandButton.ICON_HEART_UNFILLED in buttonIcons() }

        // The action string must match the session's custom command exactly; the empty bundles
        // carry no arguments.
        val favorite = SessionCommand("fr.norrinor.androidauto.FAVORITE", Bundle.EMPTY)
        // The command acts on the current item, track_3; await returns once the session has
        // answered it.
        browser.sendCustomCommand(favorite, Bundle.EMPTY).await()
        assertTrue(favorites.getBoolean("track_3", false))
        until { "favorites" in changedParents && CommandButton.ICON_HEART_FILLED in buttonIcons() }
        assertEquals(listOf("track_3"), children("favorites").map { it.mediaId })

        browser.sendCustomCommand(favorite, Bundle.EMPTY).await()
        // Reading with the default true passes only if false was stored; a removed key would read
        // as true.
        assertEquals(false, favorites.getBoolean("track_3", true))
        until { CommandButton.ICON_HEART_UNFILLED in buttonIcons() }
    }

    @Test
    fun shuffleAndRepeatButtonsFollowThePlayer() {
        browser.setMediaItem(MediaItem.Builder().setMediaId("track_3").build())
        // Each mode button shows its off icon first. The setters go through the browser to the
        // session, whose new buttons are awaited with until.
        until { CommandButton.ICON_SHUFFLE_OFF in buttonIcons() }
        browser.shuffleModeEnabled = true
        until { CommandButton.ICON_SHUFFLE_ON in buttonIcons() }
        browser.repeatMode = Player.REPEAT_MODE_ALL
        until { CommandButton.ICON_REPEAT_ALL in buttonIcons() }
        // The heart stays beside them.
        assertTrue(CommandButton.ICON_HEART_UNFILLED in buttonIcons())
    }

    @Test
    fun carSessionShowsTheMediaPlaybackTemplate() {
        val carContext = TestCarContext.createCarContext(app)
        // onCreateSession is called directly on the created service, without any binding.
        val session = Robolectric.buildService(CarAppService::class.java).create().get().onCreateSession()
        // The session must be at least CREATED before it is asked for a screen, as the host drives
        // it.
        SessionController(session, carContext, Intent()).moveToState(Lifecycle.State.CREATED)
        // What the car host does: ask the session for its first screen, then for its template.
        val screen = session.onCreateScreen(Intent())
        assertTrue(screen is MediaPlaybackScreen)
        // Once resumed, the controller records each template the screen returns; invalidate asks
        // for one more, and the last one must be the playback template.
        val controller = ScreenController(screen).moveToState(Lifecycle.State.RESUMED)
        screen.invalidate()
        assertTrue(controller.templatesReturned.last() is MediaPlaybackTemplate)
    }
}
