/*
 * Draws one row of a lazy list as a rounded, full-width card for the TabelaGeral at the given
 * index, and tapping the card hands that item to onSelect.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.dalroza.terminal.models.TabelaGeral
import br.com.dalroza.terminal.ui.viewmodels.TabelaViewModel

@Composable
internal fun LazyItemScope.TabelaListItemContent(
    index: Int,
    items: List<TabelaGeral>,
    onSelect: (TabelaGeral) -> Unit,
    viewModel: TabelaViewModel
) {
    // The index must lie within the list's bounds, otherwise the lookup throws
    // IndexOutOfBoundsException.
    val t = items[index]
    val cardModifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 12.dp, vertical = 6.dp)

    // remember { } com key estável para não recriar a lambda a cada recomposição
    val onClick = remember(onSelect, t) { { onSelect(t) } }
    // Padding comes before clickable, so taps in the 12dp side and 6dp top and bottom margins fall
    // outside the clickable area.
    val clickableModifier = cardModifier.clickable(onClick = onClick)

    val defaultColors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    val defaultElevation = CardDefaults.cardElevation(1.dp)

    Card(
        modifier = clickableModifier,
        shape = RoundedCornerShape(12.dp),
        colors = defaultColors,
        elevation = defaultElevation
    ) {
        // The card body is drawn by TabelaCardContent, which receives the same item and the shared
        // viewModel.
        TabelaCardContent(t, viewModel)
    }
}
