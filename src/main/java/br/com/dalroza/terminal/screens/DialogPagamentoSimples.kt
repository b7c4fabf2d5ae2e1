/*
 * Shows a payment dialog titled with tipo, where the user edits a money amount before confirming
 * it. The field starts with valorSugerido formatted by formatarMoeda(2). Each edit is parsed with
 * toMoedaDouble(2) and formatted again, so the field only ever holds formatted text, with the
 * cursor kept at the end. Confirming hands the parsed Double to onConfirmar.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue

import br.com.dalroza.terminal.utils.formatarMoeda
import br.com.dalroza.terminal.utils.toMoedaDouble

/**
 * The dialog never hides itself: it stays on screen while the caller keeps composing it, so both
 * callbacks must clear the caller's visibility state.
 */
@Composable
fun DialogPagamentoSimples(
    tipo: String,
    valorSugerido: Double,
    onDismiss: () -> Unit,
    onConfirmar: (Double) -> Unit
) {
    // remember has no key, so a later change to valorSugerido is ignored while the dialog stays
    // composed; the cursor sits at the end so typing appends.
    var campoValor by remember { mutableStateOf(TextFieldValue(valorSugerido.formatarMoeda(2), TextRange(valorSugerido.formatarMoeda(2).length))) }

    // A back press or a tap outside the dialog calls onDismiss, the same as Cancelar.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = {
                val valorFinal = campoValor.text.toMoedaDouble(2)
                onConfirmar(valorFinal)
            }) {
                // Confirming parses the current field text again with toMoedaDouble(2), rather
                // than keeping a separate numeric state.
                Text("Confirmar")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancelar discards the edited amount without calling onConfirmar.
                Text("Cancelar")
            }
        },
        title = {
            Text(
                text = tipo,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            OutlinedTextField(
                value = campoValor,
                onValueChange = { novoValor ->
                    val valorDigitado = novoValor.text.toMoedaDouble(2)
                    val textoFormatado = valorDigitado.formatarMoeda(2)
                    campoValor = TextFieldValue(
                        text = textoFormatado,
                        selection = TextRange(textoFormatado.length)
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                textStyle = LocalTextStyle.current.copy(fontWeight = FontWeight.Bold),
                label = { Text("Valor a ser Pago") },
                prefix = { Text("R$ ") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )
        }
    )
}
