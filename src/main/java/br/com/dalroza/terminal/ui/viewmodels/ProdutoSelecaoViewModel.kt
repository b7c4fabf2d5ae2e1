/*
 * Holds the product selection screen's state as Compose observable state: a paged product list
 * loaded over the socket repository, and a map of selected budget items keyed by product code. A
 * search sends a GET_LIST_PRODUTOS request and returns at once. The reply arrives later through
 * processarResposta, which fills or extends the list and then clears the busy flag and search
 * state. carregarMais asks for the next page using the last listed code as a cursor, and
 * searchState tells both halves whether to append or replace. The selection methods recompute each
 * item's total from its quantity and unit price.
 */
package br.com.dalroza.terminal.ui.viewmodels

import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel

import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.BuscaProdutosPayload
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.ItemOrcamento
import br.com.dalroza.terminal.models.ListaProdutosResponse
import br.com.dalroza.terminal.models.Produto
import br.com.dalroza.terminal.models.RequestEnvelope
import br.com.dalroza.terminal.session.SessionManager

import com.google.gson.Gson

class ProdutoSelecaoViewModel : ViewModel() {
    private val repository = SocketRepository
    private val gson = Gson()

    // --- ESTADOS ---
    val itensSelecionados = mutableStateMapOf<String, ItemOrcamento>()
    val listaProdutos = mutableStateListOf<Produto>()

    var buscandoProdutos by mutableStateOf(false)
    var fimDaListaProdutos by mutableStateOf(false)
    var searchState by mutableStateOf(SearchState.SEARCH_IDLE)
    var ultimoQuery by mutableStateOf("")
    var ultimoTipo by mutableStateOf("DESCRICAO")

    var mensagemErro by mutableStateOf<String?>(null)

    /**
     * Both totals are summed again on every read, so they always match the current map.
     */
    val totalItensSelecionados: Double get() = itensSelecionados.values.sumOf { it.quantidade }
    val valorTotalSelecionado: Double get() = itensSelecionados.values.sumOf { it.valorTotal }

    // --- LÓGICA DE PESQUISA ---
    fun executarPesquisaProdutos(query: String, tipo: String, ultimo: String? = null) {
        // A fresh search with no cursor that is not a scroll empties the list and stores the query
        // and type, so carregarMais can repeat them on later pages.
        if (ultimo == null && searchState != SearchState.SEARCH_SCROLL) {
            listaProdutos.clear()
            fimDaListaProdutos = false
            ultimoQuery = query
            ultimoTipo = tipo
        }

        // This stays true until the finally block in processarResposta runs, and carregarMais
        // checks it so no second page is requested while one is pending.
        buscandoProdutos = true
        val envelope = RequestEnvelope(
            usuario = SessionManager.getUserId(),
            acao = "GET_LIST_PRODUTOS",
            programa = "PDVEXEC013",
            empresa = 0,
            terminalSessionId = "TRM-RPS-APP",
            dados = BuscaProdutosPayload(query, tipo, ultimo)
        )
        // Nothing comes back here; the reply is handled asynchronously by processarResposta.
        repository.enviar(envelope)
    }

    /**
     * Pesquisa o produto pelo código de barras lido.
     */
    fun onBarcodeLido(codigo: String) {
        searchState = SearchState.SEARCH_BARCODE
        executarPesquisaProdutos(codigo, "BARRAS")
    }

    /**
     * Processa os dados vindos do desktop; em caso de falha preenche mensagemErro.
     */
    fun processarResposta(envelope: DesktopResponse): String? {
        if (envelope.acao == "GET_LIST_PRODUTOS") {
            try {
                val response = gson.fromJson(envelope.resultado, ListaProdutosResponse::class.java)
                if (response.status) {
                    // Scroll replies are appended and any other reply replaces the list. The check
                    // must come before the finally block resets searchState to idle.
                    if (searchState != SearchState.SEARCH_SCROLL) listaProdutos.clear()
                    listaProdutos.addAll(response.produtos)
                    fimDaListaProdutos = response.finalDaLista
                } else {
                    mensagemErro = "Erro ao buscar produtos"
                }
            } catch (e: Exception) {
                Log.e("RPS_ERROR", "Erro no ProdutoSelecaoVM: ${e.message}")
                // A parse failure and a false status both produce the same message for the screen.
                mensagemErro = "Erro ao buscar produtos"
            } finally {
                buscandoProdutos = false
                // This reset runs on success and on failure, so the screen can always search
                // again.
                searchState = SearchState.SEARCH_IDLE
            }
        }
        // The method returns null for every envelope, and other actions are ignored.
        return null
    }

    fun carregarMais() {
        // No request is made when the list is finished, a request is pending, or there is no last
        // item to use as the cursor.
        if (!fimDaListaProdutos && !buscandoProdutos && listaProdutos.isNotEmpty()) {
            searchState = SearchState.SEARCH_SCROLL
            executarPesquisaProdutos(ultimoQuery, ultimoTipo, listaProdutos.last().codigo)
        }
    }

    fun adicionarOuAumentar(p: Produto) {
        val atual = itensSelecionados[p.codigo]
        // For example, an existing quantity of 2 at 5.0 becomes 3 with a total of 15.0.
        itensSelecionados[p.codigo] = if (atual != null) {
            atual.copy(
                quantidade = atual.quantidade + 1,
                valorTotal = (atual.quantidade + 1) * atual.valorUnitario
            )
        } else {
            ItemOrcamento(
                codigo = p.codigo,
                descricao = p.descricao,
                quantidade = 1.0,
                unidade = p.unidade,
                valorUnitario = p.preco,
                valorTotal = p.preco
            )
        }
    }

    fun diminuirOuRemover(p: Produto) {
        val atual = itensSelecionados[p.codigo] ?: return
        // A quantity of 3 becomes 2 and its total is recomputed; a quantity of 1 or less removes
        // the entry.
        if (atual.quantidade > 1) {
            itensSelecionados[p.codigo] = atual.copy(
                quantidade = atual.quantidade - 1,
                valorTotal = (atual.quantidade - 1) * atual.valorUnitario
            )
        } else {
            itensSelecionados.remove(p.codigo)
        }
    }

    fun atualizarPrecoItem(p: Produto, novoPreco: Double) {
        val atual = itensSelecionados[p.codigo]
        // Only products already selected are repriced; calls for any other product do nothing.
        if (atual != null) {
            itensSelecionados[p.codigo] = atual.copy(
                valorUnitario = novoPreco,
                valorTotal = atual.quantidade * novoPreco
            )
        }
    }

    fun limparSelecao() {
        // Selection, list, error and search state are reset, while ultimoQuery, ultimoTipo and
        // buscandoProdutos are kept.
        itensSelecionados.clear()
        listaProdutos.clear()
        fimDaListaProdutos = false
        mensagemErro = null
        searchState = SearchState.SEARCH_IDLE
    }
}
