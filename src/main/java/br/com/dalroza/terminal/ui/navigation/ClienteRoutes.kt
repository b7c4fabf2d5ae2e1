/*
 * Connects the client list and client edit screens to ClienteDetalhadoViewModel and MainVm.
 * Screens change by writing a screen name to mainVm.telaAtual. Before the edit route opens the
 * generic table search or another screen, it stores "EDITAR_CLIENTE" in mainVm.telaDeRetorno. When
 * an edit reports a change, the list route reloads every client ordered by name and then clears
 * that flag.
 */
package br.com.dalroza.terminal.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import br.com.dalroza.terminal.screens.ClienteEditScreen
import br.com.dalroza.terminal.screens.ClienteListScreen
import br.com.dalroza.terminal.ui.viewmodels.ClienteDetalhadoViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.TabelaViewModel

@Composable
fun ClientesRoute(mainVm: MainVm, viewModel: ClienteDetalhadoViewModel) {
    // Recarrega a lista quando a edição de um cliente resultou em alteração
    val houveAlteracao = viewModel.resultadoEdicao.houveAlteracao

    // The effect restarts each time the flag flips, including when limparResultadoEdicao sets it
    // back to false, so the inner check skips that second run.
    LaunchedEffect(houveAlteracao) {
        if (viewModel.resultadoEdicao.houveAlteracao) {
            viewModel.executarPesquisaClientes("", "NOME", null) // Recarrega lista fresquinha
            // Clearing comes after the reload request so the next edit's change flips the key
            // again and is noticed.
            viewModel.limparResultadoEdicao()
        }
    }

    // Editing only asks the view model for the client's details and leaves telaAtual unchanged,
    // while adding resets the edit state before switching to "EDITAR_CLIENTE".
    ClienteListScreen(
        viewModel = viewModel,
        onBack = { mainVm.telaAtual = "MENU" },
        onSearch = { query, tipo -> viewModel.executarPesquisaClientes(query, tipo, null) },
        onEditCliente = { codigo -> viewModel.solicitarClienteDetalhado(codigo) },
        onAddCliente = { viewModel.iniciarNovoCliente(); mainVm.telaAtual = "EDITAR_CLIENTE" },
        clientes = viewModel.listaClientes,
        isSearching = viewModel.buscandoClientes,
        chegouAoFim = viewModel.fimDaListaClientes
    )
}

@Composable
fun EditarClienteRoute(mainVm: MainVm, viewModel: ClienteDetalhadoViewModel, tabelaVM: TabelaViewModel) {
    // Tab and scroll position are read from and written to the view model instead of screen state.
    // onConsultarTabela uses the cities title only for "GET_LIST_MUNICIPIO", and every other mode
    // gets "Consultar Tabela". Deletion wraps the code in a map under "codigo".
    ClienteEditScreen(
        cliente = viewModel.clienteEmEdicao,
        abaAtual = viewModel.abaEditClienteAtual,
        onMudarAba = { viewModel.abaEditClienteAtual = it },
        scrollPos = viewModel.scrollPosicaoEditCliente,
        onSalvarScroll = { viewModel.scrollPosicaoEditCliente = it },

        erro = viewModel.mensagemErro,
        onLimparErro = { viewModel.mensagemErro = null },
        onVoltar = {
            viewModel.mensagemErro = null
            mainVm.telaAtual = "CLIENTES"
        },

        onSalvar = { viewModel.enviarComandoCliente("SALVAR_CLIENTE", it) },
        onExcluir = { viewModel.enviarComandoCliente("EXCLUIR_CLIENTE", mapOf("codigo" to it)) },

        onConsultarTabela = { modoPesquisa ->
            val titulo = if (modoPesquisa == "GET_LIST_MUNICIPIO") "Consultar Cidades / Municípios" else "Consultar Tabela"
            mainVm.telaDeRetorno = "EDITAR_CLIENTE" // Sinaliza para voltar pra cá depois
            tabelaVM.abrirPesquisa(titulo, modoPesquisa, "")
            mainVm.telaAtual = "SEARCH_GENERICO"
        },
        onAbrirTela = { tela ->
            mainVm.telaDeRetorno = "EDITAR_CLIENTE" // Sinaliza para voltar pra cá depois
            mainVm.telaAtual = tela
        },
        onUpdateCliente = { viewModel.clienteEmEdicao = it }
    )
}
