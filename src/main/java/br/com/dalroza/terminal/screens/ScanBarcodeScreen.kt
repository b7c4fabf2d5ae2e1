/*
 * Opens the zxing scanner as soon as the screen enters composition and shows a waiting spinner
 * behind it until a result comes back. The launcher is created with
 * rememberLauncherForActivityResult and launched from a LaunchedEffect, which runs after
 * composition, so it is registered before launch is called.
 */
package br.com.dalroza.terminal.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

/**
 * Opens zxing's camera scanner as soon as the screen is shown. A read code goes to onScan; a
 * result without contents (the user backed out of the scanner) goes to onCancelar.
 */
@Composable
fun ScanBarcodeScreen(onScan: (String) -> Unit, onCancelar: () -> Unit) {
    val scanner = rememberLauncherForActivityResult(ScanContract()) { resultado ->
        val codigo = resultado.contents
        // contents is the only field read; only a null value is treated as a cancel.
        if (codigo == null) onCancelar() else onScan(codigo)
    }

    // Keyed on Unit, the scanner opens once per entry into composition and not again on
    // recomposition.
    LaunchedEffect(Unit) {
        scanner.launch(
            ScanOptions()
                .setPrompt("Aponte a câmera para o código de barras")
                .setBeepEnabled(true)
                .setOrientationLocked(false)
        )
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator()
        Text("Abrindo a câmera...", color = Color.Gray)
    }
}
