/*
 * Opens an album's screen: it records the chosen album, empties the track list so the earlier
 * album's tracks are not shown, and then switches the screen to "album".
 */
package fr.norrinor.androidauto

import androidx.compose.runtime.MutableState

internal class SelectAlbumAction(
    private val album: String,
    private val selectedAlbum: MutableState<String>,
    private val tracks: MutableState<List<Pair<String, String>>>,
    private val screen: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedAlbum.value = album
        tracks.value = emptyList()
        screen.value = "album"
    }
}
