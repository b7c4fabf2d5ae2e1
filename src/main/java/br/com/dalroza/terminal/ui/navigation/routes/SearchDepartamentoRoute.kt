/*
 * Wires the department list into product editing: picking a department writes its code and
 * description into the product being edited, and both selecting and going back return to the
 * "EDITAR_PRODUTO" screen.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import br.com.dalroza.terminal.models.Departamento
import br.com.dalroza.terminal.screens.DepartamentoListScreen
import br.com.dalroza.terminal.ui.viewmodels.DepartamentoViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.ProdutoViewModel

@Composable
fun SearchDepartamentoRoute(
    mainVm: MainVm,
    departamentoVM: DepartamentoViewModel,
    produtoVM: ProdutoViewModel
) {
    // Keyed on produtoVM and mainVm, so the lambda is rebuilt only when one of those instances
    // changes.
    val onSelect = remember(produtoVM, mainVm) {
        { depto: Departamento ->
            produtoVM.produtoEmEdicao = produtoVM.produtoEmEdicao?.copy(
                idDepartamento = depto.codigo,
                descDepartamento = depto.descricao
            )
            mainVm.telaAtual = "EDITAR_PRODUTO"
        }
    }

    val onBack = remember(mainVm) {
        { mainVm.telaAtual = "EDITAR_PRODUTO" }
    }

    DepartamentoListScreen(departamentoVM, onSelect, onBack)
}
