/*
 * Composes one row of an album's track list for a lazy list, given the row's index into items. The
 * row reads state owned by the caller: selectedAlbum and starts turn the row index into a favorite
 * key that counts across albums, favoriteRefresh makes the row recompose when favorites change,
 * currentTrackTitle picks the highlight, and albumCovers gives the image. Favorite status is read
 * from the "favorites" SharedPreferences file on every composition. Two remembered actions do the
 * row's work: a row tap runs a PlayTrackAction holding the state holders, and an icon tap runs a
 * ToggleFavoriteAction holding the key and the counter.
 */
package fr.norrinor.androidauto

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage

/**
 * Row content for one track of the selected album's track list.
 */
internal class AlbumTrackItemContent(
    private val items: List<Pair<String, String>>,
    private val context: Context,
    private val player: ExoPlayer,
    private val starts: List<Int>,
    private val albums: List<String>,
    private val selectedAlbum: MutableState<String>,
    private val currentTrackIndex: MutableIntState,
    private val currentTrackTitle: MutableState<String>,
    private val currentAlbumTitle: MutableState<String>,
    private val isCurrentTrackFavorite: MutableState<Boolean>,
    private val albumCovers: MutableState<List<String>>,
    private val currentTrackCover: MutableState<String>,
    private val tracks: MutableState<List<Pair<String, String>>>,
    private val favoriteRefresh: MutableIntState,
) : @Composable LazyItemScope.(Int) -> Unit {
    /**
     * Composes one row of the track list, keyed by its position in $items: the cover, the 1-based
     * number, the title and artist, a favorite toggle, then a divider.
     */
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within $items or get() throws. The pair's first element is used as the
        // track title string.
        val track = items[index]
        // The click action is rebuilt only when the index, pair, context or player change. The
        // other captured lists and states are passed as the same references each time.
        val onTrackClick = remember(index, track, context, player) {
            // The argument order must match PlayTrackAction's constructor: the starts and albums
            // lists, the row index and pair, context and player, then the state holders. The
            // holders themselves are passed, not their current values, so anything the action
            // reads from them is read when it runs. Because starts, albums and the holders are not
            // remember keys, a recomposition with new lists but the same index, pair, context and
            // player keeps the action built with the old ones.
            PlayTrackAction(
                starts, albums, index, track, context, player, selectedAlbum, currentTrackIndex,
                currentTrackTitle, currentAlbumTitle, isCurrentTrackFavorite, albumCovers,
                currentTrackCover, tracks
            )
        }
        // Padding is 4dp horizontal and 10dp vertical, inside the clickable area, so the padding
        // is tappable too.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onTrackClick)
                .padding(horizontal = 4.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // getOrNull returns a null model when there is no cover at this index, instead of
            // throwing. The track title doubles as the image's content description.
            AsyncImage(
                model = albumCovers.value.getOrNull(index),
                contentDescription = track.first,
                modifier = Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(6.dp)),
                contentScale = ContentScale.Crop
            )
            // A fixed 28dp by 40dp box keeps the numbers aligned whatever their digit count.
            Box(
                modifier = Modifier
                    .width(28.dp)
                    .height(40.dp),
                contentAlignment = Alignment.Center
            ) {
                // Shown 1-based: index 0 displays "1".
                Text(
                    text = (index + 1).toString(),
                    color = Color.LightGray,
                    textAlign = TextAlign.Center
                )
            }
            // The selected album must be present in $albums. Otherwise indexOf gives -1 and the starts
            // lookup below throws.
            val albumIndex = albums.indexOf(selectedAlbum.value)
            // The key offsets the row index by the album's start. With starts [0, 12], the second
            // album and index 3, the key is "track_15".
            val favoriteKey = "track_" + (starts[albumIndex] + index)
            // Read so that this row recomposes whenever the favorites change.
            favoriteRefresh.intValue
            // Mode 0 is private. A key that was never written reads as not favorite.
            val isFavorite = context.getSharedPreferences("favorites", Context.MODE_PRIVATE)
                .getBoolean(favoriteKey, false)
            // Weight 1 gives the text column all the width left after the cover, the number box and
            // the 30dp toggle.
            Column(modifier = Modifier.weight(1f)) {
                // The highlight compares titles by equality, so every row whose title equals the playing
                // one is highlighted.
                // The currently playing track is highlighted.
                Text(
                    text = track.first,
                    color = if (currentTrackTitle.value == track.first) Color(0xFFB07D12) else Color.White,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The artist line is fixed for every row. Both lines are capped at one line and
                // ellipsized.
                Text(
                    text = "Orchestre Minuit",
                    color = Color.LightGray,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // The action captures isFavorite as read in this composition, so it is rebuilt whenever
            // that value or the key changes.
            val onFavoriteClick = remember(context, favoriteKey, isFavorite) {
                // favoriteKey and isFavorite are copied into the action as they are in this
                // composition. favoriteRefresh is the same counter this row reads above, so any
                // write to it recomposes the row, which reads the preference again and rebuilds
                // this action if isFavorite flipped. For example, with starts [0, 8], the first
                // album and index 0, the action holds "track_0" and false while that key is unset.
                ToggleFavoriteAction(context, favoriteKey, isFavorite, favoriteRefresh)
            }
            // The drawing lambda depends only on isFavorite and is rebuilt just when it flips.
            val onFavoriteDraw = remember(isFavorite) { FavoriteIconDraw(isFavorite) }
            // Size comes before the padding, so the 4dp start padding sits inside the 30dp tap target.
            // The drawn area is 26dp wide.
            Canvas(
                modifier = Modifier
                    .size(30.dp)
                    .clickable(onClick = onFavoriteClick)
                    .padding(start = 4.dp),
                onDraw = onFavoriteDraw
            )
        }
        // Divider below the row.
        // The divider is emitted after the Row closes, so it is part of this item and scrolls with
        // it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .height(1.dp)
                .background(Color(0xFF333333))
        )
    }
}
