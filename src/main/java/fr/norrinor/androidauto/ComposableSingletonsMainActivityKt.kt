/*
 * Supplies ready-made composable content blocks, each kept as a value of a single object, so every
 * caller reading one gets the same lambda instance. The root block wraps a splash-then-main switch
 * in the app theme. The rest are field labels, leading and trailing field icons, button contents
 * and small icons drawn on a Canvas from fractions of its size. The only state lives in the splash
 * switch, which a timed effect flips once. Blocks typed with a RowScope receiver can only be
 * invoked with that receiver, so their children are placed side by side by the caller's Row.
 */
package fr.norrinor.androidauto

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.FormatListBulleted
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.MailOutline
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.norrinor.androidauto.ui.theme.LaRudaAndroidAutoTheme
import kotlinx.coroutines.delay

internal object `ComposableSingletons$MainActivityKt` {
    // Animation de démarrage pendant 1,5 s, puis écran principal.
    val `lambda$1985398231`: @Composable () -> Unit = {
        var showSplash by remember { mutableStateOf(true) }
        LaunchedEffect(Unit) {
            // LaunchedEffect keyed on Unit starts this coroutine once when the block enters
            // composition and does not restart it on recomposition. If the block leaves
            // composition before the delay ends, the coroutine is cancelled and the flag stays
            // true.
            delay(1500L)
            // Writing the remembered state triggers a recomposition that takes the else branch.
            // Nothing sets it back, so the splash shows once per entry into composition;
            // re-entering recreates the remembered value as true.
            showSplash = false
        }
        if (showSplash) {
            RudaSplashAnimation()
        } else {
            // Greeting gets fillMaxSize here, unlike the plain Greeting block at the end of the
            // object.
            Greeting(
                name = "Android",
                modifier = Modifier.fillMaxSize()
            )
        }
    }

    /**
     * The splash block is read inside this lambda's body, at call time, so the object is fully
     * initialized by the time the theme invokes it.
     */
    val `lambda$_1064513562`: @Composable () -> Unit = {
        LaRudaAndroidAutoTheme(
            content = `lambda$1985398231`
        )
    }

    /**
     * This and the next three blocks carry label text only. The same strings are held again by
     * separate blocks further down, and each val is its own instance.
     */
    val `lambda$465789073`: @Composable () -> Unit = {
        Text(
            text = "Ton nom"
        )
    }

    val `lambda$_359513208`: @Composable () -> Unit = {
        Text(
            text = "Ton email"
        )
    }

    val `lambda$1112765385`: @Composable () -> Unit = {
        Text(
            text = "Sujet de ton message"
        )
    }

    val `lambda$_1709923318`: @Composable () -> Unit = {
        Text(
            text = "Ton message"
        )
    }

    /**
     * Set to 14 sp, bold and black, the same text style as the later ENVOYER block, which also
     * adds a Send icon and an 8 dp gap.
     */
    val `lambda$1049320648`: @Composable RowScope.() -> Unit = {
        Text(
            fontSize = 14.sp,
            text = "ENVOYER",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * These four labels set no color, size or weight, so they take whatever text style the theme
     * and their container provide.
     */
    val `lambda$_1945909486`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Albums"
        )
    }

    val `lambda$_814935621`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Discographie"
        )
    }

    val `lambda$982514842`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Coups de cœur"
        )
    }

    val `lambda$_1515001991`: @Composable RowScope.() -> Unit = {
        Text(
            text = "News"
        )
    }

    /**
     * The two spaces before the chevron are part of the string, so the gap comes from the text
     * rather than a Spacer. At 11 sp it is the smallest explicit size here.
     */
    val `lambda$_1186821844`: @Composable RowScope.() -> Unit = {
        Text(
            fontSize = 11.sp,
            text = "PRÉCOMMANDE  ›",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * This and the following six labels share one style, black and bold at the default size; only
     * the text differs.
     */
    val `lambda$_1621267509`: @Composable RowScope.() -> Unit = {
        Text(
            text = "ACCUEIL",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    val `lambda$_1382109132`: @Composable RowScope.() -> Unit = {
        Text(
            text = "DISCOGRAPHIE",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    val `lambda$_609067181`: @Composable RowScope.() -> Unit = {
        Text(
            text = "MES FAVORIS",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    val `lambda$163974770`: @Composable RowScope.() -> Unit = {
        Text(
            text = "NEWS",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    val `lambda$937016721`: @Composable RowScope.() -> Unit = {
        Text(
            text = "BILLETTERIE",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    val `lambda$1710058672`: @Composable RowScope.() -> Unit = {
        Text(
            text = "BOUTIQUE",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    val `lambda$_1811866673`: @Composable RowScope.() -> Unit = {
        Text(
            text = "CONTACT",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * White, where every other label here with an explicit color is black; the hand-drawn previous
     * and next icons also use white.
     */
    val `lambda$_1038824722`: @Composable RowScope.() -> Unit = {
        Text(
            text = "RETOUR",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }

    // Bouton de lecture aléatoire : deux flèches croisées dessinées à la main.
    val `lambda$_1712186638`: @Composable RowScope.() -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // Every coordinate below is a fraction of the canvas size. On this 24 dp canvas, 0.08
            // is 1.92 dp, 0.28 is 6.72 dp, 0.72 is 17.28 dp and 0.9 is 21.6 dp. The 2.4 dp stroke
            // is converted to pixels because drawing works in pixels.
            Canvas(
                modifier = Modifier.size(24.dp),
                onDraw = {
                    val black = Color.Black
                    val w = 2.4f.dp.toPx()
                    val path = Path().apply {
                        // The first strand runs from upper left to lower right, curving from
                        // height 0.28 to 0.72 between x 0.08 and 0.68.
                        moveTo(size.width * 0.08f, size.height * 0.28f)
                        // The control points at x 0.3 and 0.4 keep the start and end heights,
                        // which gives an S curve that is flat at both ends.
                        cubicTo(
                            size.width * 0.3f,
                            size.height * 0.28f,
                            size.width * 0.4f,
                            size.height * 0.72f,
                            size.width * 0.68f,
                            size.height * 0.72f
                        )
                        // The straight tail ends at (0.9, 0.72), the tip of head2, so that
                        // arrowhead caps this strand.
                        lineTo(size.width * 0.9f, size.height * 0.72f)
                    }
                    drawPath(path = path, color = black, style = Stroke(width = w, cap = StrokeCap.Round))
                    val p2 = Path().apply {
                        // The second strand mirrors the first about half height (0.28 and 0.72
                        // swap), so the two strands cross in the middle.
                        moveTo(size.width * 0.08f, size.height * 0.72f)
                        cubicTo(
                            size.width * 0.3f,
                            size.height * 0.72f,
                            size.width * 0.4f,
                            size.height * 0.28f,
                            size.width * 0.68f,
                            size.height * 0.28f
                        )
                        // It ends at (0.9, 0.28), the tip of head1.
                        lineTo(size.width * 0.9f, size.height * 0.28f)
                    }
                    drawPath(path = p2, color = black, style = Stroke(width = w, cap = StrokeCap.Round))
                    val head1 = Path().apply {
                        // drawPath without a style fills the shape. The tip is at x 0.9 and the
                        // base at x 0.72 spans heights 0.1 to 0.46, centred on 0.28 ± 0.18, so the
                        // triangle points right along the upper tail.
                        moveTo(size.width * 0.9f, size.height * 0.28f)
                        lineTo(size.width * 0.72f, size.height * 0.1f)
                        lineTo(size.width * 0.72f, size.height * 0.46f)
                        close()
                    }
                    drawPath(path = head1, color = black)
                    val head2 = Path().apply {
                        // This is the same triangle moved down by 0.44, with its base spanning
                        // 0.54 to 0.9 around 0.72, on the lower tail.
                        moveTo(size.width * 0.9f, size.height * 0.72f)
                        lineTo(size.width * 0.72f, size.height * 0.54f)
                        lineTo(size.width * 0.72f, size.height * 0.9f)
                        close()
                    }
                    drawPath(path = head2, color = black)
                }
            )
            // A 10 dp gap separates icon and label inside the inner Row, which centers both
            // vertically.
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                text = "LECTURE ALÉATOIRE",
                color = Color.Black,
                fontWeight = FontWeight.Bold
            )
        }
    }

    /**
     * Uses the same black bold style as the menu labels above.
     */
    val `lambda$_1435948413`: @Composable RowScope.() -> Unit = {
        Text(
            text = "VOIR L'ARTICLE",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * This icon has a content description, so accessibility services announce it. The 30 dp size
     * replaces Icon's default size.
     */
    val `lambda$1721900169`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = RudaShoppingCartIcon,
            contentDescription = "Billetterie",
            modifier = Modifier.size(30.dp),
            tint = Color.Black
        )
    }

    /**
     * Icons with a null contentDescription are treated as decorative and skipped by accessibility
     * services. This icon and the mail, list, arrow and chat icons share the same ARGB tint value.
     */
    val `lambda$376722023`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.PersonOutline,
            contentDescription = null,
            tint = Color(0xFFB07D12)
        )
    }

    val `lambda$_720595866`: @Composable () -> Unit = {
        Text(
            text = "Ton nom"
        )
    }

    val `lambda$_1642147632`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.MailOutline,
            contentDescription = null,
            tint = Color(0xFFB07D12)
        )
    }

    val `lambda$397315855`: @Composable () -> Unit = {
        Text(
            text = "Ton email"
        )
    }

    val `lambda$_1488288`: @Composable () -> Unit = {
        Text(
            text = "Sujet de ton message"
        )
    }

    val `lambda$49196705`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.FormatListBulleted,
            contentDescription = null,
            tint = Color(0xFFB07D12)
        )
    }

    /**
     * This trailing arrow carries a description and is announced, while the leading field icons
     * with null descriptions are not.
     */
    val `lambda$1391788800`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.KeyboardArrowDown,
            contentDescription = "Choisir un sujet",
            tint = Color(0xFFB07D12)
        )
    }

    val `lambda$1170357806`: @Composable () -> Unit = {
        Text(
            text = "Ton message"
        )
    }

    /**
     * offset moves only where the icon is drawn, not its measured size, so neighbouring content
     * keeps its place while the icon shifts 46 dp up.
     */
    val `lambda$_869105681`: @Composable () -> Unit = {
        // Décale l'icône vers le haut.
        Icon(
            imageVector = Icons.Outlined.ChatBubbleOutline,
            contentDescription = null,
            modifier = Modifier.offset(y = -46.dp),
            tint = Color(0xFFB07D12)
        )
    }

    /**
     * The icon, 8 dp spacer and text go straight into the caller's Row, which places them left to
     * right. Unlike the shuffle block, there is no inner Row here.
     */
    val `lambda$_1374704177`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Send,
            contentDescription = null,
            tint = Color.Black
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "ENVOYER",
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Icône « précédent » : barre verticale puis triangle vers la gauche.
    val `lambda$193225713`: @Composable () -> Unit = {
        Canvas(
            modifier = Modifier.size(19.dp),
            onDraw = {
                val white = Color.White
                drawLine(
                    color = white,
                    start = Offset(size.width * 0.18f, size.height * 0.15f),
                    end = Offset(size.width * 0.18f, size.height * 0.85f),
                    strokeWidth = 2.2f.dp.toPx()
                )
                val head = Path().apply {
                    // The triangle's tip at x 0.30 points left toward the bar at 0.18. On the 19
                    // dp canvas that is 0.12 × 19 = 2.28 dp between them, or about 1.18 dp of gap
                    // after the bar's 1.1 dp half-stroke.
                    moveTo(size.width * 0.30f, size.height * 0.50f)
                    lineTo(size.width * 0.78f, size.height * 0.15f)
                    lineTo(size.width * 0.78f, size.height * 0.85f)
                    close()
                }
                drawPath(path = head, color = white)
            }
        )
    }

    // Icône « suivant » : triangle vers la droite puis barre verticale.
    val `lambda$75588944`: @Composable () -> Unit = {
        Canvas(
            modifier = Modifier.size(19.dp),
            onDraw = {
                val white = Color.White
                val tri = Path().apply {
                    // Each coordinate mirrors the previous icon about the vertical centre: 0.30
                    // becomes 0.70, 0.78 becomes 0.22 and the bar at 0.18 becomes 0.82, so the two
                    // icons are symmetric.
                    moveTo(size.width * 0.70f, size.height * 0.50f)
                    lineTo(size.width * 0.22f, size.height * 0.15f)
                    lineTo(size.width * 0.22f, size.height * 0.85f)
                    close()
                }
                drawPath(path = tri, color = white)
                drawLine(
                    color = white,
                    start = Offset(size.width * 0.82f, size.height * 0.15f),
                    end = Offset(size.width * 0.82f, size.height * 0.85f),
                    strokeWidth = 2.2f.dp.toPx()
                )
            }
        )
    }

    /**
     * Same call as the main branch of the splash switch but without a modifier, so Greeting's own
     * default applies.
     */
    val `lambda$_57670602`: @Composable () -> Unit = {
        Greeting(
            name = "Android"
        )
    }
}
