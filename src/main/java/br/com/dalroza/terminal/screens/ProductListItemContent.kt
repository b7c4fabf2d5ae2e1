/*
 * Renders one row of a lazy product list, chosen by index, as a product item followed by a faint
 * divider. The row's edit action passes the product's code to onEditProduct.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import br.com.dalroza.terminal.models.Produto

class ProductListItemContent(private val items: List<Produto>, private val onEditProduct: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this lookup throws.
        val p = items[index]
        ProductItem(
            p = p,
            onEditClick = remember(onEditProduct) { { codigo: String -> onEditProduct(codigo) } }
        )
        HorizontalDivider(
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.3f)
        )
    }
}
