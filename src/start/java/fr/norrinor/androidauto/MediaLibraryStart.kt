/*
 * Drives PlaybackService through a MediaBrowser the way a car host would, and prints what it sees
 * instead of asserting it. Robolectric creates the service and registers its binder for
 * bindService, so the browser's asynchronous connection can complete. Every future is then awaited
 * by pumping the paused main looper. Browsing goes from the root to the albums node and then to
 * one album. Playback ends once the session has grown the single requested item into a queue.
 */
package fr.norrinor.androidauto

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.SessionToken
import androidx.test.core.app.ApplicationProvider
import com.google.common.util.concurrent.ListenableFuture
import fr.norrinor.androidauto.playback.PlaybackService
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the media library service in its host, Robolectric, on the band site stand-in, and does
 * what Android Auto does with it: connects a MediaBrowser, prints the root's, the albums' and one
 * album's children, plays one track and prints the queue that it becomes.
 * Run: mvn -B -Pstart test -Dtest=MediaLibraryStart
 */
@RunWith(RobolectricTestRunner::class)
class MediaLibraryStart {
    /**
     * Runs before the test body, so BandSiteStub is serving and the favourites are empty before
     * the service is created.
     */
    @get:Rule
    val site = BandSiteRule()

    /**
     * Spins with no time limit until the future completes, idling the main looper on each turn
     * because the session answers on it.
     */
    private fun <T> ListenableFuture<T>.await(): T {
        while (!isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return get()
    }

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val component = ComponentName(app, PlaybackService::class.java)
        // Only create() is called, so the service exists but nothing binds to it yet.
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        // The intent carries the library service action and the component, as a real bind intent
        // would.
        val binder = service.onBind(Intent(MediaLibraryService.SERVICE_INTERFACE).setComponent(component))
        // Robolectric does not start services on bindService, so the binder from onBind is handed
        // to it for this component.
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        val browser = MediaBrowser.Builder(app, SessionToken(app, component)).buildAsync().await()

        // value!! stops the run on an error result instead of printing a null root.
        val root = browser.getLibraryRoot(null).await().value!!
        println("root: ${root.mediaId} (${root.mediaMetadata.title})")
        // Browses in this order: the root's children, then the albums node, then album_2's tracks.
        for (parent in listOf(root.mediaId, "albums", "album_2")) {
            println("children of $parent:")
            browser.getChildren(parent, 0, 100, null).await().value!!.forEach {
                println("  ${it.mediaId}  ${it.mediaMetadata.title}  ${it.mediaMetadata.artworkUri ?: ""}")
            }
        }

        println("play track_34")
        browser.setMediaItem(MediaItem.Builder().setMediaId("track_34").build())
        browser.prepare()
        browser.play()
        // The session swaps the single item for its album's queue asynchronously, so this idles
        // the looper until more than one item is present.
        while (browser.mediaItemCount < 2) shadowOf(Looper.getMainLooper()).idle()
        println("queue (${browser.mediaItemCount} tracks):")
        for (i in 0 until browser.mediaItemCount) {
            val item = browser.getMediaItemAt(i)
            // The current index is the requested track inside the album queue, not 0.
            val mark = if (i == browser.currentMediaItemIndex) "▶" else " "
            println(" $mark ${item.mediaId}  ${item.mediaMetadata.title}  (${item.mediaMetadata.albumTitle})")
        }
        // Releases the browser's connection to the session before the test ends.
        browser.release()
    }
}
