/*
 * Car app session that builds its first screen as a MediaPlaybackScreen on the session's own
 * carContext.
 */
package fr.norrinor.androidauto

import android.content.Intent
import androidx.car.app.Screen
import androidx.car.app.Session

class CarSession : Session() {
    override fun onCreateScreen(intent: Intent): Screen {
        return MediaPlaybackScreen(carContext)
    }
}
