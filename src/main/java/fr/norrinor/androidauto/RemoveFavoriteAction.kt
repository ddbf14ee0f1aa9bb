package fr.norrinor.androidauto

import android.content.Context
import androidx.compose.runtime.MutableState

internal class RemoveFavoriteAction(
    private val index: Int,
    private val context: Context,
    private val favoriteTrackIndices: MutableState<List<Int>>,
    private val favoriteTracks: MutableState<List<Pair<String, String>>>,
    private val favoriteAlbumTitles: MutableState<List<String>>,
) : () -> Unit {
    override fun invoke() {
        val originalIndex = favoriteTrackIndices.value.getOrNull(index)
        if (originalIndex != null) {
            // apply writes the preference in the background; nothing is written when index has no
            // stored track index.
            context.getSharedPreferences("favorites", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("track_$originalIndex", false)
                .apply()
        }
        // removeAt throws IndexOutOfBoundsException if index is outside any of the lists. Assigning
        // a new list, rather than mutating in place, lets Compose see the change. The indices go
        // too, so the rows after this one keep their own stored track index.
        favoriteTrackIndices.value =
            favoriteTrackIndices.value.toMutableList().apply { removeAt(index) }
        favoriteTracks.value =
            favoriteTracks.value.toMutableList().apply { removeAt(index) }
        favoriteAlbumTitles.value =
            favoriteAlbumTitles.value.toMutableList().apply { removeAt(index) }
    }
}
