/*
 * Shows a modal list of fixed payment types as full-width buttons and disables those already in
 * formasJaAdicionadas. Tapping an enabled button passes its label to onSelect. Tapping outside the
 * dialog, or its empty confirm button, calls onDismiss. Selecting does not close the dialog
 * itself, so the caller decides when to hide it.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun DialogSelecaoTipoPagamento(
    formasJaAdicionadas: List<String>,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit
) {
    // Each label is both the button text and the value given to onSelect, so the entries in
    // formasJaAdicionadas must match these exact strings, accents and case included.
    val formas = listOf("DINHEIRO", "CHEQUE", "A PRAZO", "CARTÃO DÉBITO", "CARTÃO CRÉDITO", "PIX", "CONVÊNIO")

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { } },
        title = { },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                formas.forEach { forma ->
                    val isAdicionada = formasJaAdicionadas.contains(forma)
                    // A disabled button ignores clicks, so an already-added type can't be picked
                    // twice.
                    Button(
                        onClick = { onSelect(forma) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isAdicionada,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (isAdicionada) MaterialTheme.colorScheme.surfaceVariant else MaterialTheme.colorScheme.primary
                        )
                    ) {
                        Text(forma)
                    }
                }
            }
        }
    )
}
