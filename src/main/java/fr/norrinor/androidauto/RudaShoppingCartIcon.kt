/*
 * Builds a 24dp cart icon once, on first access, from a single filled path in a 24-unit viewport.
 */
package fr.norrinor.androidauto

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Placeholder cart icon: one solid basket shape, tinted by the Icon that shows it.
 */
val RudaShoppingCartIcon: ImageVector by lazy {
    ImageVector.Builder(
        name = "RudaShoppingCart",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).path(fill = SolidColor(Color.Black)) {
        // The path is a trapezoid: a top edge from x 2 to 22 at y 5, narrowing to an edge from x 5
        // to 19 at y 17.
        moveTo(2f, 5f)
        lineTo(22f, 5f)
        lineTo(19f, 17f)
        lineTo(5f, 17f)
        close()
    }.build()
}
