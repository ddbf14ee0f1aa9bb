/*
 * Flips one track's favourite flag in the "favorites" preferences, then bumps a counter so that
 * composables reading it re-read the stored flags.
 */
package fr.norrinor.androidauto

import android.content.Context
import androidx.compose.runtime.MutableIntState

internal class ToggleFavoriteAction(
    private val context: Context,
    private val favoriteKey: String,
    private val isFavorite: Boolean,
    private val favoriteRefresh: MutableIntState,
) : () -> Unit {
    /**
     * The new value is the negation of the isFavorite given when the action was built, not a fresh
     * read from the preferences.
     */
    override fun invoke() {
        context.getSharedPreferences("favorites", Context.MODE_PRIVATE)
            .edit().putBoolean(favoriteKey, !isFavorite).apply()
        // apply() writes in the background, but the edit is visible to readers of these
        // preferences right away, so the refresh sees the new value.
        favoriteRefresh.intValue++
    }
}
