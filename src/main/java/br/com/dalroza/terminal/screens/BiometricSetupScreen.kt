/*
 * Builds the fingerprint enrollment offer as one card centered in a full-screen column. Its colors
 * are picked locally from darkMode, not from MaterialTheme. The screen holds no state, and each
 * button passes straight to a caller callback. The caller therefore decides whether enrollment
 * runs and where "AGORA NÃO" leads.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Offered after a login that asked to register the fingerprint. "ATIVAR BIOMETRIA" opens the
 * prompt through onSetupClick; "AGORA NÃO" leaves without it.
 */
@Composable
fun BiometricSetupScreen(darkMode: Boolean, onSetupClick: () -> Unit, onBackClick: () -> Unit) {
    // PALETA DE CORES LOCAL, como na LoginScreen
    val fundo = Color(if (darkMode) 0xFF121212 else 0xFFF8F9FA)
    // The card and title colors switch with darkMode, while the accent below stays the same in
    // both modes.
    val corCard = if (darkMode) Color(0xFF1E1E1E) else Color.White
    // The accent is used three ways: at 10% alpha for the circle behind the fingerprint, at full
    // strength for the icon tint and as the main button's container.
    val corAcento = Color(0xFF27AE60)
    val corTexto = if (darkMode) Color.White else Color(0xFF212121)

    // Center arrangement places the card vertically in the middle, and the 28 dp padding keeps the
    // full-width card off the screen edges.
    Column(
        modifier = Modifier.fillMaxSize().background(fundo).padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = corCard) {
            Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier.size(96.dp).background(corAcento.copy(alpha = 0.1f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon gets no content description because the title just below already
                    // names the action.
                    Icon(Icons.Default.Fingerprint, contentDescription = null, modifier = Modifier.size(56.dp), tint = corAcento)
                }
                Spacer(Modifier.height(20.dp))
                Text("Ativar Biometria", color = corTexto, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                // The explanation stays gray in both modes, unlike the title, which follows
                // corTexto.
                Text(
                    "Use sua digital para entrar neste terminal nos próximos acessos.",
                    color = Color.Gray, fontSize = 14.sp, textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(24.dp))
                // The button only forwards to onSetupClick and does no work of its own, so each
                // tap triggers the callback again.
                Button(
                    onClick = onSetupClick,
                    modifier = Modifier.fillMaxWidth().height(58.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = corAcento)
                ) {
                    Text("ATIVAR BIOMETRIA", fontWeight = FontWeight.Bold, color = Color.White)
                }
                Spacer(Modifier.height(8.dp))
                // The refusal is a plain text button in gray, so it sits visually below the accent
                // button.
                TextButton(onClick = onBackClick) {
                    Text("AGORA NÃO", color = Color.Gray, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
