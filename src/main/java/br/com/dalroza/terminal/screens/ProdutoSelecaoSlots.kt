package br.com.dalroza.terminal.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by ProdutoSelecaoScreen
/**
 * Keeping these lambdas as properties of an object means each is created once, so the same
 * instance is passed on every recomposition and callers can be skipped when nothing else changed.
 */
object ProdutoSelecaoSlots {
    /**
     * The RowScope receiver matches a button's content slot.
     */
    internal val saveButtonContent: @Composable RowScope.() -> Unit = { Text("SALVAR") }
    internal val cancelButtonContent: @Composable RowScope.() -> Unit = { Text("CANCELAR") }
    internal val ajustarPrecoTitle: @Composable () -> Unit = { Text("Ajustar Preço de Venda") }
    /**
     * The trailing space separates the currency symbol from the typed amount.
     */
    internal val currencyPrefix: @Composable () -> Unit = { Text("R$ ") }
    internal val valorUnitarioLabel: @Composable () -> Unit = { Text("Valor Unitário") }
    internal val selecionarProdutosTitle: @Composable () -> Unit = { Text("Selecionar Produtos", fontSize = 18.sp) }
    internal val closeIcon: @Composable () -> Unit = { Icon(Icons.Default.Close, "Fechar") }
    internal val confirmButtonContent: @Composable RowScope.() -> Unit = { Text("CONFIRMAR", fontWeight = FontWeight.Bold) }
    internal val searchPlaceholder: @Composable () -> Unit = { Text("O que você procura?") }
    /**
     * A null content description marks the icon as decorative, so accessibility services skip
     * it.
     */
    internal val inventoryIcon: @Composable () -> Unit = { Icon(Icons.Default.Inventory, null) }
    internal val clearIcon: @Composable () -> Unit = { Icon(Icons.Default.Clear, null, tint = Color.Gray) }
    internal val descricaoCheckIcon: @Composable () -> Unit = { Icon(Icons.Default.Check, null, modifier = Modifier.size(16.dp)) }
    internal val descricaoChipLabel: @Composable () -> Unit = { Text("Descrição") }
    internal val codigoCheckIcon: @Composable () -> Unit = { Icon(Icons.Default.Check, null, modifier = Modifier.size(16.dp)) }
    internal val codigoEanChipLabel: @Composable () -> Unit = { Text("Código / EAN") }
    internal val searchIcon: @Composable () -> Unit = { Icon(Icons.Default.Search, null) }
    /**
     * The LazyItemScope receiver makes this a list item, such as a loading row. fillMaxWidth
     * with center alignment keeps the 24dp spinner centered across the row.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = { Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(modifier = Modifier.size(24.dp)) } }
    internal val addToCartIcon: @Composable () -> Unit = { Icon(Icons.Default.AddShoppingCart, null, modifier = Modifier.size(24.dp)) }
    internal val decreaseIcon: @Composable () -> Unit = { Icon(Icons.Default.RemoveCircle, null, modifier = Modifier.size(30.dp), tint = Color.Red) }
    internal val increaseIcon: @Composable () -> Unit = { Icon(Icons.Default.AddCircle, null, modifier = Modifier.size(30.dp), tint = MaterialTheme.colorScheme.primary) }
}
