/*
 * Holds Compose state for product search, paging and editing, and turns user actions into
 * RequestEnvelope messages sent through SocketRepository. Sending returns nothing; the caller
 * passes each DesktopResponse to processarResposta, which fills listaProdutos, produtoEmEdicao or
 * resultadoEdicao by acao and may return a screen name. searchState links the two halves: it is
 * set before a list request, read when the reply arrives to choose between replacing and extending
 * the list, and then reset to SEARCH_IDLE. buscandoProdutos stays true from send to reply.
 */
package br.com.dalroza.terminal.ui.viewmodels

import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.BuscaProdutosPayload
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.GenericResponse
import br.com.dalroza.terminal.models.ListaProdutosResponse
import br.com.dalroza.terminal.models.Produto
import br.com.dalroza.terminal.models.ProdutoDetalhado
import br.com.dalroza.terminal.models.RequestEnvelope
import br.com.dalroza.terminal.session.SessionManager

import com.google.gson.Gson

class ProdutoViewModel : ViewModel() {
    /**
     * SocketRepository is referenced as an object, not constructed, so every view model sends
     * through the same instance.
     */
    private val repository = SocketRepository
    private val gson = Gson()

    // Estados de PESQUISA
    var isScanningForField by mutableStateOf(false)
    var resultadoEdicao by mutableStateOf(ResultadoEdicao())
    /**
     * limparEstado does not reset this flag, so the first search runs only once for this view
     * model.
     */
    var jaInicializouBusca by mutableStateOf(false)
    var scannerAtivo by mutableStateOf(false)
    var produtoEmEdicao by mutableStateOf<ProdutoDetalhado?>(null)

    val listaProdutos = mutableStateListOf<Produto>()
    var buscandoProdutos by mutableStateOf(false)
    var fimDaListaProdutos by mutableStateOf(false)
    var searchState by mutableStateOf(SearchState.SEARCH_IDLE)
    var mensagemErro by mutableStateOf<String?>(null)

    // Estados de EDIÇÃO
    var abaEditProdutoAtual by mutableStateOf(0)
    var scrollPosicaoEditProduto by mutableStateOf(0)
    var ultimoQuery by mutableStateOf("")
    /**
     * ultimoQuery and ultimoTipo are saved by each new search, so carregarMais asks for later
     * pages with the same filter.
     */
    var ultimoTipo by mutableStateOf("DESCRICAO")
    fun onBarcodeLido(codigo: String) {
        searchState = SearchState.SEARCH_BARCODE
        // SEARCH_BARCODE is set first, so executarPesquisaProdutos treats this as a new search: it
        // clears the list and saves "BARRAS" as ultimoTipo.
        executarPesquisaProdutos(codigo, "BARRAS", null)
    }

    fun iniciarScanParaEdicao() {
        isScanningForField = true
        scannerAtivo = true
    }

    fun iniciarBuscaInicial() {
        if (jaInicializouBusca) return
        jaInicializouBusca = true
        searchState = SearchState.SEARCH_INIT
        listaProdutos.clear()
        fimDaListaProdutos = false
        executarPesquisaProdutos("", "DESCRICAO", null)
    }

    fun carregarMais() {
        // Barcode results are not paged. An empty list has no last codigo to resume from, and no
        // page is asked for while one is loading or after the last one.
        if (searchState == SearchState.SEARCH_BARCODE || listaProdutos.isEmpty() || buscandoProdutos || fimDaListaProdutos) return
        searchState = SearchState.SEARCH_SCROLL
        executarPesquisaProdutos(ultimoQuery, ultimoTipo, listaProdutos.last().codigo)
    }

    fun executarPesquisaProdutos(query: String, tipo: String, ultimo: String?) {
        // A null ultimo outside scroll state starts a new search. Otherwise ultimo is the last
        // codigo shown: if the list ends at codigo "120", the payload is (query, tipo, "120").
        if (ultimo == null && searchState != SearchState.SEARCH_SCROLL) {
            listaProdutos.clear()
            fimDaListaProdutos = false
            ultimoQuery = query
            ultimoTipo = tipo
        }
        buscandoProdutos = true
        // The user id and action name vary; the other routing fields are the same in all three
        // requests of this class.
        val envelope = RequestEnvelope(
            SessionManager.getUserId(), "GET_LIST_PRODUTOS",
            "PDVEXEC013", 0, "TRM-RPS-APP",
            BuscaProdutosPayload(query, tipo, ultimo)
        )
        // The reply is handled later in processarResposta, whose finally block sets
        // buscandoProdutos back to false.
        repository.enviar(envelope)
    }

    /**
     * The tab, the scroll and the old product are reset first, so the edit screen opens at tab 0
     * and does not show stale data before the reply sets produtoEmEdicao.
     */
    fun solicitarProdutoDetalhado(codigo: String) {
        abaEditProdutoAtual = 0
        scrollPosicaoEditProduto = 0
        produtoEmEdicao = null
        val envelope = RequestEnvelope(
            SessionManager.getUserId(), "GET_PRODUTO_DETALHADO",
            "PDVEXEC013", 0, "TRM-RPS-APP",
            mapOf("codigo" to codigo)
        )
        repository.enviar(envelope)
    }

    fun enviarComandoProduto(acao: String, dados: Any) {
        val envelope = RequestEnvelope(
            SessionManager.getUserId(), acao,
            "PDVEXEC013", 0, "TRM-RPS-APP",
            dados
        )
        repository.enviar(envelope)
    }

    /**
     * SEARCH_INIT makes this a new search by CODIGO, so the reply replaces the whole list with the
     * matching rows.
     */
    fun atualizarProdutoNaLista(codigo: String) {
        searchState = SearchState.SEARCH_INIT
        executarPesquisaProdutos(codigo, "CODIGO", null)
    }

    fun limparResultadoEdicao() { resultadoEdicao = ResultadoEdicao() }

    /**
     * Returns "EDITAR_PRODUTO" or "PRODUTOS" when the screen should change. It returns null for an
     * unknown or missing acao, status false, or a reply that fails to parse.
     */
    fun processarResposta(envelope: DesktopResponse): String? {
        val acao = envelope.acao ?: return null
        when (acao) {
            "GET_LIST_PRODUTOS" -> {
                // The finally block clears the busy flag and resets the state even when parsing
                // throws; otherwise carregarMais would stay blocked.
                try {
                    val response = gson.fromJson(envelope.resultado, ListaProdutosResponse::class.java)
                    if (response.status) {
                        // Only a scroll reply is appended. For example, 30 rows plus a scroll page
                        // of 20 gives 50, while any other reply leaves just its own 20.
                        if (searchState != SearchState.SEARCH_SCROLL) listaProdutos.clear()
                        listaProdutos.addAll(response.produtos)
                        fimDaListaProdutos = response.finalDaLista
                    }
                } catch (e: Exception) { Log.e("RPS_ERROR", "Erro lista produtos: ${e.message}") }
                finally { buscandoProdutos = false; searchState = SearchState.SEARCH_IDLE }
            }
            "GET_PRODUTO_DETALHADO" -> {
                try {
                    produtoEmEdicao = gson.fromJson(envelope.resultado, ProdutoDetalhado::class.java)
                    return "EDITAR_PRODUTO"
                } catch (e: Exception) { Log.e("RPS_ERROR", "Erro detalhe produto: ${e.message}") }
            }
            "SALVAR_PRODUTO", "EXCLUIR_PRODUTO" -> {
                try {
                    val response = gson.fromJson(envelope.resultado, GenericResponse::class.java)
                    if (response.status) {
                        mensagemErro = null
                        // The codigo is read again from the same resultado, as text or number. It is
                        // null if the field is absent or cannot be read.
                        val codigoAlterado = when (envelope.acao) {
                            "SALVAR_PRODUTO" -> try { envelope.resultado.get("codigo")?.takeUnless { it.isJsonNull }?.asString } catch (e: Exception) { null }
                            "EXCLUIR_PRODUTO" -> try { envelope.resultado.get("codigo")?.takeUnless { it.isJsonNull }?.asString } catch (e: Exception) { null }
                            else -> null
                        }
                        val tipo = when(envelope.acao) { "SALVAR_PRODUTO" -> TipoAlteracao.EDICAO; "EXCLUIR_PRODUTO" -> TipoAlteracao.EXCLUSAO; else -> null }
                        // limparResultadoEdicao resets this value, so a screen that handles it can
                        // clear it.
                        resultadoEdicao = ResultadoEdicao(true, codigoAlterado, tipo)
                        return "PRODUTOS"
                    } else { mensagemErro = response.detalhes ?: "Erro na operação" }
                } catch (e: Exception) { Log.e("RPS_ERROR", "Erro salvar/excluir: ${e.message}") }
            }
        }
        return null
    }
    /**
     * searchState, buscandoProdutos, resultadoEdicao and the saved query are left as they are.
     */
    fun limparEstado() { listaProdutos.clear(); fimDaListaProdutos = false; produtoEmEdicao = null; mensagemErro = null; abaEditProdutoAtual = 0; scrollPosicaoEditProduto = 0 }
}
