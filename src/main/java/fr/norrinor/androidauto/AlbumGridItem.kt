/*
 * Draws one cell of a lazy album grid as a full-width, transparent, rounded button with no
 * padding. The cell's item names the album. Clicking runs a SelectAlbumAction built over the
 * shared album, track and screen states, and the button's content is an AlbumCoverItem drawn from
 * the album list, full titles and cover URLs.
 */
package fr.norrinor.androidauto

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxWidth

class AlbumGridItem(
    private val databaseItems: List<Any?>,
    private val selectedAlbum: MutableState<String>,
    private val selectedTracks: MutableState<List<Pair<String, String>>>,
    private val screen: MutableState<String>,
    private val databaseAlbums: List<String>,
    private val albumFullTitles: Map<String, String>,
    private val albumCoverUrls: MutableState<List<String>>
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {

        // The item at index must be a non-null String, or this cast throws.
        val album =
            databaseItems[index] as String

        Button(
            onClick = remember(album) {
                // Keyed on album, so the same action object is kept across recompositions until
                // the cell shows another album.
                SelectAlbumAction(album, selectedAlbum, selectedTracks, screen)
            },

            modifier = Modifier.fillMaxWidth(),

            shape = RoundedCornerShape(12.dp),

            colors = ButtonDefaults.buttonColors(
                containerColor = Color.Transparent
            ),

            contentPadding = PaddingValues(0.dp)
        ) {

            AlbumCoverItem(
                databaseAlbums,
                album,
                albumFullTitles,
                albumCoverUrls
            ).invoke(this)

        }

    }

}
