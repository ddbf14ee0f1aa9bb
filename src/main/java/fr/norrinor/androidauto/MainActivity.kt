/*
 * Phone UI of the app: MainActivity installs one Compose tree, and Greeting keeps every piece of
 * screen state as remembered MutableState values that it passes down to list items, loaders and
 * the player listener. The string state screen picks which page fills the upper box. Changing
 * screen or selectedAlbum restarts an effect that loads that page's data on the IO dispatcher and
 * writes the result back into state. One ExoPlayer, remembered by Greeting, serves every page, and
 * a PlayerListener copies its changes into the now-playing states that drive the bottom bar. The
 * albums, starts and counts lists are index-aligned and must change together.
 */
package fr.norrinor.androidauto

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Single activity of the phone app; it draws edge to edge, so the composed content must keep clear
 * of the system bars itself, which Greeting does with systemBarsPadding.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent(content = `ComposableSingletons$MainActivityKt`.`lambda$_1064513562`)
    }
}

// Les mêmes albums, débuts et longueurs que PlaybackService : album i couvre les pistes
// starts[i] until starts[i] + counts[i] de la playlist.
private val albums = listOf(
    "Souviens-toi", "Odéon", "Grand Soir", "Remix", "Les bonnes manières", "THC", "Vapeur",
    "24 images/seconde", "Loïc Da Silva", "Passager du réel", "En concert", "L'Art de la joie",
    "Le Prix du silence", "On The Radio Ska", "Rock Salsa Ska"
)
/**
 * Index-aligned with albums: album i begins at playlist track starts[i]. Example: Grand Soir is
 * index 2, starts at 0 and, with counts[2] = 12, covers tracks 0 to 11; Souviens-toi, index 0,
 * starts at 12 and covers 12 to 30. The starts are not in album order.
 */
private val starts = listOf(12, 31, 0, 43, 47, 58, 71, 96, 109, 119, 133, 152, 166, 177, 181)
/**
 * Sorted by start, the ranges tile the playlist with no gap or overlap: 0+12=12, 12+19=31,
 * 31+12=43, and so on up to 181+4=185, so 185 playlist tracks are mapped. Changing one album's
 * count means shifting every start that follows it.
 */
private val counts = listOf(19, 12, 12, 4, 11, 13, 25, 13, 10, 14, 19, 14, 11, 4, 4)

/**
 * Playlist page handed to fetchPlaylistCovers, fetchAlbumTracks and fetchFavoriteTracks; the start
 * and count ranges above index into this playlist.
 */
private const val playlistUrl = "https://band-site.example/?audioigniter_playlist_id=22179"
/**
 * Read by fetchNews, once at start-up and again each time the news page opens.
 */
private const val newsUrl = "https://band-site.example/api/news"
/**
 * Read by fetchConcerts each time the concerts page opens.
 */
private const val concertsUrl = "https://band-site.example/api/concerts"
/**
 * Initial value of webUrl and target of both shop entries on the home page.
 */
private const val shopUrl = "https://band-site.example/boutique/"
/**
 * Opened from the concerts header; the web page's back button compares webUrl with this value to
 * return to concerts instead of home.
 */
private const val ticketShopUrl = "https://band-site.example/billetterie/"
/**
 * Choices of the subject dropdown; picking one overwrites the subject field, which also accepts
 * free text.
 */
private val contactSubjects = listOf("Concerts et booking", "Boutique", "Presse", "Autre")

/**
 * Accent colour shared by buttons, titles, icons and the success message.
 */
private val gold = Color(0xFFB07D12)

/**
 * The whole phone app. screen names the page shown: "home", "discography", "album", "favorites",
 * "news", "concerts", "web" (the shop pages) or "contact". The player bar stays below every page
 * once a track is set.
 */
@Composable
fun Greeting(name: String, modifier: Modifier = Modifier) {
    // Context used by the player, the listener, the favorites loader, the rows and the WebView.
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Page key read by the when below; a value it does not list renders an empty page, while the
    // player bar still shows.
    val screen = remember { mutableStateOf("home") }

    // Filled once by the start-up effect; read by the discography grid and the favorite rows.
    val albumCoverUrls = remember { mutableStateOf(listOf<String>()) }
    val selectedAlbum = remember { mutableStateOf("") }
    // Track pairs of the open album, reloaded whenever the album page opens or selectedAlbum
    // changes; the shuffle button uses its first entry.
    val tracks = remember { mutableStateOf(listOf<Pair<String, String>>()) }
    // Passed as a state to fetchAlbumTracks, and also to PlayTrackAction, the track rows and
    // PlayerListener.
    val albumCovers = remember { mutableStateOf(listOf<String>()) }
    val currentPlaylistCovers = remember { mutableStateOf(listOf<String>()) }
    val favoriteRefresh = remember { mutableIntStateOf(0) }
    // favoriteTracks is replaced by each favorites load; favoriteAlbumTitles and
    // favoriteTrackIndices go to the same loader as states, and the favorite rows read them
    // alongside it.
    val favoriteTracks = remember { mutableStateOf(listOf<Pair<String, String>>()) }
    val favoriteAlbumTitles = remember { mutableStateOf(listOf<String>()) }
    val favoriteTrackIndices = remember { mutableStateOf(listOf<Int>()) }

    // Only drives the play/pause icon; the states below it are written through PlayerListener and
    // the play actions and are read by the bottom bar.
    val isPlaying = remember { mutableStateOf(false) }
    val currentTrackTitle = remember { mutableStateOf("") }
    val currentAlbumTitle = remember { mutableStateOf("") }
    val currentTrackCover = remember { mutableStateOf("") }
    // -1 until a track has been set.
    val currentTrackIndex = remember { mutableIntStateOf(-1) }
    val isCurrentTrackFavorite = remember { mutableStateOf(false) }

    val news = remember { mutableStateOf(listOf<NewsItem>()) }
    val concerts = remember { mutableStateOf(listOf<ConcertEvent>()) }
    // Read only when the WebView is created, so it must be set before screen switches to web.
    val webUrl = remember { mutableStateOf(shopUrl) }

    // The form's fields and status live here rather than in ContactForm, so typed text and the
    // last result survive leaving and reopening the contact page.
    val contactName = remember { mutableStateOf("") }
    val contactEmail = remember { mutableStateOf("") }
    val contactSubject = remember { mutableStateOf("") }
    val contactMessage = remember { mutableStateOf("") }
    // True from the tap on send until sendContactMessage, which receives this state, changes it;
    // while true, the send button is disabled.
    val contactSending = remember { mutableStateOf(false) }
    val contactSuccess = remember { mutableStateOf(false) }
    val contactErrorMessage = remember { mutableStateOf("") }

    // remember without keys keeps the same player across recompositions and page changes, so
    // playback continues while the user browses.
    val player = remember { ExoPlayer.Builder(context).build() }
    // Keyed on player, so the listener is added once; the block's last value,
    // PlayerDisposableEffect(player, listener), is the result whose dispose action runs when
    // Greeting leaves composition or player changes.
    DisposableEffect(player) {
        val listener = PlayerListener(
            isPlaying, player, context, currentTrackTitle, currentAlbumTitle, currentTrackCover,
            currentPlaylistCovers, albumCovers, currentTrackIndex, isCurrentTrackFavorite
        )
        player.addListener(listener)
        PlayerDisposableEffect(player, listener)
    }

    // The loaders block on the network, so they run on the IO dispatcher.
    LaunchedEffect(Unit) {
        // The two loads run in sequence: the news request starts only after the covers return, so
        // the home news card waits for both. The effect runs once each time Greeting enters
        // composition.
        albumCoverUrls.value = withContext(Dispatchers.IO) { fetchPlaylistCovers(playlistUrl, albums, starts) }
        news.value = withContext(Dispatchers.IO) { fetchNews(newsUrl) }
    }
    // Restarts on each change of screen or selectedAlbum and cancels the previous run; because
    // withContext checks for cancellation when it returns, a slow load for a page already left
    // never writes its result. The home, discography, web and contact pages load nothing here.
    LaunchedEffect(screen.value, selectedAlbum.value) {
        when (screen.value) {
            "album" -> tracks.value = withContext(Dispatchers.IO) {
                // Example: selectedAlbum Odéon gives index 1, where the lists hold start 31 and
                // count 12. indexOf gives -1 for a name that is not in albums.
                fetchAlbumTracks(playlistUrl, starts, albums.indexOf(selectedAlbum.value), counts, albumCovers)
            }
            "favorites" -> favoriteTracks.value = withContext(Dispatchers.IO) {
                // A fresh, empty list holder is made on each load and handed to
                // fetchFavoriteTracks.
                val indices = Ref.ObjectRef<MutableList<Int>>().apply { element = mutableListOf() }
                fetchFavoriteTracks(
                    playlistUrl, context, indices, albums, starts, counts, favoriteAlbumTitles, favoriteTrackIndices
                )
            }
            "concerts" -> concerts.value = withContext(Dispatchers.IO) { fetchConcerts(concertsUrl) }
            "news" -> news.value = withContext(Dispatchers.IO) { fetchNews(newsUrl) }
        }
    }

    // Shared back action of every ScreenHeader.
    val goHome: () -> Unit = { screen.value = "home" }
    // The page box takes weight 1f, so the player bar keeps its natural height at the bottom and
    // the page gets whatever space is left.
    Column(modifier = modifier.background(Color.Black).systemBarsPadding()) {
        Box(modifier = Modifier.weight(1f)) {
            when (screen.value) {
                "home" -> Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(
                        text = stringResource(R.string.app_name).uppercase(),
                        color = gold,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The menu entries only change screen; the page's data then comes from the
                    // screen-keyed effect.
                    MenuButton(`ComposableSingletons$MainActivityKt`.`lambda$_1382109132`) { screen.value = "discography" }
                    MenuButton(`ComposableSingletons$MainActivityKt`.`lambda$_609067181`) { screen.value = "favorites" }
                    MenuButton(`ComposableSingletons$MainActivityKt`.`lambda$163974770`) { screen.value = "news" }
                    MenuButton(`ComposableSingletons$MainActivityKt`.`lambda$937016721`) { screen.value = "concerts" }
                    // webUrl is reset before switching, since it may still hold ticketShopUrl from
                    // a visit through the concerts page.
                    MenuButton(`ComposableSingletons$MainActivityKt`.`lambda$1710058672`) {
                        webUrl.value = shopUrl
                        screen.value = "web"
                    }
                    MenuButton(`ComposableSingletons$MainActivityKt`.`lambda$_1811866673`) { screen.value = "contact" }
                    // A second, separate entry to the same shop page, with the same reset of
                    // webUrl.
                    Button(
                        onClick = {
                            webUrl.value = shopUrl
                            screen.value = "web"
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = gold),
                        content = `ComposableSingletons$MainActivityKt`.`lambda$_1186821844`
                    )
                    // La dernière news, en tête de la page d'accueil.
                    news.value.firstOrNull()?.let { latest ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(16.dp))
                                .background(Color(0xFF202020))
                                .border(1.dp, Color(0xFF3A3A3A), RoundedCornerShape(16.dp))
                                .padding(16.dp)
                        ) {
                            // Shows the first item in the order the loader returned; the card is
                            // absent until a load yields at least one item.
                            Text(latest.title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            Button(
                                onClick = { screen.value = "news" },
                                colors = ButtonDefaults.buttonColors(containerColor = gold),
                                content = `ComposableSingletons$MainActivityKt`.`lambda$_1435948413`
                            )
                        }
                    }
                }

                "discography" -> Column {
                    ScreenHeader(`ComposableSingletons$MainActivityKt`.`lambda$_814935621`, goHome)
                    SectionTitle(`ComposableSingletons$MainActivityKt`.`lambda$_1945909486`)
                    // Two fixed columns; with the 15 albums that makes eight rows, the last
                    // holding a single cell.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        contentPadding = PaddingValues(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // One cell per album; AlbumGridItem gets selectedAlbum, tracks and screen,
                        // the states whose change makes the screen-keyed effect load that album's
                        // tracks.
                        items(
                            albums.size, null, null, ContentTypeAtIndex(NullKeySelector, albums)
                        ) { index ->
                            AlbumGridItem(albums, selectedAlbum, tracks, screen, albums, emptyMap(), albumCoverUrls)
                                .invoke(this, index)
                        }
                    }
                }

                "album" -> Column(modifier = Modifier.padding(horizontal = 12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Back goes to the discography rather than home, since the album page is
                        // opened from there.
                        OutlinedButton(
                            onClick = { screen.value = "discography" },
                            content = `ComposableSingletons$MainActivityKt`.`lambda$_1038824722`
                        )
                        Text(
                            text = selectedAlbum.value,
                            modifier = Modifier.padding(start = 12.dp),
                            color = gold,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // Lecture aléatoire : l'album entier, depuis la tête de l'ordre aléatoire du lecteur.
                    Button(
                        onClick = {
                            player.shuffleModeEnabled = true
                            PlayTrackAction(
                                starts, albums, 0, tracks.value[0], context, player, selectedAlbum,
                                currentTrackIndex, currentTrackTitle, currentAlbumTitle, isCurrentTrackFavorite,
                                albumCovers, currentTrackCover, tracks
                            ).invoke()
                            player.seekToDefaultPosition(player.currentTimeline.getFirstWindowIndex(true))
                        },
                        enabled = tracks.value.isNotEmpty(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = gold),
                        content = `ComposableSingletons$MainActivityKt`.`lambda$_1712186638`
                    )
                    // One row per track; AlbumTrackItemContent gets the player, the now-playing
                    // states and favoriteRefresh along with the list.
                    LazyColumn {
                        items(
                            tracks.value.size, null, ItemContentType(NullItemKey, tracks.value)
                        ) { index ->
                            AlbumTrackItemContent(
                                tracks.value, context, player, starts, albums, selectedAlbum, currentTrackIndex,
                                currentTrackTitle, currentAlbumTitle, isCurrentTrackFavorite, albumCovers,
                                currentTrackCover, tracks, favoriteRefresh
                            ).invoke(this, index)
                        }
                    }
                }

                "favorites" -> Column {
                    ScreenHeader(`ComposableSingletons$MainActivityKt`.`lambda$982514842`, goHome)
                    LazyColumn(contentPadding = PaddingValues(horizontal = 12.dp)) {
                        // One row per favorite track from the last favorites load.
                        items(
                            favoriteTracks.value.size, null, 
                            FavoriteContentTypeAtIndex(favoriteTracks.value)
                        ) { index ->
                            FavoriteTrackItemContent(
                                favoriteTracks.value, player, albums, currentTrackTitle, favoriteAlbumTitles,
                                currentAlbumTitle, albumCoverUrls, currentTrackCover, favoriteTrackIndices, context,
                                favoriteTracks
                            ).invoke(this, index)
                        }
                    }
                }

                "news" -> Column {
                    ScreenHeader(`ComposableSingletons$MainActivityKt`.`lambda$_1515001991`, goHome)
                    LazyColumn(
                        contentPadding = PaddingValues(12.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // One card per news item, each built by NewsItemContent with the context.
                        items(
                            news.value.size, null, 
                            NewsContentTypeAtIndex(
                                NullContentType,
                                news.value
                            )
                        ) { index -> NewsItemContent(news.value, context).invoke(this, index) }
                    }
                }

                "concerts" -> Column {
                    // No title here; the Spacer with weight 1f inside the header row pushes the
                    // tickets button to the far right.
                    ScreenHeader(null, goHome) {
                        Spacer(modifier = Modifier.weight(1f))
                        // Opens the ticket page in the web screen; its back button leads back here
                        // because webUrl then equals ticketShopUrl.
                        Button(
                            onClick = {
                                webUrl.value = ticketShopUrl
                                screen.value = "web"
                            },
                            colors = ButtonDefaults.buttonColors(containerColor = gold),
                            content = `ComposableSingletons$MainActivityKt`.`lambda$1721900169`
                        )
                    }
                    LazyColumn(
                        contentPadding = PaddingValues(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // One row per concert from the last concerts load.
                        items(
                            concerts.value.size,
                            ConcertKeyAtIndex({ index, _ -> index }, concerts.value),
                            ConcertContentTypeAtIndex(concerts.value)
                        ) { index -> ConcertItemContent(concerts.value, context).invoke(this, index) }
                    }
                }

                "web" -> Column {
                    // Back returns to the page the web view was opened from: concerts for the
                    // ticket page, home for the shop.
                    OutlinedButton(
                        onClick = { screen.value = if (webUrl.value == ticketShopUrl) "concerts" else "home" },
                        modifier = Modifier.padding(12.dp),
                        content = `ComposableSingletons$MainActivityKt`.`lambda$_1038824722`
                    )
                    // The factory runs each time the web page enters composition, so every visit
                    // builds a new WebView that loads webUrl as it was at that moment; with no
                    // update block, later changes to webUrl do not reach the view.
                    AndroidView(
                        factory = { viewContext ->
                            WebView(viewContext).apply {
                                // Scripts may open windows; with multiple-window support on, such
                                // requests go to the chrome client's onCreateWindow instead of
                                // replacing the current page.
                                settings.javaScriptEnabled = true
                                settings.javaScriptCanOpenWindowsAutomatically = true
                                settings.setSupportMultipleWindows(true)
                                webViewClient = RecolorWebViewClient()
                                webChromeClient = RecolorWebChromeClient()
                                loadUrl(webUrl.value)
                            }
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }

                "contact" -> Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                ) {
                    // Header with only the home button.
                    ScreenHeader(null, goHome)
                    // The form gets the sending flag as a plain value, so it follows
                    // contactSending through recomposition of this page.
                    ContactForm(
                        contactName, contactEmail, contactSubject, contactMessage, contactSuccess,
                        contactErrorMessage, sending = contactSending.value
                    ) {
                        // The flag is set before the coroutine starts, so the send button is
                        // disabled at once and a second tap cannot launch a second send.
                        // coroutineScope belongs to Greeting, so the send keeps running if the
                        // user leaves the contact page.
                        contactSending.value = true
                        coroutineScope.launch {
                            sendContactMessage(
                                contactName, contactEmail, contactSubject, contactMessage, contactSending,
                                contactSuccess, contactErrorMessage
                            )
                        }
                    }
                }
            }
        }

        // The bar appears once a non-blank title is set; currentTrackTitle starts empty, so the
        // bar stays hidden until then.
        if (currentTrackTitle.value.isNotBlank()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF202020))
                    .border(1.dp, Color(0xFF3A3A3A))
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cover loaded by Coil from the current cover URL and cropped into a 48 dp rounded
                // square.
                AsyncImage(
                    model = currentTrackCover.value,
                    contentDescription = null,
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(6.dp)),
                    contentScale = ContentScale.Crop
                )
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp)
                ) {
                    Text(currentTrackTitle.value, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(
                        currentAlbumTitle.value,
                        color = Color.LightGray,
                        fontSize = 13.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // Display-only favorite marker drawn by FavoriteIconDraw; it has a description but
                // no click action.
                Canvas(
                    modifier = Modifier.size(22.dp),
                    contentDescription = if (isCurrentTrackFavorite.value) "Coup de cœur" else "Pas de coup de cœur",
                    onDraw = FavoriteIconDraw(isCurrentTrackFavorite.value)
                )
                // Moves to the previous item in the player's current order, so with shuffle on it
                // follows the shuffle order.
                IconButton(
                    onClick = { player.seekToPreviousMediaItem() },
                    modifier = Modifier.semantics { contentDescription = "Précédent" },
                    content = `ComposableSingletons$MainActivityKt`.`lambda$193225713`
                )
                // The tap reads playWhenReady, the requested state, while the icon reads
                // isPlaying; during buffering playWhenReady is already true while isPlaying is
                // false, so a tap then pauses even though the icon shows play.
                IconButton(onClick = { if (player.playWhenReady) player.pause() else player.play() }) {
                    Icon(
                        imageVector = if (isPlaying.value) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                        contentDescription = if (isPlaying.value) "Pause" else "Lecture",
                        tint = gold
                    )
                }
                // Moves to the next item in the player's current order, shuffle included; at the
                // end of the list with repeat off it does nothing.
                IconButton(
                    onClick = { player.seekToNextMediaItem() },
                    modifier = Modifier.semantics { contentDescription = "Suivant" },
                    content = `ComposableSingletons$MainActivityKt`.`lambda$75588944`
                )
            }
        }
    }
}

// Bouton doré du menu d'accueil, qui rétrécit pendant l'appui.
@Composable
private fun MenuButton(label: @Composable RowScope.() -> Unit, onClick: () -> Unit) {
    // The same source is handed to the Button, so presses on it are what collectIsPressedAsState
    // observes.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsState()
    // isPressed is the State object, not its value; keyed on that object, remember builds the
    // layer once rather than on every press.
    val pressLayer = remember(isPressed) { PressScaleLayer(isPressed) }
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .graphicsLayer(pressLayer),
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = gold),
        interactionSource = interactionSource,
        content = label
    )
}

// ACCUEIL, puis le titre de la page en doré, puis les actions de la page.
@Composable
private fun ScreenHeader(
    title: (@Composable RowScope.() -> Unit)?,
    goHome: () -> Unit,
    actions: (@Composable RowScope.() -> Unit)? = null
) {
    // Home button first, then the optional title, then the optional actions, all in one row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Button(
            onClick = goHome,
            colors = ButtonDefaults.buttonColors(containerColor = gold),
            content = `ComposableSingletons$MainActivityKt`.`lambda$_1621267509`
        )
        if (title != null) {
            // Gap only when a title follows the home button.
            Spacer(modifier = Modifier.size(16.dp))
            SectionTitle(title)
        }
        // Actions run in this RowScope, so they can use weight to take the leftover width.
        actions?.invoke(this)
    }
}

@Composable
private fun SectionTitle(title: @Composable RowScope.() -> Unit) {
    // Text inside title lambdas inherits gold and 22 sp bold from these locals unless it sets its
    // own colour or style.
    CompositionLocalProvider(
        LocalContentColor provides gold,
        LocalTextStyle provides TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold)
    ) {
        Row(modifier = Modifier.padding(horizontal = 12.dp), content = title)
    }
}

@Composable
private fun ContactForm(
    contactName: MutableState<String>,
    contactEmail: MutableState<String>,
    contactSubject: MutableState<String>,
    contactMessage: MutableState<String>,
    contactSuccess: MutableState<Boolean>,
    contactErrorMessage: MutableState<String>,
    sending: Boolean,
    onSend: () -> Unit,
) {
    // Local to the form, so the dropdown starts closed each time the contact page is opened.
    val subjectMenuOpen = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        OutlinedTextField(
            value = contactName.value,
            onValueChange = { contactName.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = `ComposableSingletons$MainActivityKt`.`lambda$_720595866`,
            leadingIcon = `ComposableSingletons$MainActivityKt`.`lambda$376722023`,
            singleLine = true
        )
        OutlinedTextField(
            value = contactEmail.value,
            onValueChange = { contactEmail.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = `ComposableSingletons$MainActivityKt`.`lambda$397315855`,
            leadingIcon = `ComposableSingletons$MainActivityKt`.`lambda$_1642147632`,
            singleLine = true
        )
        Box {
            // The subject field accepts typing, and the trailing button opens the preset list.
            OutlinedTextField(
                value = contactSubject.value,
                onValueChange = { contactSubject.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = `ComposableSingletons$MainActivityKt`.`lambda$_1488288`,
                leadingIcon = `ComposableSingletons$MainActivityKt`.`lambda$49196705`,
                trailingIcon = {
                    IconButton(
                        onClick = { subjectMenuOpen.value = true },
                        content = `ComposableSingletons$MainActivityKt`.`lambda$1391788800`
                    )
                },
                singleLine = true
            )
            // The surrounding Box anchors the menu to the subject field; dismissing it closes the
            // menu without changing the subject.
            DropdownMenu(expanded = subjectMenuOpen.value, onDismissRequest = { subjectMenuOpen.value = false }) {
                contactSubjects.forEach { subject ->
                    DropdownMenuItem(
                        text = { Text(subject) },
                        onClick = {
                            contactSubject.value = subject
                            subjectMenuOpen.value = false
                        }
                    )
                }
            }
        }
        OutlinedTextField(
            value = contactMessage.value,
            onValueChange = { contactMessage.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = `ComposableSingletons$MainActivityKt`.`lambda$1170357806`,
            leadingIcon = `ComposableSingletons$MainActivityKt`.`lambda$_869105681`,
            minLines = 5
        )
        // Disabled while a send is in flight.
        Button(
            onClick = onSend,
            enabled = !sending,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = gold),
            content = `ComposableSingletons$MainActivityKt`.`lambda$_1374704177`
        )
        // Both status lines show whatever the states hold; the form only displays them and never
        // sets them.
        if (contactSuccess.value) {
            Text("Message envoyé ! Merci, on te répond vite.", color = gold)
        }
        // The error text is shown only when non-empty.
        if (contactErrorMessage.value.isNotEmpty()) {
            Text(contactErrorMessage.value, color = Color(0xFFFF8A80))
        }
    }
}
