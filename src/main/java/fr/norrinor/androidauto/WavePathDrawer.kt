/*
 * Fills a closed outline in one fixed colour. The outline has two rounded lobes at the top that
 * meet in a dip at the centre, and a point at the bottom. Every coordinate is a fraction of the
 * canvas size, so the shape stretches with the drawing area.
 */
package fr.norrinor.androidauto

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

internal object WavePathDrawer : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        val path = Path().apply {
            moveTo(canvas.size.width * 0.5f, canvas.size.height * 0.88f)

            // This is the left side, running from the bottom point (0.5, 0.88) out and up to
            // (0.08, 0.30). On a 100×100 canvas it ends at (8, 30).
            cubicTo(
                canvas.size.width * 0.42f,
                canvas.size.height * 0.78f,
                canvas.size.width * 0.08f,
                canvas.size.height * 0.58f,
                canvas.size.width * 0.08f,
                canvas.size.height * 0.30f,
            )

            cubicTo(
                canvas.size.width * 0.08f,
                canvas.size.height * 0.08f,
                canvas.size.width * 0.35f,
                canvas.size.height * 0.02f,
                canvas.size.width * 0.5f,
                canvas.size.height * 0.20f,
            )

            cubicTo(
                canvas.size.width * 0.65f,
                canvas.size.height * 0.02f,
                canvas.size.width * 0.92f,
                canvas.size.height * 0.08f,
                canvas.size.width * 0.92f,
                canvas.size.height * 0.30f,
            )

            // This mirrors the first curve in reverse across x = 0.5, so each x becomes 1 − x, and
            // it ends back at the starting point.
            cubicTo(
                canvas.size.width * 0.92f,
                canvas.size.height * 0.58f,
                canvas.size.width * 0.58f,
                canvas.size.height * 0.78f,
                canvas.size.width * 0.5f,
                canvas.size.height * 0.88f,
            )

            close()
        }

        canvas.drawPath(
            path = path,
            color = Color(0xFFB07D12),
        )
    }
}
