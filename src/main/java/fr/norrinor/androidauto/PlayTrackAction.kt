/*
 * Starts playback from a tapped track, either inside the open album or from the favourites list,
 * and mirrors the choice into shared Compose state. The album action queues the album's whole
 * track list so the player can move on to the next track. The favourites action queues only the
 * chosen track. Each media id is a global track number, an album's start offset plus the track's
 * position, and the album action also uses it to read the track's favourite flag from the
 * "favorites" preferences.
 */
package fr.norrinor.androidauto

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.exoplayer.ExoPlayer

internal class PlayTrackAction(
    private val starts: List<Int>,
    private val albums: List<String>,
    private val index: Int,
    private val track: Pair<String, String>,
    private val context: Context,
    private val player: ExoPlayer,
    private val selectedAlbum: MutableState<String>,
    private val currentTrackIndex: MutableIntState,
    private val currentTrackTitle: MutableState<String>,
    private val currentAlbumTitle: MutableState<String>,
    private val isCurrentTrackFavorite: MutableState<Boolean>,
    private val albumCovers: MutableState<List<String>>,
    private val currentTrackCover: MutableState<String>,
    private val tracks: MutableState<List<Pair<String, String>>>,
) : () -> Unit {
    /**
     * Requires selectedAlbum to be present in albums, since its position indexes starts.
     */
    override fun invoke() {
        // 1. Mise à jour de l'état visuel (UI)
        val newIndex = starts[albums.indexOf(selectedAlbum.value)] + index
        currentTrackIndex.intValue = newIndex
        currentTrackTitle.value = track.first
        currentAlbumTitle.value = selectedAlbum.value
        val favPrefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)
        // Looks up the flag under "track_<global number>" in the same preferences file that
        // ToggleFavoriteAction writes to.
        isCurrentTrackFavorite.value = favPrefs.getBoolean("track_$newIndex", false)
        currentTrackCover.value = albumCovers.value.getOrNull(index) ?: ""

        // 2. Création de la playlist complète pour Media3
        val mediaItems = tracks.value.mapIndexed { i, (title, url) ->
            val cover = albumCovers.value.getOrNull(i) ?: ""
            // The id repeats the global-number formula for each track i, so every queued item
            // carries its place across all albums.
            MediaItem.Builder()
                .setMediaId((starts[albums.indexOf(selectedAlbum.value)] + i).toString())
                .setUri(Uri.parse(url))
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle(title)
                        .setAlbumTitle(selectedAlbum.value)
                        .setArtworkUri(if (cover.isNotBlank()) Uri.parse(cover) else null)
                        .build()
                )
                .build()
        }

        // 3. Lancement de la lecture via ExoPlayer
        player.setMediaItems(mediaItems, index, 0L)
        // Prepare must follow setMediaItems so the new queue is loaded before play starts it at
        // the tapped item.
        player.prepare()
        player.play()
    }
}

/**
 * Plays one track of the favourites list on its own, in place of whatever was queued.
 */
internal class PlayFavoriteTrackAction(
    private val track: Pair<String, String>,
    private val index: Int,
    private val albums: List<String>,
    private val player: ExoPlayer,
    private val currentTrackTitle: MutableState<String>,
    private val favoriteAlbumTitles: MutableState<List<String>>,
    private val currentAlbumTitle: MutableState<String>,
    private val albumCoverUrls: MutableState<List<String>>,
    private val currentTrackCover: MutableState<String>,
    private val favoriteTrackIndices: MutableState<List<Int>>,
) : () -> Unit {
    /**
     * Here index is a position in the favourites list; favoriteAlbumTitles and
     * favoriteTrackIndices are read at that same position, so they must stay parallel.
     */
    override fun invoke() {
        currentTrackTitle.value = track.first
        currentAlbumTitle.value = favoriteAlbumTitles.value.getOrNull(index) ?: ""
        // A missing title becomes "", which is not in albums, so indexOf returns -1 and the cover
        // lookups fall back to "".
        val originalAlbumIndex = albums.indexOf(favoriteAlbumTitles.value.getOrNull(index) ?: "")
        currentTrackCover.value = albumCoverUrls.value.getOrNull(originalAlbumIndex) ?: ""
        val coverUrl = albumCoverUrls.value.getOrNull(originalAlbumIndex) ?: ""
        // The id is the track's global number from favoriteTrackIndices, or an empty id when none
        // exists at this position.
        val mediaItem = MediaItem.Builder()
            .setMediaId(favoriteTrackIndices.value.getOrNull(index)?.toString() ?: "")
            .setUri(Uri.parse(track.second))
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(track.first)
                    .setAlbumTitle(currentAlbumTitle.value)
                    .setArtworkUri(if (coverUrl.isNotBlank()) Uri.parse(coverUrl) else null)
                    .build(),
            )
            .build()
        // Setting a single item replaces the entire queue, so playback stops after this track.
        player.setMediaItem(mediaItem)
        player.prepare()
        player.play()
    }
}
