/*
 * Connects the product edit screen to shared view model state. Every value the screen shows is
 * read from ProdutoViewModel, and every change is written back there, so the edited product, tab
 * and scroll position are kept in the view model rather than in the screen. Navigation works by
 * assigning MainVm.telaAtual. Search and barcode scan first prepare TabelaViewModel or
 * ProdutoViewModel, then switch the screen.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.screens.ProductEditScreen
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.ProdutoViewModel
import br.com.dalroza.terminal.ui.viewmodels.TabelaViewModel

@Composable
fun EditarProdutoRoute(
    mainVm: MainVm,
    produtoVM: ProdutoViewModel,
    tabelaVM: TabelaViewModel
) {
    // Save and delete both go through enviarComandoProduto with a command name. Save forwards the
    // screen's data as given, while delete sends only the product code, wrapped as mapOf("codigo"
    // to codigo).
    ProductEditScreen(
        produto = produtoVM.produtoEmEdicao,
        abaAtual = produtoVM.abaEditProdutoAtual,
        onAbaChange = { produtoVM.abaEditProdutoAtual = it },
        scrollPosicao = produtoVM.scrollPosicaoEditProduto,
        onScrollChange = { produtoVM.scrollPosicaoEditProduto = it },
        mensagemErro = produtoVM.mensagemErro,
        onDismissErro = { produtoVM.mensagemErro = null },
        onVoltar = { mainVm.telaAtual = "PRODUTOS" },
        onSalvar = { dados -> produtoVM.enviarComandoProduto("SALVAR_PRODUTO", dados) },
        onExcluir = { codigo -> produtoVM.enviarComandoProduto("EXCLUIR_PRODUTO", mapOf("codigo" to codigo)) },
        onSearchClick = { acao ->
            // Mapeia o comando da tela de edição para o título e ação de listagem do servidor
            val titulo = when (acao) {
                "GET_LIST_CST_ICMS" -> "Consultar CST ICMS"
                "GET_LIST_IPI"      -> "Consultar CST IPI"
                "GET_LIST_NCM"      -> "Consultar NCM"
                "GET_LIST_PIS"      -> "Consultar CST PIS"
                "GET_LIST_CST_IBS"  -> "Consultar CST IBS/CBS"
                "GET_LIST_COFINS"   -> "Consultar CST COFINS"
                "GET_LIST_CEST"     -> "Consultar CEST"
                "GET_LIST_CFOP"     -> "Consultar CFOP"
                "GET_LIST_CLAS_TRIB" -> "Consultar Classificação Tributária"
                "GET_LIST_ORI_ICMS"  -> "Consultar Origem ICMS"
                else                -> "Consultar Tabela"
            }

            // Para a classificação tributária, o CST IBS/CBS atual do produto pré-filtra a listagem
            val filtroTexto = if (acao == "GET_LIST_CLAS_TRIB") {
                // The filter is empty when no product is being edited or its cstIbsCbs is null,
                // and for every other action. For example, "GET_LIST_NCM" yields title "Consultar
                // NCM" and an empty filter. An unknown action gets the title "Consultar Tabela"
                // but is still passed on unchanged.
                produtoVM.produtoEmEdicao?.cstIbsCbs ?: ""
            } else ""

            // Inicia a pesquisa no ViewModel da tabela com o texto sugerido se houver
            tabelaVM.abrirPesquisa(titulo, acao, filtroTexto)
            mainVm.telaAtual = "SEARCH_GENERICO"
        },
        onNavegar = { rota -> mainVm.telaAtual = rota },
        onProdutoChange = { produtoAtualizado -> produtoVM.produtoEmEdicao = produtoAtualizado },
        onScanEan = {
            produtoVM.iniciarScanParaEdicao()
            mainVm.telaAtual = "SCAN_BARCODE"
        }
    )
}
