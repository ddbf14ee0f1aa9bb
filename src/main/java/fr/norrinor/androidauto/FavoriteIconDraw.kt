/*
 * Draws a heart-shaped favourite icon into any DrawScope, filled when the track is a favourite and
 * outlined when it is not.
 */
package fr.norrinor.androidauto

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

internal class FavoriteIconDraw(private val isFavorite: Boolean) : DrawScope.() -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            val w = size.width
            val h = size.height
            // Every point is a fraction of the canvas size, so the heart scales with whatever area
            // it is drawn into. It runs from the bottom tip up the left lobe, dips to the centre
            // notch at 20% height, and mirrors down the right lobe.
            val path = Path().apply {
                moveTo(w * 0.50f, h * 0.88f)
                cubicTo(w * 0.42f, h * 0.78f, w * 0.12f, h * 0.60f, w * 0.12f, h * 0.34f)
                cubicTo(w * 0.12f, h * 0.17f, w * 0.23f, h * 0.08f, w * 0.36f, h * 0.08f)
                cubicTo(w * 0.43f, h * 0.08f, w * 0.48f, h * 0.12f, w * 0.50f, h * 0.20f)
                cubicTo(w * 0.52f, h * 0.12f, w * 0.57f, h * 0.08f, w * 0.64f, h * 0.08f)
                cubicTo(w * 0.77f, h * 0.08f, w * 0.88f, h * 0.17f, w * 0.88f, h * 0.34f)
                cubicTo(w * 0.88f, h * 0.60f, w * 0.58f, h * 0.78f, w * 0.50f, h * 0.88f)
                close()
            }
            // The outline width is given in dp and converted with the scope's density, so it looks
            // the same thickness on every screen.
            drawPath(
                path = path,
                color = Color(0xFFB07D12),
                style = if (isFavorite) Fill else Stroke(width = 2.5.dp.toPx())
            )
        }
    }
}
