package fr.norrinor.androidauto;

import android.content.Context;

import androidx.compose.foundation.BackgroundKt;
import androidx.compose.foundation.CanvasKt;
import androidx.compose.foundation.ClickableKt;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.RowScope;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.layout.ContentScale;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.text.style.TextAlign;
import androidx.compose.ui.text.style.TextOverflow;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.TextUnitKt;
import androidx.media3.exoplayer.ExoPlayer;

import coil.compose.SingletonAsyncImageKt;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

/**
 * Row content for one track of the selected album's track list.
 */
public final class GreetingItemContent implements Function4<LazyItemScope, Integer, Composer, Integer, Unit> {
    final List $items;
    final Context $context;
    final ExoPlayer $player;
    final List $starts;
    final List $albums;
    final MutableState $selectedAlbum;
    final MutableIntState $currentTrackIndex;
    final MutableState $currentTrackTitle;
    final MutableState $currentAlbumTitle;
    final MutableState $isCurrentTrackFavorite;
    final MutableState $albumCovers;
    final MutableState $currentTrackCover;
    final MutableState $tracks;
    final MutableIntState $favoriteRefresh;

    public GreetingItemContent(List items, Context context, ExoPlayer player, List starts, List albums,
            MutableState selectedAlbum, MutableIntState currentTrackIndex, MutableState currentTrackTitle,
            MutableState currentAlbumTitle, MutableState isCurrentTrackFavorite, MutableState albumCovers,
            MutableState currentTrackCover, MutableState tracks, MutableIntState favoriteRefresh) {
        this.$items = items;
        this.$context = context;
        this.$player = player;
        this.$starts = starts;
        this.$albums = albums;
        this.$selectedAlbum = selectedAlbum;
        this.$currentTrackIndex = currentTrackIndex;
        this.$currentTrackTitle = currentTrackTitle;
        this.$currentAlbumTitle = currentAlbumTitle;
        this.$isCurrentTrackFavorite = isCurrentTrackFavorite;
        this.$albumCovers = albumCovers;
        this.$currentTrackCover = currentTrackCover;
        this.$tracks = tracks;
        this.$favoriteRefresh = favoriteRefresh;
    }

    /**
     * Unboxes the arguments and delegates, so a null index or flags value fails here.
     */
    @Override
    public Unit invoke(LazyItemScope lazyItemScope, Integer index, Composer composer, Integer changedFlags) {
        invoke(lazyItemScope, index.intValue(), composer, changedFlags.intValue());
        return Unit.INSTANCE;
    }

    /**
     * Composes one row of the track list, keyed by its position in $items: the cover, the 1-based
     * number, the title and artist, a favorite toggle, then a divider.
     */
    public final void invoke(LazyItemScope lazyItemScope, final int index, Composer composer, int changedFlags) {
        ComposerKt.sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma");
        int dirty;
        // The caller's flags describe the scope in bits 1-2 and the index in bits 4-5. When they
        // carry no answer, the composer compares the value itself (4 or 32 means changed, 2 or 16
        // means the same).
        if ((changedFlags & 6) == 0) {
            dirty = changedFlags | (composer.changed(lazyItemScope) ? 4 : 2);
        } else {
            dirty = changedFlags;
        }
        if ((changedFlags & 48) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // The body is skipped only when the flags report the inputs as unchanged. Bit 0 forces
        // execution.
        if (!composer.shouldExecute((dirty & 147) != 146, dirty & 1)) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(2039820996, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)");
        }
        // The index must be within $items or get() throws. The pair's first element is used as the
        // track title string.
        final Pair pair = (Pair) this.$items.get(index);
        // Opens a group that the endReplaceGroup at the end of this method must close. Every early
        // return after this point would need to close it too.
        composer.startReplaceGroup(-1825098937);
        ComposerKt.sourceInformation(composer, "CN(index,track)*5133@197899L3641,5130@197731L12324,5344@210088L343:MainActivity.kt#mayzta");
        Modifier modifierFillMaxWidth = SizeKt.fillMaxWidth$default(Modifier.Companion_2, 0.0f, 1, null);
        ComposerKt.sourceInformationMarkerStart(composer, -751614503, "CC(remember):MainActivity.kt#9igjgp");
        // Uses non-short-circuit | so every changed() call runs and stores its key on each
        // composition; skipping one would shift the remembered slots. The index test reuses the
        // caller's flags when they already know the answer.
        boolean trackKeysChanged = ((dirty & 0x70 ^ 0x30) > 32 && composer.changed(index) || (dirty & 0x30) == 32)
                | composer.changed(pair) | composer.changedInstance(this.$context) | composer.changedInstance(this.$player);
        Object rememberedTrackClick = composer.rememberedValue();
        // The click action is rebuilt only when the index, pair, context or player change. The
        // other captured lists and states are passed as the same references each time.
        if (trackKeysChanged || rememberedTrackClick == Composer.Companion_2.getEmpty()) {
            rememberedTrackClick = new TrackClickAction(this.$starts, this.$albums, index, pair, this.$context, this.$player,
                    this.$selectedAlbum, this.$currentTrackIndex, this.$currentTrackTitle, this.$currentAlbumTitle,
                    this.$isCurrentTrackFavorite, this.$albumCovers, this.$currentTrackCover, this.$tracks);
            composer.updateRememberedValue(rememberedTrackClick);
        }
        Function0 onTrackClick = (Function0) rememberedTrackClick;
        ComposerKt.sourceInformationMarkerEnd(composer);
        Modifier modifierClickable = ClickableKt.clickable_oSLSa3U$default(modifierFillMaxWidth, false, null, null, null, onTrackClick, 15, null);
        // Padding is 4dp horizontal and 10dp vertical, inside the clickable area, so the padding
        // is tappable too.
        Modifier modifierPadding = PaddingKt.padding_VpY3zN4(modifierClickable, Dp.constructor_impl(4.0f), Dp.constructor_impl(10.0f));
        Alignment.Vertical verticalCenterVertically = Alignment.Companion_2.getCenterVertically();
        ComposerKt.sourceInformationMarkerStart(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo");
        MeasurePolicy rowMeasurePolicy = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), verticalCenterVertically, composer, 48);
        ComposerKt.sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh");
        int currentCompositeKeyHash = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0));
        CompositionLocalMap currentCompositionLocalMap = composer.getCurrentCompositionLocalMap();
        Modifier rowModifier = ComposedModifierKt.materializeModifier(composer, modifierPadding);
        Function0<ComposeUiNode> constructor = ComposeUiNode.Companion_2.getConstructor();
        ComposerKt.sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp");
        // Node emission follows a fixed order: start, then create the node on first insertion or
        // reuse it otherwise, then apply the updaters. The key hash uses init, so it is set only
        // when the node is created.
        if (!(composer.getApplier() instanceof Applier)) {
            ComposablesKt.invalidApplier();
        }
        composer.startReusableNode();
        if (composer.getInserting()) {
            composer.createNode(constructor);
        } else {
            composer.useNode();
        }
        Composer rowUpdater = Updater.constructor_impl(composer);
        Updater.set_impl_2(rowUpdater, rowMeasurePolicy, ComposeUiNode.Companion_2.getSetMeasurePolicy());
        Updater.set_impl_2(rowUpdater, currentCompositionLocalMap, ComposeUiNode.Companion_2.getSetResolvedCompositionLocals());
        Updater.init_impl_2(rowUpdater, currentCompositeKeyHash, ComposeUiNode.Companion_2.getSetCompositeKeyHash());
        Updater.reconcile_impl(rowUpdater, ComposeUiNode.Companion_2.getApplyOnDeactivatedNodeAssertion());
        Updater.set_impl_2(rowUpdater, rowModifier, ComposeUiNode.Companion_2.getSetModifier());
        ComposerKt.sourceInformationMarkerStart(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo");
        final RowScope rowScope = RowScopeInstance.INSTANCE;
        ComposerKt.sourceInformationMarkerStart(composer, -282908357, "C5196@201913L495,5204@202445L633,5230@203778L1313,5257@205308L490,5267@205904L4117,5254@205128L4893:MainActivity.kt#mayzta");
        // getOrNull returns a null model when there is no cover at this index, instead of
        // throwing. The track title doubles as the image's content description.
        SingletonAsyncImageKt.AsyncImage_gl8XCv8(CollectionsKt.getOrNull((List) this.$albumCovers.getValue(), index), (String) pair.getFirst(),
                ClipKt.clip(SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(52.0f)),
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(6.0f))),
                null, null, null, ContentScale.Companion_2.getCrop(), 0.0f, null, 0, false, null, composer, 1572864, 0, 4024);
        // A fixed 28dp by 40dp box keeps the numbers aligned whatever their digit count.
        Modifier modifierNumberBox = SizeKt.height_3ABfNKs(SizeKt.width_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(28.0f)), Dp.constructor_impl(40.0f));
        Alignment center = Alignment.Companion_2.getCenter();
        ComposerKt.sourceInformationMarkerStart(composer, 1042775818, "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo");
        MeasurePolicy boxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(center, false);
        ComposerKt.sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh");
        int currentCompositeKeyHash2 = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0));
        CompositionLocalMap currentCompositionLocalMap2 = composer.getCurrentCompositionLocalMap();
        Modifier boxModifier = ComposedModifierKt.materializeModifier(composer, modifierNumberBox);
        Function0<ComposeUiNode> constructor2 = ComposeUiNode.Companion_2.getConstructor();
        ComposerKt.sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp");
        if (!(composer.getApplier() instanceof Applier)) {
            ComposablesKt.invalidApplier();
        }
        composer.startReusableNode();
        if (composer.getInserting()) {
            composer.createNode(constructor2);
        } else {
            composer.useNode();
        }
        Composer boxUpdater = Updater.constructor_impl(composer);
        Updater.set_impl_2(boxUpdater, boxMeasurePolicy, ComposeUiNode.Companion_2.getSetMeasurePolicy());
        Updater.set_impl_2(boxUpdater, currentCompositionLocalMap2, ComposeUiNode.Companion_2.getSetResolvedCompositionLocals());
        Updater.init_impl_2(boxUpdater, currentCompositeKeyHash2, ComposeUiNode.Companion_2.getSetCompositeKeyHash());
        Updater.reconcile_impl(boxUpdater, ComposeUiNode.Companion_2.getApplyOnDeactivatedNodeAssertion());
        Updater.set_impl_2(boxUpdater, boxModifier, ComposeUiNode.Companion_2.getSetModifier());
        ComposerKt.sourceInformationMarkerStart(composer, 1833054614, "C72@3469L9:Box.kt#2w3rfo");
        BoxScope boxScope = BoxScopeInstance.INSTANCE;
        ComposerKt.sourceInformationMarkerStart(composer, -419961235, "C5210@202784L256:MainActivity.kt#mayzta");
        // Shown 1-based: index 0 displays "1".
        TextKt.Text_Nvy7gAk(String.valueOf(index + 1), null, Color.Companion.getLightGray_0d7_KjU(), null, 0L, null,
                null, null, 0L, null, TextAlign.box_impl(TextAlign.Companion.getCenter_e0LSkKk()), 0L, 0, false, 0,
                0, null, null, composer, 384, 0, 261114);
        // Each marker end closes one start, innermost first. These close the Box content, its node
        // and layout, then the Box itself.
        ComposerKt.sourceInformationMarkerEnd(composer);
        ComposerKt.sourceInformationMarkerEnd(composer);
        composer.endNode();
        ComposerKt.sourceInformationMarkerEnd(composer);
        ComposerKt.sourceInformationMarkerEnd(composer);
        ComposerKt.sourceInformationMarkerEnd(composer);
        // The selected album must be present in $albums. Otherwise indexOf gives -1 and the starts
        // lookup below throws.
        int albumIndex = this.$albums.indexOf(this.$selectedAlbum.getValue());
        // The key offsets the row index by the album's start. With starts [0, 12], the second
        // album and index 3, the key is "track_15".
        final String favoriteKey = "track_" + (((Number) this.$starts.get(albumIndex)).intValue() + index);
        // Mode 0 is private. A key that was never written reads as not favorite.
        final boolean isFavorite = this.$context.getSharedPreferences("favorites", 0).getBoolean(favoriteKey, false);
        // Read so that this row recomposes whenever the favorites change.
        this.$favoriteRefresh.getIntValue();
        // Weight 1 gives the text column all the width left after the cover, the number box and
        // the 30dp toggle.
        Modifier modifierWeight = RowScope.weight$default(rowScope, Modifier.Companion_2, 1.0f, false, 2, null);
        ComposerKt.sourceInformationMarkerStart(composer, 1341605231, "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo");
        MeasurePolicy columnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion_2.getStart(), composer, 0);
        ComposerKt.sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh");
        int currentCompositeKeyHash3 = Long.hashCode(ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0));
        CompositionLocalMap currentCompositionLocalMap3 = composer.getCurrentCompositionLocalMap();
        Modifier columnModifier = ComposedModifierKt.materializeModifier(composer, modifierWeight);
        Function0<ComposeUiNode> constructor3 = ComposeUiNode.Companion_2.getConstructor();
        ComposerKt.sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp");
        if (!(composer.getApplier() instanceof Applier)) {
            ComposablesKt.invalidApplier();
        }
        composer.startReusableNode();
        if (composer.getInserting()) {
            composer.createNode(constructor3);
        } else {
            composer.useNode();
        }
        Composer columnUpdater = Updater.constructor_impl(composer);
        Updater.set_impl_2(columnUpdater, columnMeasurePolicy, ComposeUiNode.Companion_2.getSetMeasurePolicy());
        Updater.set_impl_2(columnUpdater, currentCompositionLocalMap3, ComposeUiNode.Companion_2.getSetResolvedCompositionLocals());
        Updater.init_impl_2(columnUpdater, currentCompositeKeyHash3, ComposeUiNode.Companion_2.getSetCompositeKeyHash());
        Updater.reconcile_impl(columnUpdater, ComposeUiNode.Companion_2.getApplyOnDeactivatedNodeAssertion());
        Updater.set_impl_2(columnUpdater, columnModifier, ComposeUiNode.Companion_2.getSetModifier());
        ComposerKt.sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo");
        final ColumnScope columnScope = ColumnScopeInstance.INSTANCE;
        // The highlight compares titles by equality, so every row whose title equals the playing
        // one is highlighted.
        ComposerKt.sourceInformationMarkerStart(composer, -2109741311, "C5233@203937L628,5245@204607L446:MainActivity.kt#mayzta");
        // The currently playing track is highlighted.
        TextKt.Text_Nvy7gAk((String) pair.getFirst(), null,
                Intrinsics.areEqual(this.$currentTrackTitle.getValue(), pair.getFirst()) ? ColorKt.Color(4289756434L) : Color.Companion.getWhite_0d7_KjU(),
                null, 0L, null, null, null, 0L, null, null, TextUnitKt.getSp(18), TextOverflow.Companion.getEllipsis_gIe3tQ8(),
                false, 1, 0, null, null, composer, 0, 25008, 239610);
        // The artist line is fixed for every row. Both lines are capped at one line and
        // ellipsized.
        TextKt.Text_Nvy7gAk("Orchestre Minuit", null, Color.Companion.getLightGray_0d7_KjU(), null,
                TextUnitKt.getSp(14), null, null, null, 0L, null, null, TextUnitKt.getSp(18),
                TextOverflow.Companion.getEllipsis_gIe3tQ8(), false, 1, 0, null, null, composer, 24966, 25008, 239594);
        ComposerKt.sourceInformationMarkerEnd(composer);
        ComposerKt.sourceInformationMarkerEnd(composer);
        composer.endNode();
        ComposerKt.sourceInformationMarkerEnd(composer);
        ComposerKt.sourceInformationMarkerEnd(composer);
        ComposerKt.sourceInformationMarkerEnd(composer);
        Modifier modifierFavoriteSize = SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(30.0f));
        ComposerKt.sourceInformationMarkerStart(composer, 129522278, "CC(remember):MainActivity.kt#9igjgp");
        // The action captures isFavorite as read in this composition, so it is rebuilt whenever
        // that value or the key changes.
        boolean favoriteKeysChanged = composer.changedInstance(this.$context) | composer.changed(favoriteKey) | composer.changed(isFavorite);
        Object rememberedFavoriteClick = composer.rememberedValue();
        if (favoriteKeysChanged || rememberedFavoriteClick == Composer.Companion_2.getEmpty()) {
            rememberedFavoriteClick = new FavoriteClickAction(this.$context, favoriteKey, isFavorite, this.$favoriteRefresh);
            composer.updateRememberedValue(rememberedFavoriteClick);
        }
        Function0 onFavoriteClick = (Function0) rememberedFavoriteClick;
        ComposerKt.sourceInformationMarkerEnd(composer);
        // Size comes before the padding, so the 4dp start padding sits inside the 30dp tap target.
        // The drawn area is 26dp wide.
        Modifier modifierFavorite = PaddingKt.padding_qDBjuR0$default(ClickableKt.clickable_oSLSa3U$default(modifierFavoriteSize,
                false, null, null, null, onFavoriteClick, 15, null), Dp.constructor_impl(4.0f), 0.0f, 0.0f, 0.0f, 14, null);
        ComposerKt.sourceInformationMarkerStart(composer, 129544977, "CC(remember):MainActivity.kt#9igjgp");
        boolean favoriteChanged = composer.changed(isFavorite);
        Object rememberedFavoriteDraw = composer.rememberedValue();
        // The drawing lambda depends only on isFavorite and is rebuilt just when it flips.
        if (favoriteChanged || rememberedFavoriteDraw == Composer.Companion_2.getEmpty()) {
            rememberedFavoriteDraw = new FavoriteCanvasDraw(isFavorite);
            composer.updateRememberedValue(rememberedFavoriteDraw);
        }
        Function1 onFavoriteDraw = (Function1) rememberedFavoriteDraw;
        ComposerKt.sourceInformationMarkerEnd(composer);
        CanvasKt.Canvas(modifierFavorite, onFavoriteDraw, composer, 0);
        ComposerKt.sourceInformationMarkerEnd(composer);
        ComposerKt.sourceInformationMarkerEnd(composer);
        composer.endNode();
        ComposerKt.sourceInformationMarkerEnd(composer);
        ComposerKt.sourceInformationMarkerEnd(composer);
        ComposerKt.sourceInformationMarkerEnd(composer);
        // Divider below the row.
        BoxKt.Box(BackgroundKt.background_bw27NRU$default(SizeKt.height_3ABfNKs(PaddingKt.padding_VpY3zN4$default(
                SizeKt.fillMaxWidth$default(Modifier.Companion_2, 0.0f, 1, null), Dp.constructor_impl(8.0f), 0.0f, 2, null),
                Dp.constructor_impl(1.0f)), ColorKt.Color(4281545523L), null, 2, null), composer, 6);
        // The divider is emitted after the Row closes, so it is part of this item and scrolls with
        // it.
        composer.endReplaceGroup();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
