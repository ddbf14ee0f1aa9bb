package fr.norrinor.androidauto

import android.util.Log
import org.json.JSONArray

// Lance une requête HTTP sur la playlist URL et retourne la liste des covers par album.
suspend fun fetchPlaylistCovers(
    playlistUrl: String,
    albums: List<String>,
    starts: List<Int>
): List<String> {
    return try {
        val connection = java.net.URL(playlistUrl).openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        Log.d("LaRudaConcerts", "CODE HTTP = ${connection.responseCode}")
        val response = try {
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
        val result = mutableListOf<String>()
        // The response is a flat JSON array of tracks. Each album's cover comes from its first
        // track, at index starts[i].
        val tracksJson = JSONArray(response)

        // Pour chaque album, lit la cover à son index de départ dans le JSON
        albums.indices.forEach { i ->
            val start = starts[i]
            // A start past the end adds "", so the result keeps exactly one entry per album.
            if (start < tracksJson.length()) {
                val track = tracksJson.getJSONObject(start)
                result.add(track.optString("cover", ""))
            } else {
                result.add("")
            }
        }
        result
    } catch (e: Exception) {
        // Any network, HTTP or JSON error gives an empty list, not one entry per album.
        emptyList()
    }
}
