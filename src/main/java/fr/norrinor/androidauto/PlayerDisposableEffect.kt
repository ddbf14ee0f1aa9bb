package fr.norrinor.androidauto

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Remove a [Player.Listener] from a [Player] and release the player when the
 * effect is disposed.
 */
fun PlayerDisposableEffect(player: ExoPlayer, listener: Player.Listener): DisposableEffectResult =
    object : DisposableEffectResult {
        // Removes the listener before release so it gets no callbacks during teardown. The
        // released player must not be reused.
        override fun dispose() {
            player.removeListener(listener)
            player.release()
        }
    }
