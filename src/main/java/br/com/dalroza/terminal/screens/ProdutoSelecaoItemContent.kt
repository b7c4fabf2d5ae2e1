/*
 * Renders one row of a product-selection list. It looks up the product's selected entry in the
 * view model by code and shows a card with quantity, unit price and add, remove and price-edit
 * actions, followed by a divider. Price editing writes to two states owned by the caller: the
 * price text field value and the product being edited.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import br.com.dalroza.terminal.models.Produto
import br.com.dalroza.terminal.models.UsuarioPersistido
import br.com.dalroza.terminal.ui.viewmodels.ProdutoSelecaoViewModel
import br.com.dalroza.terminal.utils.formatarMoeda

class ProdutoSelecaoItemContent(
    private val items: List<Produto>,
    private val vm: ProdutoSelecaoViewModel,
    private val usuarioLogado: UsuarioPersistido?,
    private val novoPrecoValue: MutableState<TextFieldValue>,
    private val produtoParaEditar: MutableState<Produto?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val p = items[index]
        // A missing entry means the product is not selected, so the values below fall back to
        // defaults.
        val item = vm.itensSelecionados[p.codigo]

        // An entry with quantity 0.0 still counts as unselected, so it shows quantity 0.0 and
        // isSelected false.
        val isSelected = item != null && item.quantidade > 0.0
        val qtd = item?.quantidade ?: 0.0
        // When an entry exists, its unit price takes precedence over the catalog price p.preco.
        val preco = item?.valorUnitario ?: p.preco
        // With no logged-in user, price editing is disabled.
        val podeAlterarPreco = usuarioLogado?.alteraPrecoVenda ?: false

        ItemSelecaoCard(
            p = p,
            quantidade = qtd,
            valorUnitario = preco,
            estaSelecionado = isSelected,
            podeEditarPreco = podeAlterarPreco,
            onAdd = remember(vm, p) { { vm.adicionarOuAumentar(p) } },
            onRemove = remember(vm, p) { { vm.diminuirOuRemover(p) } },
            onEditPreco = remember(item, p) {
                {
                    // Quando iniciamos a edição, colocamos o cursor no final do texto
                    val initialText = (item?.valorUnitario ?: p.preco).formatarMoeda()
                    novoPrecoValue.value = TextFieldValue(
                        text = initialText,
                        selection = TextRange(initialText.length) // Cursor no fim
                    )
                    // This is set after the text value, so the field is already filled when a
                    // product to edit is set.
                    produtoParaEditar.value = p
                }
            }
        )
        HorizontalDivider(thickness = 0.5.dp, color = Color.LightGray.copy(alpha = 0.3f))
    }
}
