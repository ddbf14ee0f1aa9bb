/*
 * Opens the news item's link through an ACTION_VIEW intent whenever this object is invoked as a
 * no-argument callback.
 */
package fr.norrinor.androidauto

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class OpenNewsLinkAction(
    private val news: NewsItem,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(news.link))
        context.startActivity(intent)
    }
}
