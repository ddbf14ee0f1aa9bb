/*
 * Applies one fixed dark Material 3 color scheme to its content whatever the system theme is;
 * roles not set here keep darkColorScheme's defaults.
 */
package fr.norrinor.androidauto.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val RudaColors = darkColorScheme(
    primary = Color(0xFFB07D12),
    onPrimary = Color.Black,
    background = Color.Black,
    onBackground = Color.White,
    surface = Color(0xFF202020),
    onSurface = Color.White,
    outline = Color(0xFF3A3A3A)
)

@Composable
fun LaRudaAndroidAutoTheme(content: @Composable () -> Unit) {
    // Typography and shapes stay at MaterialTheme's defaults.
    MaterialTheme(colorScheme = RudaColors, content = content)
}
