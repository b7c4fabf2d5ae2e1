/*
 * Renders one CentroCusto row of a lazy list as a clickable card. The list and selection callback
 * are fixed at construction, and invoke is called with an index to pick the item. Clicking runs a
 * CentroCustoSelectAction built from the callback and that item, and CentroCustoCardContent draws
 * the card body.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.dalroza.terminal.models.CentroCusto

internal class CentroCustoItem(
    private val items: List<CentroCusto>,
    private val onSelect: (CentroCusto) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws IndexOutOfBoundsException unless i lies in 0 until items.size, so indexes must
        // come from this same list.
        val custo = items[i]
        val itemModifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
        // Keyed on onSelect and custo, so the click action is rebuilt only when either changes,
        // not on every recomposition.
        val onClick = remember(onSelect, custo) { CentroCustoSelectAction(onSelect, custo) }
        Card(
            modifier = itemModifier.clickable(onClick = onClick),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
        ) {
            CentroCustoCardContent(custo)
        }
    }
}
