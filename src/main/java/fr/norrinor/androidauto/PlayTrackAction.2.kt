package fr.norrinor.androidauto

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.exoplayer.ExoPlayer

private class PlayTrackAction(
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
    override fun invoke() {
        // The same index is used across the track, album-title and track-index favorite lists, so
        // all three are expected to stay aligned.
        currentTrackTitle.value = track.first
        currentAlbumTitle.value = favoriteAlbumTitles.value.getOrNull(index) ?: ""
        // indexOf gives -1 when the title is absent, and getOrNull(-1) is null, so the cover falls
        // back to "".
        val originalAlbumIndex = albums.indexOf(favoriteAlbumTitles.value.getOrNull(index) ?: "")
        currentTrackCover.value = albumCoverUrls.value.getOrNull(originalAlbumIndex) ?: ""
        val coverUrl = albumCoverUrls.value.getOrNull(originalAlbumIndex) ?: ""
        // A blank cover URL gives no artwork rather than an empty Uri, and an out-of-range index
        // gives an empty media id.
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
        // setMediaItem replaces whatever was queued, and prepare runs before play.
        player.setMediaItem(mediaItem)
        player.prepare()
        player.play()
    }
}
