/*
 * Loads news and concerts from JSON arrays fetched by a blocking GET with 15-second timeouts,
 * building one data object per array entry and using empty strings for missing fields. Any
 * network, HTTP or JSON failure makes the whole result an empty list, never a partial one.
 * Concerts are paired with their parsed date, sorted with DateKeyComparator on those pairs, and
 * then unwrapped. The suspend functions do not change dispatcher, so the blocking I/O runs on
 * whatever thread the caller uses.
 */
package fr.norrinor.androidauto

import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Lit une réponse JSON (tableau) du site, comme fetchPlaylistCovers.
private fun fetchJsonArray(url: String): JSONArray {
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.requestMethod = "GET"
    connection.connectTimeout = 15000
    connection.readTimeout = 15000
    val response = try {
        // For a status of 400 or above, inputStream throws; finally still disconnects before the
        // exception reaches the callers' catch.
        connection.inputStream.bufferedReader().use { it.readText() }
    } finally {
        connection.disconnect()
    }
    return JSONArray(response)
}

// Charge les news du site ; une liste vide en cas d'erreur réseau, HTTP ou JSON.
suspend fun fetchNews(newsUrl: String): List<NewsItem> {
    return try {
        val json = fetchJsonArray(newsUrl)
        (0 until json.length()).map { i ->
            val item = json.getJSONObject(i)
            NewsItem(
                title = item.optString("title", ""),
                date = item.optString("date", ""),
                content = item.optString("content", ""),
                link = item.optString("link", ""),
                imageUrl = item.optString("imageUrl", "")
            )
        }
    } catch (e: Exception) {
        emptyList()
    }
}

// Charge les concerts, du plus ancien au plus récent ; une liste vide en cas d'erreur.
suspend fun fetchConcerts(concertsUrl: String): List<ConcertEvent> {
    return try {
        val json = fetchJsonArray(concertsUrl)
        // With a ParsePosition, parse reads only a leading yyyy-MM-dd, ignores any text after it,
        // and returns null instead of throwing on failure.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE)
        (0 until json.length()).map { i ->
            val item = json.getJSONObject(i)
            val event = ConcertEvent(
                title = item.optString("title", ""),
                date = item.optString("date", ""),
                time = item.optString("time", ""),
                venue = item.optString("venue", ""),
                city = item.optString("city", ""),
                imageUrl = item.optString("imageUrl", ""),
                ticketUrl = item.optString("ticketUrl", "")
            )
            // A date that does not parse sorts last.
            Pair(dateFormat.parse(event.date, ParsePosition(0)) ?: Date(Long.MAX_VALUE), event)
        }.sortedWith(DateKeyComparator()).map { it.second }
    } catch (e: Exception) {
        emptyList()
    }
}
