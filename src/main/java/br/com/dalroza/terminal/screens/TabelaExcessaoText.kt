/*
 * Renders the text inside the excessao chip: the given tag, then the item's excessao value, bold
 * and in the caller's color.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import br.com.dalroza.terminal.models.TabelaGeral

@Composable
internal fun TabelaExcessaoText(labelTag: String, item: TabelaGeral, textColor: Color) {
    // With tag "UF" and excessao "SP" this shows " UF: SP ". A null excessao would print as
    // "null", but the badge only calls this after its blank check.
    Text(
        text = " $labelTag: ${item.excessao} ",
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.ExtraBold,
        color = textColor,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
    )
}
