/*
 * Renders an item's codigo as a bold, padded label in the onSecondaryContainer color, using
 * labelMedium typography.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import br.com.dalroza.terminal.models.TabelaGeral

@Composable
internal fun TabelaCodigoLabel(item: TabelaGeral) {
    // The spaces on both sides of the text widen the label beyond its padding. For example, codigo
    // 42 shows as " CÓDIGO: 42 ".
    Text(
        text = " CÓDIGO: ${item.codigo} ",
        style = MaterialTheme.typography.labelMedium,
        fontWeight = FontWeight.ExtraBold,
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
    )
}
