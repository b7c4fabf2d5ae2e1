/*
 * Shows a full-screen loading state: a progress spinner above the given message, on a background
 * picked from isDark. If the screen is still composed once TEMPO_LIMITE_CONEXAO_MS has passed, it
 * calls onTimeout a single time.
 */
package br.com.dalroza.terminal.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/** Longer than the 5 connection retries 3 s apart, so only a server that never answers hits it. */
const val TEMPO_LIMITE_CONEXAO_MS = 30_000L

@Composable
fun LoadingScreen(mensagem: String, isDark: Boolean, onTimeout: () -> Unit) {
    // Keeps the newest onTimeout, so the timer that is launched once still calls the callback
    // passed by the latest recomposition, not the one from the first.
    val aoEsgotar = rememberUpdatedState(onTimeout)
    // Keyed on Unit, the timer starts once per entry into composition, and a new mensagem does not
    // restart it. Leaving composition cancels the delay, so onTimeout is not called.
    LaunchedEffect(Unit) {
        delay(TEMPO_LIMITE_CONEXAO_MS)
        aoEsgotar.value()
    }
    Column(
        modifier = Modifier.fillMaxSize().background(if (isDark) Color(0xFF121212) else Color(0xFFF8F9FA)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(color = Color(0xFF27AE60))
        Spacer(Modifier.height(16.dp))
        Text(mensagem, color = if (isDark) Color.White else Color.Black)
    }
}
