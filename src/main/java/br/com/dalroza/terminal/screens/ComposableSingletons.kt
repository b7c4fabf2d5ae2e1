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

/**
 * Keeping these lambdas as properties of an object means each is created once, so the same
 * instance is passed on every recomposition and callers can be skipped when nothing else changed.
 */
object ComposableSingletons {

    // Shared composable lambdas used by ProdutoSelecaoScreen
    object ProdutoSelecaoScreen {
        /**
         * The RowScope receiver matches a button's content slot.
         */
        internal val `lambda$_117220332`: @Composable RowScope.() -> Unit = { Text("SALVAR") }
        internal val `lambda$_81929693`: @Composable RowScope.() -> Unit = { Text("CANCELAR") }
        internal val `lambda$_238014936`: @Composable () -> Unit = { Text("Ajustar Preço de Venda") }
        /**
         * The trailing space separates the currency symbol from the typed amount.
         */
        internal val `lambda$_1293221048`: @Composable () -> Unit = { Text("R$ ") }
        internal val `lambda$_506425799`: @Composable () -> Unit = { Text("Valor Unitário") }
        internal val `lambda$1250739662`: @Composable () -> Unit = { Text("Selecionar Produtos", fontSize = 18.sp) }
        internal val `lambda$1862327247`: @Composable () -> Unit = { Icon(Icons.Default.Close, "Fechar") }
        internal val `lambda$1092072592`: @Composable RowScope.() -> Unit = { Text("CONFIRMAR", fontWeight = FontWeight.Bold) }
        internal val `lambda$2070700301`: @Composable () -> Unit = { Text("O que você procura?") }
        /**
         * A null content description marks the icon as decorative, so accessibility services skip
         * it.
         */
        internal val `lambda$677766892`: @Composable () -> Unit = { Icon(Icons.Default.Inventory, null) }
        internal val `lambda$1187871215`: @Composable () -> Unit = { Icon(Icons.Default.Clear, null, tint = Color.Gray) }
        internal val `lambda$_1653275584`: @Composable () -> Unit = { Icon(Icons.Default.Check, null, modifier = Modifier.size(16.dp)) }
        internal val `lambda$_980103637`: @Composable () -> Unit = { Text("Descrição") }
        internal val `lambda$_2147287479`: @Composable () -> Unit = { Icon(Icons.Default.Check, null, modifier = Modifier.size(16.dp)) }
        internal val `lambda$_976067678`: @Composable () -> Unit = { Text("Código / EAN") }
        internal val `lambda$_406562838`: @Composable () -> Unit = { Icon(Icons.Default.Search, null) }
        /**
         * The LazyItemScope receiver makes this a list item, such as a loading row. fillMaxWidth
         * with center alignment keeps the 24dp spinner centered across the row.
         */
        internal val `lambda$_1342489523`: @Composable LazyItemScope.() -> Unit = { Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(modifier = Modifier.size(24.dp)) } }
        internal val `lambda$828371399`: @Composable () -> Unit = { Icon(Icons.Default.AddShoppingCart, null, modifier = Modifier.size(24.dp)) }
        internal val `lambda$_676159129`: @Composable () -> Unit = { Icon(Icons.Default.RemoveCircle, null, modifier = Modifier.size(30.dp), tint = Color.Red) }
        internal val `lambda$48853470`: @Composable () -> Unit = { Icon(Icons.Default.AddCircle, null, modifier = Modifier.size(30.dp), tint = MaterialTheme.colorScheme.primary) }
    }
}
