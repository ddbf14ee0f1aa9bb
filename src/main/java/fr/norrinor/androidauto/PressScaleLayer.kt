/*
 * While the pressed state is true, shrinks a graphics layer to 92% of its width and height;
 * otherwise keeps it at full size.
 */
package fr.norrinor.androidauto

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class PressScaleLayer(
    private val isPressedState: State<Boolean>,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        val scale = if (isPressedState.value) 0.92f else 1f
        graphicsLayer.scaleX = scale
        graphicsLayer.scaleY = scale
    }
}
