/*
 * Sends a contact message as a URL-encoded form POST on the IO dispatcher, with 15-second connect
 * and read timeouts, and reduces the whole exchange to one Boolean.
 */
package fr.norrinor.androidauto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

private const val CONTACT_URL = "https://band-site.example/contact"

/**
 * Posts the contact form to the band site. True only when the site answers that the message was
 * sent; any refusal, HTTP or network error gives false.
 */
suspend fun envoyerMessageContact(
    name: String,
    email: String,
    subject: String,
    message: String
): Boolean = withContext(Dispatchers.IO) {
    try {
        // Only the values are encoded, using UTF-8 form encoding in which a space becomes +; the
        // four fixed keys need no encoding.
        val body = listOf("name" to name, "email" to email, "subject" to subject, "message" to message)
            .joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }
        val connection = URL(CONTACT_URL).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
        connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        // && short-circuits, so a non-200 code never reads the body; optBoolean gives false when
        // success is missing or not true, and a body that is not JSON throws into the catch.
        val sent = connection.responseCode == HttpURLConnection.HTTP_OK &&
            JSONObject(connection.inputStream.bufferedReader().use { it.readText() }).optBoolean("success")
        connection.disconnect()
        sent
    } catch (e: Exception) {
        false
    }
}
