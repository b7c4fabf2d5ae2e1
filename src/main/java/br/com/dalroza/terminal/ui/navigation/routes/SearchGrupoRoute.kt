package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.screens.GrupoListScreen
import br.com.dalroza.terminal.ui.viewmodels.GrupoViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.ProdutoViewModel

@Composable
fun SearchGrupoRoute(
    mainVm: MainVm,
    grupoVM: GrupoViewModel,
    produtoVM: ProdutoViewModel
) {
    // Both callbacks always return to EDITAR_PRODUTO, whatever screen opened the list. With no
    // product in edit, the selected group is discarded.
    GrupoListScreen(
        viewModel = grupoVM,
        onSelecionar = { grupoSelecionado ->
            // Injeta o código e a descrição na ficha do produto
            produtoVM.produtoEmEdicao = produtoVM.produtoEmEdicao?.copy(
                idGrupo = grupoSelecionado.codigo,
                descGrupo = grupoSelecionado.descricao
            )
            // Volta para a ficha
            mainVm.telaAtual = "EDITAR_PRODUTO"
        },
        onVoltar = {
            // Cancela a seleção e volta para a ficha
            mainVm.telaAtual = "EDITAR_PRODUTO"
        }
    )

}
