/*
 * Holds one shared set of ready-made composable lambdas for the budget form screen: icons, field
 * labels, placeholders and button contents. Each is a val on an object, so it is created once and
 * every caller gets the same lambda instance on each recomposition instead of a new one. The
 * lambdas take no input and keep no state. Callers only pass them as slot arguments to Material 3
 * components such as text fields, buttons and icon buttons.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Stateless composable lambdas shared by the budget form screen.
internal object OrcamentoFormSlots {
    /**
     * The contentDescription is null, so the icon gives screen readers no label of its own. Any
     * accessible name has to come from the component that shows it, and the same holds for the
     * other icons here that pass null.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, contentDescription = null)
    }

    /**
     * An empty lambda for a slot that requires a composable but should draw nothing.
     */
    internal val emptyTitle: @Composable () -> Unit = {}

    /**
     * Non-ASCII characters in this and the later strings are written as Unicode escapes, so the
     * source file stays ASCII-only.
     */
    internal val numeroOrcamentoLabel: @Composable () -> Unit = {
        Text("N\u00ba Or\u00e7amento")
    }

    internal val dataLabel: @Composable () -> Unit = {
        Text("Data")
    }

    internal val clienteLabel: @Composable () -> Unit = {
        Text("Cliente")
    }

    internal val clienteIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Person, contentDescription = null)
    }

    internal val clearClienteIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Clear, contentDescription = null)
    }

    internal val searchClienteIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null)
    }

    internal val vendedorLabel: @Composable () -> Unit = {
        Text("Vendedor")
    }

    internal val clearVendedorIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Clear, contentDescription = null)
    }

    internal val searchVendedorIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null)
    }

    internal val observacoesLabel: @Composable () -> Unit = {
        Text("Observa\u00e7\u00f5es do Or\u00e7amento")
    }

    internal val observacoesPlaceholder: @Composable () -> Unit = {
        Text("Digite aqui informa\u00e7\u00f5es adicionais...")
    }

    /**
     * Typed as a RowScope extension to match the content parameter of Material 3 buttons, which
     * place their children in a Row.
     */
    internal val saveButtonContent: @Composable RowScope.() -> Unit = {
        Text("SALVAR")
    }

    internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text("CANCELAR")
    }

    internal val editItemTitle: @Composable () -> Unit = {
        Text("Editar Item", fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * This icon and increaseQuantityIcon are the only icons here with a contentDescription, so
     * accessibility services can read them.
     */
    internal val decreaseQuantityIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Remove, contentDescription = "Menos", tint = Color.Red)
    }

    internal val quantidadeLabel: @Composable () -> Unit = {
        Text("Quantidade")
    }

    internal val increaseQuantityIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = "Mais", tint = Color(0xFF2E7D32))
    }

    internal val unidadeLabel: @Composable () -> Unit = {
        Text("Unid.")
    }

    internal val valorUnitarioLabel: @Composable () -> Unit = {
        Text("Valor Unit.")
    }

    internal val currencyPrefix: @Composable () -> Unit = {
        Text("R$")
    }

    /**
     * The receiving Row lays out an icon, an 8 dp gap and then the label; addPaymentButtonContent
     * uses the same arrangement.
     */
    internal val addProductButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("ADICIONAR PRODUTO")
    }

    /**
     * The tint is red at 0.7 alpha, which is lighter than the fully opaque red of
     * removePaymentIcon.
     */
    internal val removeItemIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, contentDescription = null, tint = Color.Red.copy(alpha = 0.7f))
    }

    /**
     * MaterialTheme.colorScheme.primary is read when the lambda runs inside a composition, so the
     * tint follows the theme around the call site. It is not fixed when the object is created.
     */
    internal val editItemIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
    }

    internal val addPaymentButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("ADICIONAR FORMA DE PAGAMENTO")
    }

    internal val removePaymentIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, contentDescription = null, tint = Color.Red)
    }
}
