/*
 * Renders one album tile inside a row: a square cover image with rounded, bordered corners above a
 * centred one-line title. The cover URL is picked from albumCoverUrls by the album's position in
 * albums, so the two lists must be kept in the same order. Reading albumCoverUrls.value during
 * composition makes the tile redraw when that state changes.
 */
package fr.norrinor.androidauto

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Button content for an album. Renders the album cover
 * with a thin border and a single-line title beneath.
 */
internal class AlbumCoverItem(private val albums: List<String>, private val album: String, private val albumFullTitles: Map<String, String>, private val albumCoverUrls: MutableState<List<String>>) : @Composable RowScope.() -> Unit {
    /**
     * The RowScope receiver is taken only to match the function type; nothing here uses it.
     */
    @Composable
    override fun invoke(rowScope: RowScope) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // indexOf gives -1 for an album not in the list, and getOrNull then yields null, so
            // the image shows no cover instead of failing; the same happens while the URL list is
            // still shorter than albums.
            AsyncImage(
                model = albumCoverUrls.value.getOrNull(albums.indexOf(album)),
                contentDescription = album,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .border(1.dp, Color(0xFF3A3A3A), RoundedCornerShape(12.dp)),
                contentScale = ContentScale.Crop
            )
            // Title: full title when known, album name otherwise
            Text(
                text = albumFullTitles[album] ?: album,
                modifier = Modifier.padding(start = 2.dp, end = 2.dp, top = 6.dp),
                color = Color.White,
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center
            )
        }
    }
}
