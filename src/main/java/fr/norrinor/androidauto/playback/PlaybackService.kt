/*
 * Runs a media library service that lets browsing controllers walk a fixed set of albums and plays
 * their tracks through an ExoPlayer wrapped in a ForwardingPlayer. Track data comes from one JSON
 * playlist, fetched over HTTP when first needed and then cached. Albums are not in that feed: the
 * parallel albums, starts and counts lists cut them out of it, so a media ID track_N is index N of
 * the playlist. Browse and resolve callbacks do their playlist-dependent work on a single-thread
 * executor and return futures. Favorites are booleans in shared preferences keyed by media ID,
 * toggled by a custom session command, and a player listener rebuilds the shuffle, repeat and
 * favorite buttons whenever the item or a mode changes.
 */
package fr.norrinor.androidauto.playback

import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.CommandButton
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.json.JSONArray

/**
 * onCreate builds the player and session, onGetSession hands that session to every controller, and
 * onDestroy releases both and stops the executor.
 */
class PlaybackService : MediaLibraryService() {

    /**
     * Built at the end of onCreate and cleared in onDestroy. Every use goes through ?. because the
     * player listener is registered before the session exists, so calls made while it is null do
     * nothing.
     */
    private var mediaLibrarySession: MediaLibrarySession? = null
    /**
     * Volatile so that the unlocked first check in chargerPlaylist sees a list another thread has
     * fully published. Null means the playlist is not fetched yet, or the last fetch threw.
     */
    @Volatile
    private var tracksCache: List<TrackData>? = null

    /**
     * Lazy, so the preferences file is opened on first use, after the service has its context, not
     * while the object is being constructed.
     */
    private val favoritesPrefs: SharedPreferences by lazy {
        getSharedPreferences("favorites", MODE_PRIVATE)
    }

    /**
     * Returns the stored flag for the ID, and false for a null ID or one never written.
     * Unfavoriting writes false rather than removing the key, so the file can hold false entries.
     */
    private fun isFavorite(mediaId: String?): Boolean {
        return if (mediaId != null) {
            favoritesPrefs.getBoolean(mediaId, false)
        } else {
            false
        }
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background. An
     * isFavorite or favoritesPrefs.all call made right after already sees the new value, and
     * onCustomCommand relies on that when it counts favorites.
     */
    private fun setFavorite(mediaId: String, favorite: Boolean) {
        favoritesPrefs.edit().putBoolean(mediaId, favorite).apply()
    }

    /**
     * Custom action with empty arguments. onConnect adds it to each controller's available
     * commands, and onCustomCommand matches it by its action string.
     */
    private val favoriteCommand = SessionCommand(ACTION_FAVORITE, Bundle.EMPTY)

    // The heart for the current item, so a shuffle or repeat change keeps it beside them.
    private fun currentFavoriteButton(player: Player): CommandButton =
        CommandButton.Builder(
            if (isFavorite(player.currentMediaItem?.mediaId)) CommandButton.ICON_HEART_FILLED else CommandButton.ICON_HEART_UNFILLED
        )
            .setDisplayName("Coup de cœur")
            .setSessionCommand(favoriteCommand)
            .build()

    /**
     * One worker thread, so tasks from onAddMediaItems, onSetMediaItems and onGetChildren run one
     * at a time in submission order. A slow first playlist fetch therefore delays every request
     * queued behind it.
     */
    private val executor = Executors.newSingleThreadExecutor()

    private companion object {
        // The single action string shared by favoriteCommand and the check in onCustomCommand.
        const val ACTION_FAVORITE = "fr.norrinor.androidauto.FAVORITE"
    }

    /**
     * Album titles by position. Index i pairs with starts[i] and counts[i], and is the number in
     * an album_i media ID.
     */
    private val albums = listOf(
        "Souviens-toi",
        "Odéon",
        "Grand Soir",
        "Remix",
        "Les bonnes manières",
        "THC",
        "Vapeur",
        "24 images/seconde",
        "Loïc Da Silva",
        "Passager du réel",
        "En concert",
        "L'Art de la joie",
        "Le Prix du silence",
        "On The Radio Ska",
        "Rock Salsa Ska"
    )

    /**
     * starts[i] is the playlist index of album i's first track, and album i covers starts[i] until
     * starts[i] + counts[i]. For example, index 2 covers 0 to 11 and index 3 covers 43 to 46. The
     * fifteen ranges together cover 0 to 184 with no overlap, in an order that differs from the
     * albums list. A playlist index outside them belongs to no album.
     */
    private val starts = listOf(12, 31, 0, 43, 47, 58, 71, 96, 109, 119, 133, 152, 166, 177, 181)
    /**
     * Must keep the same length as albums and starts, because every album loop indexes all three
     * with the same i.
     */
    private val counts = listOf(19, 12, 12, 4, 11, 13, 25, 13, 10, 14, 19, 14, 11, 4, 4)

    /**
     * Read by chargerPlaylist. The response body must be a JSON array of objects, or parsing
     * throws.
     */
    private val playlistUrl = "https://band-site.example/?audioigniter_playlist_id=22179"

    /**
     * One playlist entry. A missing JSON key becomes a placeholder title or an empty audio or
     * cover string, and later code checks these with isNotBlank.
     */
    private data class TrackData(
        val title: String,
        val audio: String,
        val cover: String
    )

    /**
     * Double-checked cache: a fast read without the lock, then a second read under it, so two
     * threads that both miss fetch only once. A failed request or parse throws out of the lock
     * without setting tracksCache, so the next caller retries. An empty array is cached as an
     * empty list and never fetched again.
     */
    private fun chargerPlaylist(): List<TrackData> {
        tracksCache?.let { return it }

        synchronized(this) {
            tracksCache?.let { return it }

            // The 15-second connect and read timeouts bound how long the executor thread can block
            // on this fetch.
            val connection = URL(playlistUrl).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = 15000
            connection.readTimeout = 15000

            // disconnect sits in finally, so the connection is closed even when reading throws,
            // and the exception still propagates to the caller.
            val response = try {
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }

            // JSONArray throws JSONException, a runtime exception, on a body that is not an array.
            // Callers catch it as Exception and fail their future.
            val array = JSONArray(response)
            Log.d("PlaybackService", "PLAYLIST JSON reçue - nombre de morceaux = ${array.length()}")

            val tracks = mutableListOf<TrackData>()
            // Entries keep feed order, so entry i is the track every other method calls track_i.
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                tracks.add(
                    TrackData(
                        title = obj.optString("title", "Titre inconnu"),
                        audio = obj.optString("audio", ""),
                        cover = obj.optString("cover", "")
                    )
                )
            }

            // Assigned only after the list is complete and while still inside the lock, so no
            // reader sees a partly filled list.
            tracksCache = tracks
            return tracks
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Passing true with the audio attributes lets ExoPlayer request and respond to audio focus
        // itself.
        val player = ExoPlayer.Builder(this).build()
        player.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build(),
            true
        )

        // Wrapper : « précédent » passe directement au morceau précédent
        val forwardingPlayer = object : ForwardingPlayer(player) {

            // Replaces the default, which can restart the current item instead of going back. Here
            // any previous item in playback order is taken; that order follows shuffle and repeat.
            // With no previous item, the current one restarts from its default position.
            override fun seekToPrevious() {
                if (hasPreviousMediaItem()) {
                    seekToPreviousMediaItem()
                } else {
                    // premier morceau → recommencer au début
                    seekToDefaultPosition()
                }
            }
        }

        // Fixed buttons given to setCustomLayout when the session is built. The listener and
        // onConnect build buttons from the player's actual modes.
        val shuffleButton = CommandButton.Builder(CommandButton.ICON_SHUFFLE_ON)
            .setDisplayName("Lecture aléatoire")
            .setPlayerCommand(Player.COMMAND_SET_SHUFFLE_MODE)
            .build()

        // SLOT_OVERFLOW asks controllers to put this button in an overflow menu rather than the
        // main row.
        val repeatButton = CommandButton.Builder(CommandButton.ICON_REPEAT_OFF)
            .setDisplayName("Répétition")
            .setPlayerCommand(Player.COMMAND_SET_REPEAT_MODE)
            .setSlots(CommandButton.SLOT_OVERFLOW)
            .build()

        // Each callback rebuilds the full three-button list because setMediaButtonPreferences
        // replaces the whole set, and a list missing a button would drop it.
        forwardingPlayer.addListener(object : Player.Listener {
            // Fires on every change of current item, so the heart follows the new item's stored
            // flag; a null item gives the unfilled heart.
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                val mediaId = mediaItem?.mediaId
                val favIcon = if (isFavorite(mediaId)) {
                    CommandButton.ICON_HEART_FILLED
                } else {
                    CommandButton.ICON_HEART_UNFILLED
                }
                val favButton = CommandButton.Builder(favIcon)
                    .setDisplayName("Coup de cœur")
                    .setSessionCommand(favoriteCommand)
                    .build()

                val shuffleIcon = if (forwardingPlayer.shuffleModeEnabled) CommandButton.ICON_SHUFFLE_ON else CommandButton.ICON_SHUFFLE_OFF
                val shuffleButton = CommandButton.Builder(shuffleIcon)
                    .setDisplayName("Lecture aléatoire")
                    .setPlayerCommand(Player.COMMAND_SET_SHUFFLE_MODE)
                    .build()

                val repeatIcon = when (forwardingPlayer.repeatMode) {
                    Player.REPEAT_MODE_ONE -> CommandButton.ICON_REPEAT_ONE
                    Player.REPEAT_MODE_ALL -> CommandButton.ICON_REPEAT_ALL
                    else -> CommandButton.ICON_REPEAT_OFF
                }

                // The button carries the next mode, cycling OFF to ALL to ONE to OFF. For example,
                // while repeatMode is ALL the icon shows ALL and a press sets ONE.
                // onShuffleModeEnabledChanged, onRepeatModeChanged, onCustomCommand and onConnect
                // all build the same cycle.
                val repeatButton = CommandButton.Builder(repeatIcon)
                    .setDisplayName("Répétition")
                    .setPlayerCommand(
                        Player.COMMAND_SET_REPEAT_MODE,
                        when (forwardingPlayer.repeatMode) {
                            Player.REPEAT_MODE_ONE -> Player.REPEAT_MODE_OFF
                            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
                            else -> Player.REPEAT_MODE_ALL
                        }
                    )
                    .build()

                // This order, shuffle, repeat, favorite, is used by every rebuild in the file.
                val buttons = listOf(shuffleButton, repeatButton, favButton)
                mediaLibrarySession?.setMediaButtonPreferences(buttons)
            }

            // Shuffle comes from the new value passed in. Repeat is read from the player, whose
            // repeat mode this event does not change.
            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                val shuffleIcon = if (shuffleModeEnabled) CommandButton.ICON_SHUFFLE_ON else CommandButton.ICON_SHUFFLE_OFF
                val shuffleButton = CommandButton.Builder(shuffleIcon)
                    .setDisplayName("Lecture aléatoire")
                    .setPlayerCommand(Player.COMMAND_SET_SHUFFLE_MODE)
                    .build()

                val repeatIcon = when (forwardingPlayer.repeatMode) {
                    Player.REPEAT_MODE_ONE -> CommandButton.ICON_REPEAT_ONE
                    Player.REPEAT_MODE_ALL -> CommandButton.ICON_REPEAT_ALL
                    else -> CommandButton.ICON_REPEAT_OFF
                }

                val repeatButton = CommandButton.Builder(repeatIcon)
                    .setDisplayName("Répétition")
                    .setPlayerCommand(
                        Player.COMMAND_SET_REPEAT_MODE,
                        when (forwardingPlayer.repeatMode) {
                            Player.REPEAT_MODE_ONE -> Player.REPEAT_MODE_OFF
                            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
                            else -> Player.REPEAT_MODE_ALL
                        }
                    )
                    .build()

                // currentFavoriteButton reads the current item's stored flag, so the heart keeps
                // its state across a mode change.
                val buttons = listOf(shuffleButton, repeatButton, currentFavoriteButton(forwardingPlayer))
                mediaLibrarySession?.setMediaButtonPreferences(buttons)
            }

            // Fires after the player's repeat mode changes, including when a controller presses
            // the repeat button.
            override fun onRepeatModeChanged(repeatMode: Int) {
                val shuffleIcon = if (forwardingPlayer.shuffleModeEnabled) CommandButton.ICON_SHUFFLE_ON else CommandButton.ICON_SHUFFLE_OFF
                val shuffleButton = CommandButton.Builder(shuffleIcon)
                    .setDisplayName("Lecture aléatoire")
                    .setPlayerCommand(Player.COMMAND_SET_SHUFFLE_MODE)
                    .build()

                // This uses the new mode passed in, not forwardingPlayer.repeatMode.
                val repeatIcon = when (repeatMode) {
                    Player.REPEAT_MODE_ONE -> CommandButton.ICON_REPEAT_ONE
                    Player.REPEAT_MODE_ALL -> CommandButton.ICON_REPEAT_ALL
                    else -> CommandButton.ICON_REPEAT_OFF
                }

                val repeatButton = CommandButton.Builder(repeatIcon)
                    .setDisplayName("Répétition")
                    .setPlayerCommand(
                        Player.COMMAND_SET_REPEAT_MODE,
                        when (repeatMode) {
                            Player.REPEAT_MODE_ONE -> Player.REPEAT_MODE_OFF
                            Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
                            else -> Player.REPEAT_MODE_ALL
                        }
                    )
                    .build()

                val buttons = listOf(shuffleButton, repeatButton, currentFavoriteButton(forwardingPlayer))
                mediaLibrarySession?.setMediaButtonPreferences(buttons)
            }
        })

        // callback is a property initialized when the service object is constructed, before
        // onCreate runs, so it is already set here even though it is declared further down.
        mediaLibrarySession = MediaLibrarySession.Builder(this, forwardingPlayer, callback)
            .setCustomLayout(listOf(shuffleButton, repeatButton))
            .build()
    }

    /**
     * Every controller gets the same session. This returns null after onDestroy.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? {
        return mediaLibrarySession
    }

    /**
     * Releases the player before the session and clears the field, so later listener calls and
     * onGetSession see null. shutdown lets tasks already queued finish but accepts no new ones.
     */
    override fun onDestroy() {
        mediaLibrarySession?.run {
            player.release()
            release()
            mediaLibrarySession = null
        }
        executor.shutdown()
        super.onDestroy()
    }

    // ==================== CALLBACK ====================
    private val callback = object : MediaLibrarySession.Callback {

        // Clic sur favoris
        override fun onCustomCommand(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            customCommand: SessionCommand,
            args: Bundle
        ): ListenableFuture<SessionResult> {
            // Only the favorite action is handled here. Any other custom command falls through to
            // the default handler.
            if (customCommand.customAction == ACTION_FAVORITE) {
                // Toggles whichever item is current at the moment of the press. With no current
                // item nothing is stored or rebuilt, and success is still returned.
                val mediaId = session.player.currentMediaItem?.mediaId
                if (mediaId != null) {
                    // isFav is the value before the toggle. The heart icon further down is built
                    // from !isFav, the new value.
                    val isFav = isFavorite(mediaId)
                    setFavorite(mediaId, !isFav)
                    // Notifie Android Auto que la liste des favoris a changé
                    val newCount = favoritesPrefs.all.filterValues { it == true }.size
                    mediaLibrarySession?.notifyChildrenChanged("favorites", newCount, null)

                    // Met à jour l'icône dans la barre de lecture
                    val shuffleIcon = if (session.player.shuffleModeEnabled) CommandButton.ICON_SHUFFLE_ON else CommandButton.ICON_SHUFFLE_OFF
                    val shuffleButton = CommandButton.Builder(shuffleIcon)
                        .setDisplayName("Lecture aléatoire")
                        .setPlayerCommand(Player.COMMAND_SET_SHUFFLE_MODE)
                        .build()

                    // Shuffle and repeat buttons are rebuilt from the player's current modes,
                    // because the new preference list must hold all three buttons.
                    val repeatIcon = when (session.player.repeatMode) {
                        Player.REPEAT_MODE_ONE -> CommandButton.ICON_REPEAT_ONE
                        Player.REPEAT_MODE_ALL -> CommandButton.ICON_REPEAT_ALL
                        else -> CommandButton.ICON_REPEAT_OFF
                    }

                    val repeatButton = CommandButton.Builder(repeatIcon)
                        .setDisplayName("Répétition")
                        .setPlayerCommand(
                            Player.COMMAND_SET_REPEAT_MODE,
                            when (session.player.repeatMode) {
                                Player.REPEAT_MODE_ONE -> Player.REPEAT_MODE_OFF
                                Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
                                else -> Player.REPEAT_MODE_ALL
                            }
                        )
                        .build()

                    // Filled when the track has just become a favorite, unfilled when it has just
                    // been removed.
                    val favIcon = if (!isFav) CommandButton.ICON_HEART_FILLED else CommandButton.ICON_HEART_UNFILLED
                    val favButton = CommandButton.Builder(favIcon)
                        .setDisplayName("Coup de cœur")
                        .setSessionCommand(favoriteCommand)
                        .build()

                    val buttons = listOf(shuffleButton, repeatButton, favButton)
                    mediaLibrarySession?.setMediaButtonPreferences(buttons)
                }
                return Futures.immediateFuture(SessionResult(SessionResult.RESULT_SUCCESS))
            }
            return super.onCustomCommand(session, controller, customCommand, args)
        }

        // Connexion de l'app
        override fun onConnect(
            session: MediaSession,
            controller: MediaSession.ControllerInfo
        ): MediaSession.ConnectionResult {
            // État initial des boutons
            val shuffleIcon = if (session.player.shuffleModeEnabled) CommandButton.ICON_SHUFFLE_ON else CommandButton.ICON_SHUFFLE_OFF
            // Runs once per connecting controller. The heart starts unfilled here, and the
            // listener or a toggle later sets it from stored state.
            val shuffleButton = CommandButton.Builder(shuffleIcon)
                .setDisplayName("Lecture aléatoire")
                .setPlayerCommand(Player.COMMAND_SET_SHUFFLE_MODE)
                .build()

            val repeatIcon = when (session.player.repeatMode) {
                Player.REPEAT_MODE_ONE -> CommandButton.ICON_REPEAT_ONE
                Player.REPEAT_MODE_ALL -> CommandButton.ICON_REPEAT_ALL
                else -> CommandButton.ICON_REPEAT_OFF
            }

            val repeatButton = CommandButton.Builder(repeatIcon)
                .setDisplayName("Répétition")
                .setPlayerCommand(
                    Player.COMMAND_SET_REPEAT_MODE,
                    when (session.player.repeatMode) {
                        Player.REPEAT_MODE_ONE -> Player.REPEAT_MODE_OFF
                        Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
                        else -> Player.REPEAT_MODE_ALL
                    }
                )
                .build()

            val favButton = CommandButton.Builder(CommandButton.ICON_HEART_UNFILLED)
                .setDisplayName("Coup de cœur")
                .setSessionCommand(favoriteCommand)
                .build()

            val buttons = listOf(shuffleButton, repeatButton, favButton)

            // favoriteCommand must be among the available commands, or the session rejects the
            // controller's custom command before onCustomCommand is reached.
            return MediaSession.ConnectionResult.AcceptedResultBuilder(session, controller)
                .setAvailableSessionCommands(
                    MediaSession.ConnectionResult.DEFAULT_SESSION_AND_LIBRARY_COMMANDS
                        .buildUpon()
                        .add(favoriteCommand)
                        .build()
                )
                .setMediaButtonPreferences(buttons)
                .build()

        }

        // Racine de la bibliothèque
        override fun onGetLibraryRoot(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            params: LibraryParams?
        ): ListenableFuture<LibraryResult<MediaItem>> {
            // root is the ID that onGetItem and onGetChildren also treat as the top level.
            val rootItem = MediaItem.Builder()
                .setMediaId("root")
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle("Les Cuivres Errants")
                        .setIsBrowsable(true)
                        .setIsPlayable(false)
                        .build()
                )
                .build()

            // Writes the hint only into extras the browser sent. With null params or null extras
            // nothing is added, and params is returned unchanged in the result.
            params?.extras?.putInt(
                "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT",
                2
            )

            return Futures.immediateFuture(LibraryResult.ofItem(rootItem, params))
        }

        // Résout un élément (racine ou album) à partir de son identifiant
        override fun onGetItem(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            mediaId: String
        ): ListenableFuture<LibraryResult<MediaItem>> {
            // Resolves only root and album_N with N in albums.indices. The albums and favorites
            // folders, track IDs and malformed IDs such as album_x or album_15 all fall through to
            // the error result.
            Log.d("PlaybackService", "onGetItem appelé - mediaId = $mediaId")

            when {
                mediaId == "root" -> {
                    val root = MediaItem.Builder()
                        .setMediaId("root")
                        .setMediaMetadata(
                            MediaMetadata.Builder()
                                .setTitle("Les Cuivres Errants")
                                .setIsBrowsable(true)
                                .setIsPlayable(false)
                                .build()
                        )
                        .build()
                    return Futures.immediateFuture(LibraryResult.ofItem(root, null))
                }

                mediaId.startsWith("album_") -> {
                    // toIntOrNull gives null for a non-number, and the range check below rejects
                    // negative values and values of 15 or more.
                    val index = mediaId.removePrefix("album_").toIntOrNull()
                    if (index != null && index in albums.indices) {
                        val album = MediaItem.Builder()
                            .setMediaId(mediaId)
                            .setMediaMetadata(
                                MediaMetadata.Builder()
                                    .setTitle(albums[index])
                                    .setIsBrowsable(true)
                                    .setIsPlayable(false)
                                    .build()
                            )
                            .build()
                        return Futures.immediateFuture(LibraryResult.ofItem(album, null))
                    }
                }
            }

            // mediaId invalide ou inconnu → retourner une erreur
            return Futures.immediateFuture(
                LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE, null)
            )
        }

        // Turns the bare IDs a controller sends into playable items with a URI and metadata. Each
        // ID must be track_N with N inside the playlist. Anything else is dropped silently, so the
        // result can be shorter than the input or empty.
        override fun onAddMediaItems(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>
        ): ListenableFuture<MutableList<MediaItem>> {
            Log.d("PlaybackService", "onAddMediaItems appelé - nombre = ${mediaItems.size}")

            // Completed from the executor thread. A fetch or parse failure becomes setException on
            // this future instead of an exception on the caller's thread.
            val future = SettableFuture.create<MutableList<MediaItem>>()

            executor.execute {
                try {
                    val playlist = chargerPlaylist()
                    val resolved = mutableListOf<MediaItem>()

                    for (item in mediaItems) {
                        val mediaId = item.mediaId
                        if (!mediaId.startsWith("track_")) continue

                        val playlistIndex = mediaId.removePrefix("track_").toIntOrNull() ?: continue
                        if (playlistIndex < 0 || playlistIndex >= playlist.size) continue

                        val track = playlist[playlistIndex]

                        // Picks the first album whose range holds the index. For example, track_45
                        // falls in starts[3] = 43 with counts[3] = 4, which covers 43 to 46, so
                        // album 3's title is used. An index past every range leaves the album
                        // title unset.
                        val albumTitle = run {
                            for (i in albums.indices) {
                                if (playlistIndex >= starts[i] && playlistIndex < starts[i] + counts[i]) return@run albums[i]
                            }
                            null
                        }

                        val metadata = MediaMetadata.Builder()
                            .setTitle(track.title)
                            .setArtist("Les Cuivres Errants")
                            .apply { if (albumTitle != null) setAlbumTitle(albumTitle) }
                            .apply {
                                // Artwork is set only for a non-blank cover.
                                if (track.cover.isNotBlank()) setArtworkUri(Uri.parse(track.cover))
                            }
                            .build()

                        resolved.add(
                            MediaItem.Builder()
                                .setMediaId(mediaId)
                                .setUri(track.audio)
                                .setMediaMetadata(metadata)
                                .build()
                        )

                        Log.d("PlaybackService", "Morceau résolu : $mediaId -> ${track.title}")
                    }

                    future.set(resolved)
                } catch (e: Exception) {
                    Log.e("PlaybackService", "ERREUR dans onAddMediaItems", e)
                    future.setException(e)
                }
            }

            return future
        }

        override fun onSetMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>,
            startIndex: Int,
            startPositionMs: Long
        ): ListenableFuture<MediaSession.MediaItemsWithStartPosition> {
            // Détecte le morceau sélectionné (un seul item)
            if (mediaItems.size == 1) {
                // Only a track_N selection is expanded. Any other single ID, such as a folder,
                // goes to the default path below.
                val mediaId = mediaItems[0].mediaId
                if (mediaId.startsWith("track_")) {
                    val index = mediaId.removePrefix("track_").toIntOrNull()
                    if (index != null) {
                        // Trouve l'album correspondant
                        var albumIndex: Int? = null
                        // The same range search as in onAddMediaItems. An index in no range leaves
                        // albumIndex null, so the request falls to the default path.
                        for (i in albums.indices) {
                            if (index >= starts[i] && index < starts[i] + counts[i]) {
                                albumIndex = i
                                break
                            }
                        }
                        if (albumIndex != null) {
                            // The playlist may have to be fetched: on the executor, as for the browse tasks.
                            return Futures.submit(Callable {
                                // Runs on the executor. If the fetch throws, Futures.submit fails
                                // the returned future with that exception. The end of the album
                                // range is clamped to playlist.size, so a short feed gives a
                                // shorter queue.
                                val playlist = chargerPlaylist()
                                // Construit la nouvelle list directement pour l'album du morceau
                                val newItems = (starts[albumIndex] until minOf(starts[albumIndex] + counts[albumIndex], playlist.size)).map { playlistIdx ->
                                    val track = playlist[playlistIdx]
                                    MediaItem.Builder()
                                        .setMediaId("track_$playlistIdx")
                                        .setUri(Uri.parse(track.audio))
                                        .setMediaMetadata(
                                            MediaMetadata.Builder()
                                                .setTitle(track.title)
                                                .setArtist("Les Cuivres Errants")
                                                .setAlbumTitle(albums[albumIndex])
                                                .setArtworkUri(Uri.parse(track.cover))
                                                .build()
                                        )
                                        .build()
                                }
                                // The chosen track's position inside its album: track_45 in album
                                // 3 gives 45 - 43 = 2. The requested startIndex is replaced, and
                                // startPositionMs is passed through unchanged.
                                val newStartIndex = index - starts[albumIndex]
                                MediaSession.MediaItemsWithStartPosition(newItems, newStartIndex, startPositionMs)
                            }, executor)
                        }
                    }
                }
            }
            // Cas par défaut : les items sont résolus comme des ajouts (onAddMediaItems)
            return super.onSetMediaItems(mediaSession, controller, mediaItems, startIndex, startPositionMs)
        }

        // Ouvre un dossier (racine, albums, favoris ou morceaux d'un album)
        override fun onGetChildren(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            parentId: String,
            page: Int,
            pageSize: Int,
            params: LibraryParams?
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            // Every browse request is answered on the executor because the albums, favorites and
            // album_ branches may fetch the playlist. root is built from constants but still waits
            // its turn in the queue.
            Log.d("PlaybackService", "onGetChildren appelé - parentId = $parentId")

            val future = SettableFuture.create<LibraryResult<ImmutableList<MediaItem>>>()

            executor.execute {
                try {
                    when {
                        parentId == "root" -> {
                            // Two fixed folders. Their IDs, albums and favorites, are the next two
                            // branches of this when.
                            val children = ImmutableList.of(
                                MediaItem.Builder()
                                    .setMediaId("albums")
                                    .setMediaMetadata(
                                        MediaMetadata.Builder()
                                            .setTitle("Albums")
                                            .setIsBrowsable(true)
                                            .setIsPlayable(false)
                                            .setExtras(Bundle().apply {
                                                putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2)
                                            })
                                            .build()
                                    )
                                    .build(),

                                MediaItem.Builder()
                                    .setMediaId("favorites")
                                    .setMediaMetadata(
                                        MediaMetadata.Builder()
                                            .setTitle("Mes coups de cœur")
                                            .setIsBrowsable(true)
                                            .setIsPlayable(false)
                                            .setExtras(Bundle().apply {
                                                putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2)
                                            })
                                            .build()
                                    )
                                    .build()
                            )
                            future.set(LibraryResult.ofItemList(children, params))
                        }

                        parentId == "albums" -> {
                            // One album entry per title, in albums order, with artwork from the
                            // album's first playlist entry. getOrNull returns null when the feed
                            // is shorter than starts[index], and that album then has no artwork.
                            val playlist = chargerPlaylist()
                            val mediaItems = ImmutableList.copyOf(
                                albums.mapIndexed { index, title ->
                                    // Cover du premier morceau de l'album
                                    val track = playlist.getOrNull(starts[index])
                                    val cover = track?.cover

                                    MediaItem.Builder()
                                        .setMediaId("album_$index")
                                        .setMediaMetadata(
                                            MediaMetadata.Builder()
                                                .setTitle(title)
                                                .setIsBrowsable(true)
                                                .setIsPlayable(false)
                                                .setExtras(Bundle().apply {
                                                    putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2)
                                                })
                                                .apply {
                                                    if (!cover.isNullOrBlank()) setArtworkUri(Uri.parse(cover))
                                                }
                                                .build()
                                        )
                                        .build()
                                }
                            )

                            future.set(LibraryResult.ofItemList(mediaItems, params))
                        }

                        parentId == "favorites" -> {
                            val playlist = chargerPlaylist()
                            val favoriteItems = mutableListOf<MediaItem>()

                            // Walks the playlist, not the preferences, so favorites come out in
                            // playlist order. A stored ID beyond the current playlist, or one
                            // whose track has blank audio, is not listed.
                            for (i in playlist.indices) {
                                val trackId = "track_$i"
                                if (isFavorite(trackId)) {
                                    val track = playlist[i]
                                    if (track.audio.isNotBlank()) {
                                        // An index in no album range gives null, and the album
                                        // title is then left unset.
                                        val albumTitle = run {
                                            for (albumIndex in albums.indices) {
                                                val start = starts[albumIndex]
                                                val count = counts[albumIndex]
                                                if (i in start until start + count) return@run albums[albumIndex]
                                            }
                                            null
                                        }

                                        val metadata = MediaMetadata.Builder()
                                            .setTitle(track.title)
                                            .setArtist("Les Cuivres Errants")
                                            .apply { if (albumTitle != null) setAlbumTitle(albumTitle) }
                                            .apply {
                                                if (track.cover.isNotBlank()) setArtworkUri(Uri.parse(track.cover))
                                            }
                                            .setIsBrowsable(false)
                                            .setIsPlayable(true)
                                            .build()

                                        favoriteItems.add(
                                            MediaItem.Builder()
                                                .setMediaId(trackId)
                                                .setUri(track.audio)
                                                .setMediaMetadata(metadata)
                                                .build()
                                        )
                                    }
                                }
                            }

                            future.set(
                                LibraryResult.ofItemList(
                                    ImmutableList.copyOf(favoriteItems),
                                    params
                                )
                            )
                        }

                        parentId.startsWith("album_") -> {
                            // toIntOrNull rejects non-numbers, and the indices check rejects
                            // negatives and values of 15 or more.
                            val albumIndex = parentId.removePrefix("album_").toIntOrNull()
                            // A bad album ID gets an empty list, not the error that onGetItem
                            // returns. return@execute leaves only this lambda, after the future is
                            // already set.
                            if (albumIndex == null || albumIndex !in albums.indices) {
                                future.set(LibraryResult.ofItemList(ImmutableList.of(), params))
                                return@execute
                            }

                            val playlist = chargerPlaylist()
                            val start = starts[albumIndex]
                            // Clamped to the feed length. With a 180-entry feed, album 13 (start
                            // 177, count 4) lists only 177 to 179.
                            val end = minOf(start + counts[albumIndex], playlist.size)

                            val tracks = mutableListOf<MediaItem>()
                            for (i in start until end) {
                                val track = playlist[i]
                                // Entries without audio are skipped, so the list can be shorter
                                // than counts[albumIndex], and those track_ IDs are simply absent.
                                if (track.audio.isNotBlank()) {
                                    val metadata = MediaMetadata.Builder()
                                        .setTitle(track.title)
                                        .setArtist("Les Cuivres Errants")
                                        .setAlbumTitle(albums[albumIndex])
                                        .apply {
                                            if (track.cover.isNotBlank()) setArtworkUri(Uri.parse(track.cover))
                                        }
                                        .setIsBrowsable(false)
                                        .setIsPlayable(true)
                                        .build()

                                    tracks.add(
                                        MediaItem.Builder()
                                            .setMediaId("track_$i")
                                            .setUri(track.audio)
                                            .setMediaMetadata(metadata)
                                            .build()
                                    )
                                }
                            }

                            Log.d("PlaybackService", "ALBUM ${albums[albumIndex]} - nombre de morceaux préparés = ${tracks.size}")
                            future.set(LibraryResult.ofItemList(ImmutableList.copyOf(tracks), params))
                        }

                        else -> {
                            // Any other parent ID, track IDs included, lists as empty rather than
                            // as an error.
                            future.set(LibraryResult.ofItemList(ImmutableList.of(), params))
                        }
                    }
                } catch (e: Exception) {
                    // Fetch or parse failures from any branch fail the future. Nothing is cached
                    // on failure, so the next browse request retries the fetch.
                    Log.e("PlaybackService", "ERREUR lors du chargement des morceaux", e)
                    future.setException(e)
                }
            }

            return future
        }

        // Abonnement à un dossier
        override fun onSubscribe(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            parentId: String,
            params: LibraryParams?
        ): ListenableFuture<LibraryResult<Void>> {
            // Accepts every subscription without checking the ID. This lets browsers that
            // subscribed to favorites receive the notifyChildrenChanged sent from onCustomCommand.
            return Futures.immediateFuture(LibraryResult.ofVoid(params))
        }
    }
}
