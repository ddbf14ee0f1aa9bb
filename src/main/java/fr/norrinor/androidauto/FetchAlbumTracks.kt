/*
 * Downloads a JSON array of tracks, turns every entry into a (title, audio) pair plus a cover URL,
 * and keeps only the slice belonging to one album as given by starts and counts. The covers for
 * that slice are written to the state and the matching tracks are returned. Any exception yields
 * an empty list.
 */
package fr.norrinor.androidauto

import androidx.compose.runtime.MutableState
import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL

suspend fun fetchAlbumTracks(
    playlistUrl: String,
    starts: List<Int>,
    albumIndex: Int,
    counts: List<Int>,
    albumCoversState: MutableState<List<String>>
): List<Pair<String, String>> {
    return try {
        val connection = URL(playlistUrl).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        val response = try {
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
        val json = JSONArray(response)
        val allTracks = mutableListOf<Pair<String, String>>()
        val allCovers = mutableListOf<String>()

        for (i in 0 until json.length()) {
            val item = json.getJSONObject(i)
            val title = item.optString("title", "Titre inconnu")
            val audio = item.optString("audio", "")
            val cover = item.optString("cover", "")
            allTracks.add(Pair(title, audio))
            allCovers.add(cover)
        }

        // Filtre les pistes de cet album et ses covers correspondantes
        val albumStart = starts[albumIndex]
        // The end is clamped to the number of tracks, e.g. start 10, count 5 and 12 tracks give
        // indices 10 and 11. A start past the end makes subList throw, so the catch returns an
        // empty list.
        val albumEnd = minOf(albumStart + counts[albumIndex], allTracks.size)
        albumCoversState.value = allCovers.subList(albumStart, albumEnd)
        allTracks.subList(albumStart, albumEnd)
    } catch (e: Exception) {
        emptyList()
    }
}
