package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import br.com.dalroza.terminal.models.ProdutoDetalhado
import br.com.dalroza.terminal.screens.ProductListScreen
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.ProdutoViewModel
import br.com.dalroza.terminal.ui.viewmodels.TipoAlteracao

/**
 * Rota da lista de produtos
 */
@Composable
fun ProdutosRoute(
    mainVm: MainVm,
    produtoVM: ProdutoViewModel
) {
    // ✅ Observa retorno da edição e atualiza lista automaticamente
    LaunchedEffect(Unit) {
        // With the Unit key this runs once each time the route enters composition, so
        // resultadoEdicao is read only on entry, not while the list is showing.
        val resultado = produtoVM.resultadoEdicao
        if (resultado.houveAlteracao) {
            // For EDICAO and EXCLUSAO, a null codigoProduto leaves the list unchanged, but the
            // result is still cleared.
            when (resultado.tipo) {
                TipoAlteracao.EDICAO -> {
                    // Atualiza o produto editado na lista
                    resultado.codigoProduto?.let { codigo ->
                        produtoVM.atualizarProdutoNaLista(codigo)
                    }
                }
                TipoAlteracao.NOVO -> {
                    // Reinicia busca para incluir o novo produto na listagem
                    produtoVM.iniciarBuscaInicial()
                }
                // This edits the loaded list in place without a new search.
                TipoAlteracao.EXCLUSAO -> {
                    // Remove item da lista local
                    resultado.codigoProduto?.let { codigo ->
                        produtoVM.listaProdutos.removeAll { it.codigo == codigo }
                    }
                }
                else -> {
                    // Sem ação necessária
                }
            }
            // Limpa o resultado após processar
            produtoVM.limparResultadoEdicao()
        }
    }

    // onBack resets jaInicializouBusca, so the flag does not carry into the next visit.
    ProductListScreen(
        produtoVM = produtoVM,
        onBack = {
            produtoVM.limparEstado()
            produtoVM.jaInicializouBusca = false
            mainVm.telaAtual = "MENU"
        },
        onSearch = { filtro, tipo, manterSessao ->
            // ✅ Passa o tipo de pesquisa diretamente para o ViewModel
            produtoVM.executarPesquisaProdutos(filtro, tipo, manterSessao)
        },
        onEditProduct = { referencia ->
            produtoVM.solicitarProdutoDetalhado(referencia)
        },
        onAddProduct = {
            // ✅ Inicializa um produto novo
            produtoVM.produtoEmEdicao = ProdutoDetalhado()
            mainVm.telaAtual = "EDITAR_PRODUTO"
        },
        onScanClick = {
            mainVm.telaAtual = "SCAN_BARCODE"
        },
        // ✅ Estados de lista
        produtos = produtoVM.listaProdutos,
        isSearching = produtoVM.buscandoProdutos,
        chegouAoFim = produtoVM.fimDaListaProdutos
    )
}
