/*
 * Shows a car-app screen that displays a media playback template built with no options set.
 */
package fr.norrinor.androidauto

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.media.model.MediaPlaybackTemplate
import androidx.car.app.model.Template

class MediaPlaybackScreen(carContext: CarContext) : Screen(carContext) {

    override fun onGetTemplate(): Template {
        // Every call builds a new template from an unconfigured builder, so each refresh shows the
        // same defaults.
        return MediaPlaybackTemplate.Builder().build()
    }
}
