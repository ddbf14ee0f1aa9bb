/*
 * JUnit rule that runs before each test and before the app under test starts. It starts
 * BandSiteStub, routes image loading to it through the application context, and clears the
 * favourites preferences with a synchronous commit, so every test starts with none.
 */
package fr.norrinor.androidauto

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import fr.norrinor.androidauto.stubs.BandSiteStub
import org.junit.rules.ExternalResource

/** Starts the band site stand-in and clears the favourites before the app under test starts. */
class BandSiteRule : ExternalResource() {
    override fun before() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        BandSiteStub.start()
        BandSiteStub.routeImages(context)
        context.getSharedPreferences("favorites", Context.MODE_PRIVATE).edit().clear().commit()
    }
}
