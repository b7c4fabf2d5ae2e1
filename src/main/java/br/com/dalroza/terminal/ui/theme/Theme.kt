/*
 * Applies a Material 3 color scheme to content through MaterialTheme, dark or light by the
 * caller's darkTheme flag; each scheme sets only primary, background and surface, so every other
 * role keeps the library's defaults.
 */
package br.com.dalroza.terminal.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val TealDark = Color(0xFF00695C)
val BorderLight = Color(0xFFE0E0E0)

/**
 * Verde is the primary of the dark scheme only; the light scheme passes its own primary.
 */
private val Verde = Color(0xFF27AE60)

@Composable
fun RPSTerminalTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    val cores = if (darkTheme) {
        darkColorScheme(primary = Verde, background = Color(0xFF121212), surface = Color(0xFF1E1E1E))
    } else {
        lightColorScheme(primary = Color(0xFF1B7F45), background = Color(0xFFF8F9FA), surface = Color.White)
    }
    MaterialTheme(colorScheme = cores, content = content)
}
