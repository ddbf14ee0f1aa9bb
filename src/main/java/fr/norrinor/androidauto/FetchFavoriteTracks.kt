package fr.norrinor.androidauto

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL

// Parcourt toutes les pistes, trouve celles dont le SharedPreferences est true,
// et retourne leurs (title, audio). Identifie aussi l'album d'origine de chaque favori.
suspend fun fetchFavoriteTracks(
    playlistUrl: String,
    context: Context,
    resultIndices: Ref.ObjectRef<MutableList<Int>>,
    albums: List<String>,
    starts: List<Int>,
    counts: List<Int>,
    favoriteAlbumTitlesState: MutableState<List<String>>,
    favoriteTrackIndicesState: MutableState<List<Int>>,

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
        val prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)

        val result = mutableListOf<Pair<String, String>>()
        val albumTitles = mutableListOf<String>()

        for (i in 0 until json.length()) {
            // The key is "track_<position in the JSON array>", matching the numeric mediaId that
            // PlayerListener checks.
            if (prefs.getBoolean("track_$i", false)) {
                val item = json.getJSONObject(i)
                val title = item.optString("title", "Titre inconnu")
                val audio = item.optString("audio", "")
                result.add(Pair(title, audio))
                // Indices are appended to the caller's list, so they add to whatever it already
                // holds. The result, indices and titles stay parallel.
                resultIndices.element.add(i)

                // Identifie l'album correspondant via les starts/counts
                val albumTitle = albums.indices.firstOrNull { a ->
                    val s = starts[a]; val e = s + counts[a]
                    i in s until e
                }?.let { albums[it] } ?: ""
                albumTitles.add(albumTitle)
            }
        }

        // The outputs are set only after a full pass succeeds. On error nothing is published and
        // an empty list is returned.
        favoriteAlbumTitlesState.value = albumTitles
        favoriteTrackIndicesState.value = resultIndices.element
        result
    } catch (e: Exception) {
        emptyList()
    }
}
