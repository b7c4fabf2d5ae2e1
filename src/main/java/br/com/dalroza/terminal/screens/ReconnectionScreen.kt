/*
 * Shows the connection-failure screen: the error text held by MainVm, a spinner and attempt
 * counter while SocketViewModel is retrying, and two ways out. TENTAR NOVAMENTE hands control to
 * onConnect and is disabled during automatic retries. CONFIGURAÇÕES cancels those retries, closes
 * SocketRepository and then switches MainVm.telaAtual to the settings screen. Everything shown is
 * read from the two view models passed in.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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

import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.SocketViewModel

/**
 * Shown when the connection could not be made or was lost: the friendly message, the attempts
 * while SocketViewModel retries, a retry button and the way back to the company settings.
 */
@Composable
fun ReconnectionScreen(mainVm: MainVm, socketVm: SocketViewModel, onConnect: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(28.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon has no content description because the heading text below it already states the
        // problem to screen readers.
        Icon(Icons.Default.CloudOff, contentDescription = null, modifier = Modifier.size(72.dp), tint = Color(0xFFD32F2F))
        Spacer(Modifier.height(16.dp))
        Text("SEM CONEXÃO COM O SERVIDOR", fontWeight = FontWeight.Black, fontSize = 18.sp, color = MaterialTheme.colorScheme.onBackground)
        Spacer(Modifier.height(12.dp))
        // The body text is whatever message MainVm last stored, so the cause of the failure is
        // described there and not on this screen.
        Text(mainVm.mensagemErroGlobal, textAlign = TextAlign.Center, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(24.dp))

        // The spinner and counter appear only while socketVm reports a retry in progress;
        // otherwise the retry button follows the message directly.
        if (socketVm.isReconnecting) {
            CircularProgressIndicator(modifier = Modifier.size(32.dp), color = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.height(8.dp))
            // With reconnectionAttempts 2 and maxAttempts 5, this reads "Tentativa 2 de 5...".
            Text("Tentativa ${socketVm.reconnectionAttempts} de ${socketVm.maxAttempts}...", fontSize = 13.sp, color = Color.Gray)
            Spacer(Modifier.height(16.dp))
        }

        // The button is disabled while reconnecting, so a manual attempt cannot start on top of an
        // automatic one that is still running.
        Button(
            onClick = onConnect,
            enabled = !socketVm.isReconnecting,
            modifier = Modifier.fillMaxWidth().height(58.dp),
            shape = RoundedCornerShape(16.dp)
        ) {
            Icon(Icons.Default.Refresh, contentDescription = null)
            Spacer(Modifier.size(8.dp))
            Text("TENTAR NOVAMENTE", fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(8.dp))
        // Stops the pending retries and closes the connection before leaving, as the time-out
        // does, so no late failure reopens this screen.
        TextButton(onClick = {
            socketVm.cancelarReconexao()
            SocketRepository.fechar()
            mainVm.telaAtual = "CONFIG"
        }) {
            Icon(Icons.Default.Settings, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.size(6.dp))
            Text("CONFIGURAÇÕES")
        }
    }
}
