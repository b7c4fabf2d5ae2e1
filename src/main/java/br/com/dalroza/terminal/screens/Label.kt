package br.com.dalroza.terminal.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Text for a text field's label slot.
 */
@Composable
fun Label(text: String) {
    Text(text)
}
