/*
 * Calls the top-level loaders directly, blocking in runBlocking, against BandSiteStub's playlist
 * URL and against URLs that fail. It pins their failure rule: an empty list on a 404, on a host
 * that cannot be reached, or on JSON of the wrong shape. It also pins the slicing rule of
 * fetchAlbumTracks, which cuts album slices at the playlist end and updates the covers state only
 * when tracks come back.
 */
package fr.norrinor.androidauto

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadersTest {
    @get:Rule
    val site = BandSiteRule()

    /**
     * The query names the playlist that the loaders slice into albums.
     */
    private val playlistUrl = "https://band-site.example/?audioigniter_playlist_id=22179"

    @Test
    fun loadersGiveAnEmptyListOnAnyError() = runBlocking {
        val missing = "https://band-site.example/missing"
        val unreachable = "https://elsewhere.example/"
        // A 404, a host that cannot be reached, and JSON of another shape.
        for (url in listOf(missing, unreachable)) {
            assertEquals(emptyList<String>(), fetchPlaylistCovers(url, listOf("Grand Soir"), listOf(0)))
            assertEquals(emptyList<NewsItem>(), fetchNews(url))
            assertEquals(emptyList<ConcertEvent>(), fetchConcerts(url))
        }
        // A cover image is served with success but holds no news JSON, and it must still give an
        // empty list, not an exception.
        assertEquals(emptyList<NewsItem>(), fetchNews("https://band-site.example/covers/1.png"))
        val covers = mutableStateOf(listOf("kept"))
        assertEquals(emptyList<Pair<String, String>>(), fetchAlbumTracks(missing, listOf(0), 0, listOf(12), covers))
        // A failed load leaves the covers state exactly as it was.
        assertEquals(listOf("kept"), covers.value)
    }

    @Test
    fun albumSlicesStopAtThePlaylistEnd() = runBlocking {
        val covers = mutableStateOf(listOf<String>())
        // The first slice starts at 180 and asks for 10 tracks, but the playlist holds only five
        // more. So five tracks and five covers come back, the last two titled 3 and 4.
        val tracks = fetchAlbumTracks(playlistUrl, listOf(180, 0), 0, listOf(10, 12), covers)
        assertEquals((3..4).map { "Rock Salsa Ska - titre $it" }, tracks.map { it.first }.takeLast(2))
        assertEquals(5, tracks.size)
        assertEquals(5, covers.value.size)
        // A start past the end gives nothing and leaves the covers as they were.
        assertEquals(emptyList<Pair<String, String>>(), fetchAlbumTracks(playlistUrl, listOf(200), 0, listOf(4), covers))
        assertEquals(5, covers.value.size)
        // Covers: one per album, "" for an album that starts past the end.
        assertEquals(
            listOf("https://band-site.example/covers/2.png", ""),
            fetchPlaylistCovers(playlistUrl, listOf("Grand Soir", "Ailleurs"), listOf(0, 185))
        )
    }
}
