/*
 * One Animatable drives the disc's scale and alpha together from 0.6 to 1 over 1200 ms, starting
 * once when the composable enters composition.
 */
package fr.norrinor.androidauto

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

/**
 * Start screen: a gold disc, placeholder for the band's logo, grows and fades in on black.
 */
@Composable
fun RudaSplashAnimation() {
    // remember keeps one Animatable across recompositions, so the disc starts at 60% size and 60%
    // opacity and the animation is not reset.
    val progress = remember { Animatable(0.6f) }
    // Keyed on Unit, the effect runs once each time the splash enters composition, and it is
    // cancelled if the splash leaves first.
    LaunchedEffect(Unit) {
        progress.animateTo(1f, tween(durationMillis = 1200))
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .size(160.dp)
                .graphicsLayer {
                    // progress.value is read inside the graphicsLayer block, so each frame updates
                    // the layer without recomposing.
                    scaleX = progress.value
                    scaleY = progress.value
                    alpha = progress.value
                }
                .background(Color(0xFFB07D12), CircleShape)
        )
    }
}
