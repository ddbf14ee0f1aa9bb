package fr.norrinor.androidauto

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

internal class OpenTicketAction(
    private val concert: ConcertEvent,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // ACTION_VIEW lets the system choose which app opens the ticket URL.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(concert.ticketUrl))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No app opens this link (no scheme, or none that an app handles): the tap does nothing.
        }
    }
}
