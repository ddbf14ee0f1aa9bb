/*
 * Composes one row of the favorites list: the 1-based position, the cover of the track's album,
 * the title, the album title, a remove icon and a divider. items and favoriteAlbumTitles are read
 * by the same row index, so they must stay aligned. The cover is found in two steps: the album
 * title gives a position in albums, and that position picks the entry in albumCoverUrls. A tap on
 * the row runs a PlayFavoriteTrackAction built from the track and the shared state holders, and a
 * tap on the icon runs a RemoveFavoriteAction holding the favorite lists.
 */
package fr.norrinor.androidauto

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage

/**
 * The caller's MutableState holders are kept by reference, so the row reads, and the actions
 * receive, the same live state.
 */
class FavoriteTrackItemContent(
    private val items: List<*>,
    private val player: ExoPlayer,
    private val albums: List<String>,
    private val currentTrackTitle: MutableState<String>,
    private val favoriteAlbumTitles: MutableState<List<String>>,
    private val currentAlbumTitle: MutableState<String>,
    private val albumCoverUrls: MutableState<List<String>>,
    private val currentTrackCover: MutableState<String>,
    private val favoriteTrackIndices: MutableState<List<Int>>,
    private val context: Context,
    private val favoriteTracks: MutableState<List<Pair<String, String>>>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The unchecked cast requires every item to be a Pair of strings; the first string is the
        // track title.
        val track = items[index] as Pair<String, String>
        // The click handler is rebuilt only when the track, its position or the player changes.
        val onTrackClick = remember(track, index, player) {
            // At run time this cast only checks that the action is a no-argument function; if it
            // is not, composition throws ClassCastException.
            PlayFavoriteTrackAction(
                track, index, albums, player, currentTrackTitle, favoriteAlbumTitles,
                currentAlbumTitle, albumCoverUrls, currentTrackCover, favoriteTrackIndices
            ) as () -> Unit
        }
        // clickable comes before padding, so the 4dp and 10dp padding is part of the tap area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onTrackClick)
                .padding(horizontal = 4.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The cover is looked up through the album's position in the album list
            val albumIndex = albums.indexOf(favoriteAlbumTitles.value.getOrNull(index) ?: "")
            // Positions are one-based on screen: index 0 shows "1".
            Text(
                text = (index + 1).toString(),
                modifier = Modifier.width(28.dp),
                color = Color.White,
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.width(4.dp))
            // albumIndex is -1 when favoriteAlbumTitles has no entry for this row, or when the
            // title is not in albums, unless albums holds an empty string. getOrNull then gives a
            // null model rather than throwing.
            AsyncImage(
                model = albumCoverUrls.value.getOrNull(albumIndex),
                contentDescription = track.first,
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(6.dp)),
                contentScale = ContentScale.Crop
            )
            Spacer(Modifier.width(12.dp))
            // The weight gives the text column the remaining width, so long titles are cut with an
            // ellipsis and the favorite icon keeps its room.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = track.first,
                    color = Color.White,
                    fontSize = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The album line is read by the same index as items, so favoriteAlbumTitles must
                // stay aligned with the track list.
                Text(
                    text = favoriteAlbumTitles.value.getOrNull(index) ?: "",
                    color = Color.LightGray,
                    fontSize = 15.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // The favorite toggle is rebuilt only when the row position or the context changes.
            val onFavoriteClick = remember(index, context) {
                // The remembered action holds index and the three state holders, not the row's
                // track, so it identifies the row only by its position in those lists.
                RemoveFavoriteAction(
                    index, context, favoriteTrackIndices, favoriteTracks, favoriteAlbumTitles
                ) as () -> Unit
            }
            // With no keys, the shared draw lambda is fetched once and kept for the row's
            // lifetime.
            val onDraw = remember {
                // At run time the cast is checked only as a one-argument function, and the single
                // WavePathDrawer object draws the icon for every row.
                WavePathDrawer as DrawScope.() -> Unit
            }
            // The icon has its own clickable, so a tap on it runs the favorite toggle instead of
            // the row's track click.
            Canvas(
                modifier = Modifier
                    .size(26.dp)
                    .clickable(onClick = onFavoriteClick),
                onDraw = onDraw
            )
        }
        // Color(Long) reads the literal as a packed ARGB value; the divider follows the Row inside
        // this item, so it scrolls with the row.
        Divider(thickness = 1.dp, color = Color(4281545523))
    }
}
