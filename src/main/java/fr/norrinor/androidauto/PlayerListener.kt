/*
 * Copies an ExoPlayer's state into Compose state holders: the playing flag, and on each media item
 * transition the new item's title, album, cover and favorite flag. The cover comes from the item's
 * artwork first, then from per-index cover lists. The favorite flag is read from the "favorites"
 * shared preferences under the item's numeric media id. Index and item count are read from the
 * player passed in.
 */
package fr.norrinor.androidauto

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class PlayerListener(
    private val isPlayingState: MutableState<Boolean>,
    private val player: ExoPlayer,
    private val context: Context,
    private val currentTrackTitleState: MutableState<String>,
    private val currentAlbumTitleState: MutableState<String>,
    private val currentTrackCoverState: MutableState<String>,
    private val currentPlaylistCoversState: MutableState<List<String>>,
    private val albumCoversState: MutableState<List<String>>,
    private val currentTrackIndexState: MutableIntState,
    private val isCurrentTrackFavoriteState: MutableState<Boolean>
) : Player.Listener {

    override fun onIsPlayingChanged(playing: Boolean) {
        isPlayingState.value = playing
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        val index = player.currentMediaItemIndex
        // With no current index or no item, every state keeps its previous value.
        if (index < 0 || mediaItem == null) return

        // Titre + album
        currentTrackTitleState.value = mediaItem.mediaMetadata.title?.toString() ?: ""
        currentAlbumTitleState.value = mediaItem.mediaMetadata.albumTitle?.toString() ?: ""

        // Pochette : priorité à l'artwork du MediaItem
        currentTrackCoverState.value = mediaItem.mediaMetadata.artworkUri?.toString() ?: ""

        // Si la pochette est vide, on la cherche
        // dans currentPlaylistCovers par index si possible
        if (currentTrackCoverState.value.isBlank()) {
            // Per-item covers are used only when there is exactly one per MediaItem, e.g. 8 covers
            // for 8 items gives cover 3 for index 3. Otherwise album covers are indexed by player
            // position, and getOrNull gives "" when the index is out of range.
            if (currentPlaylistCoversState.value.isNotEmpty() &&
                currentPlaylistCoversState.value.size == player.mediaItemCount) {
                // Une cover par MediaItem
                currentTrackCoverState.value = currentPlaylistCoversState.value.getOrNull(index) ?: ""
            } else {
                // Sinon on utilise albumCovers (une cover par piste de l'album courant)
                currentTrackCoverState.value = albumCoversState.value.getOrNull(index) ?: ""
            }
        }

        // Favoris
        val trackIndex = mediaItem.mediaId.toIntOrNull()
        // The media id is read as the same track number used in the "track_$i" favorite keys. A
        // non-numeric id sets the index to -1 and the flag to false.
        if (trackIndex != null) {
            currentTrackIndexState.intValue = trackIndex
            val prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)
            isCurrentTrackFavoriteState.value = prefs.getBoolean("track_$trackIndex", false)
        } else {
            currentTrackIndexState.intValue = -1
            isCurrentTrackFavoriteState.value = false
        }
    }
}
