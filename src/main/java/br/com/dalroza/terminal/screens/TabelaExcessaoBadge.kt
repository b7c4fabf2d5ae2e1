/*
 * Draws a small rounded chip showing an item's excessao value, or nothing when that value is null
 * or blank. The tag and colors depend on the view model's current table action: GET_LIST_MUNICIPIO
 * gives a "UF" tag on tertiary colors, and any other action gives "EX" on error colors.
 * TabelaExcessaoText renders the text.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.dalroza.terminal.models.TabelaGeral
import br.com.dalroza.terminal.ui.viewmodels.TabelaViewModel

@Composable
internal fun TabelaExcessaoBadge(item: TabelaGeral, viewModel: TabelaViewModel) {
    // Null, empty and whitespace-only values skip the whole block, including the spacer, so no gap
    // is left.
    if (!item.excessao.isNullOrBlank()) {
        Spacer(modifier = Modifier.width(8.dp))

        // Only an exact string match selects the municipio styling.
        val isMunicipio = viewModel.acaoTabelaAtual == "GET_LIST_MUNICIPIO"
        val labelTag = if (isMunicipio) "UF" else "EX"
        val chipColor = if (isMunicipio) {
            MaterialTheme.colorScheme.tertiaryContainer
        } else {
            MaterialTheme.colorScheme.errorContainer
        }
        val textColor = if (isMunicipio) {
            MaterialTheme.colorScheme.onTertiaryContainer
        } else {
            MaterialTheme.colorScheme.onErrorContainer
        }

        Surface(
            shape = RoundedCornerShape(4.dp),
            color = chipColor,
        ) {
            TabelaExcessaoText(labelTag, item, textColor)
        }
    }
}
