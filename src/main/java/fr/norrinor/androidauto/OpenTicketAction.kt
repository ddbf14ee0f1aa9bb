package fr.norrinor.androidauto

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
        context.startActivity(intent)
    }
}
