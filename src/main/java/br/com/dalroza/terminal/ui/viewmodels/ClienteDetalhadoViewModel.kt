/*
 * Holds the Compose-observable state for searching, paging, opening, creating, saving and deleting
 * customers, and reads the desktop's replies. Each request is only sent through SocketRepository.
 * Results arrive later, when the caller passes each DesktopResponse to processarResposta. That
 * method fills the list, the customer being edited or resultadoEdicao, and returns a screen route
 * or null. searchState links the two halves: it is set before a list request is sent, so the reply
 * handler knows whether to replace the list or append to it, and it goes back to SEARCH_IDLE once
 * the list reply is handled.
 */
package br.com.dalroza.terminal.ui.viewmodels

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.ClienteDetalhado
import br.com.dalroza.terminal.models.ClienteReduzido
import br.com.dalroza.terminal.models.ClienteReduzidoResponse
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.GenericResponse
import br.com.dalroza.terminal.models.RequestEnvelope
import br.com.dalroza.terminal.session.SessionManager
import com.google.gson.Gson

class ClienteDetalhadoViewModel : ViewModel() {
    private val repository = SocketRepository
    private val gson = Gson()

    /**
     * Outcome of the last successful save or delete; it stays set until limparResultadoEdicao
     * replaces it with a default value.
     */
    var resultadoEdicao by mutableStateOf(ResultadoEdicao())
    /**
     * Makes iniciarBuscaInicial run only once for the life of this ViewModel.
     */
    var jaInicializouBusca by mutableStateOf(false)
    var clienteEmEdicao by mutableStateOf<ClienteDetalhado?>(null)

    // Controle de Pesquisa
    val listaClientes = mutableStateListOf<ClienteReduzido>()
    /**
     * True from sending a list request until its reply is handled; carregarMais checks it so it
     * does not ask for the same page twice.
     */
    var buscandoClientes by mutableStateOf(false)
    var fimDaListaClientes by mutableStateOf(false)
    var searchState by mutableStateOf(SearchState.SEARCH_IDLE)
    var mensagemErro by mutableStateOf<String?>(null)

    // Estados de Interface
    var abaEditClienteAtual by mutableStateOf(0)
    var scrollPosicaoEditCliente by mutableStateOf(0)
    /**
     * Filter and type of the last fresh search, reused by carregarMais so later pages keep the
     * same filter.
     */
    var ultimoQuery by mutableStateOf("")
    var ultimoTipo by mutableStateOf("NOME")

    /**
     * The first load sends an empty filter by NOME with state SEARCH_INIT, so the reply replaces
     * the list instead of appending to it.
     */
    fun iniciarBuscaInicial() {
        if (jaInicializouBusca) return
        jaInicializouBusca = true
        searchState = SearchState.SEARCH_INIT
        listaClientes.clear()
        fimDaListaClientes = false
        executarPesquisaClientes("", "NOME", null)
    }

    fun carregarMais() {
        if (listaClientes.isEmpty() || fimDaListaClientes || buscandoClientes) return
        searchState = SearchState.SEARCH_SCROLL
        // The cursor is the code of the last loaded customer. For example, a last codigo of 150
        // sends ultimoCodigo 150. SEARCH_SCROLL makes the reply append to the list.
        executarPesquisaClientes(ultimoQuery, ultimoTipo, listaClientes.last().codigo.toString())
    }

    fun executarPesquisaClientes(query: String, tipo: String, ultimo: String?) {
        // A fresh search clears the list and records its filter; a scroll request keeps both.
        if (ultimo == null && searchState != SearchState.SEARCH_SCROLL) {
            listaClientes.clear()
            fimDaListaClientes = false
            ultimoQuery = query
            ultimoTipo = tipo
        }
        buscandoClientes = true
        val userId = SessionManager.getUserId()
        // A null or non-numeric ultimo becomes 0, which starts from the beginning; pages hold 50
        // customers.
        val payload = mapOf(
            "filtro" to query,
            "tipoPesquisa" to tipo,
            "ultimoCodigo" to (ultimo?.toIntOrNull() ?: 0),
            "quantidade" to 50,
            "modo" to "REDUZIDO" // Para buscar clientes leves
        )
        repository.enviar(RequestEnvelope(userId, "GET_LIST_CLIENTES_DET", "PDVEXEC003", 0, "TRM-RPS-APP", payload))
    }

    fun solicitarClienteDetalhado(codigo: String) {
        // ✅ RESET DOS ESTADOS DE INTERFACE ANTES DE CARREGAR UM NOVO CLIENTE
        abaEditClienteAtual = 0
        scrollPosicaoEditCliente = 0
        // Clears the previous customer so it is not shown while the request is pending; the
        // GET_DETAIL_CLIENTE_DET reply fills it.
        clienteEmEdicao = null
        val payload = mapOf("codigo" to codigo)
        repository.enviar(RequestEnvelope(SessionManager.getUserId(), "GET_DETAIL_CLIENTE_DET", "PDVEXEC003", 0, "TRM-RPS-APP", payload))
    }

    fun iniciarNovoCliente() {
        // ✅ RESET DOS ESTADOS DE INTERFACE PARA NOVO CADASTRO
        abaEditClienteAtual = 0
        scrollPosicaoEditCliente = 0

        // Novo cadastro: apenas o código "0", demais campos com seus valores padrão
        clienteEmEdicao = ClienteDetalhado("0")
    }

    fun enviarComandoCliente(acao: String, dados: Any) {
        val envelope = RequestEnvelope(
            SessionManager.getUserId(),
            acao,
            "PDVEXEC003",
            0,
            "TRM-RPS-APP",
            dados
        )
        // Replies to SALVAR_CLIENTE and EXCLUIR_CLIENTE are handled in processarResposta; other
        // actions get null there.
        repository.enviar(envelope)
    }

    fun limparResultadoEdicao() {
        resultadoEdicao = ResultadoEdicao()
    }

    /**
     * Returns the route to navigate to, or null to stay on the current screen.
     */
    fun processarResposta(envelope: DesktopResponse): String? {
        return when (envelope.acao) {
            "GET_LIST_CLIENTES_DET" -> {
                // The finally block clears buscandoClientes and resets searchState even when
                // parsing throws. A reply with status false leaves the list unchanged.
                try {
                    val res = gson.fromJson(envelope.resultado, ClienteReduzidoResponse::class.java)
                    if (res.status) {
                        if (searchState != SearchState.SEARCH_SCROLL) listaClientes.clear()
                        listaClientes.addAll(res.clientes)
                        fimDaListaClientes = res.finalDaLista
                    }
                } catch (e: Exception) { Log.e("RPS_ERROR", "Erro lista clientes: ${e.message}") }
                finally { buscandoClientes = false; searchState = SearchState.SEARCH_IDLE }
                null
            }
            "GET_DETAIL_CLIENTE_DET" -> {
                try {
                    // On success it navigates to EDITAR_CLIENTE; a parse failure is logged and
                    // returns null.
                    clienteEmEdicao = gson.fromJson(envelope.resultado, ClienteDetalhado::class.java)
                    "EDITAR_CLIENTE"
                } catch (e: Exception) { Log.e("RPS_ERROR", "Erro detalhe cliente: ${e.message}"); null }
            }
            "SALVAR_CLIENTE", "EXCLUIR_CLIENTE" -> {
                try {
                    // ✅ 1. Tenta ler como resposta padrão do servidor
                    val res = gson.fromJson(envelope.resultado, GenericResponse::class.java)

                    if (res.status) {
                        mensagemErro = null

                        // ✅ 2. Se deu status true, extraímos o "codigo" (ID) como veio, texto ou número.
                        val codGerado = envelope.resultado.get("codigo")?.takeUnless { it.isJsonNull }?.asString

                        resultadoEdicao = ResultadoEdicao(
                            houveAlteracao = true,
                            codigoProduto = codGerado,
                            tipo = if (envelope.acao == "SALVAR_CLIENTE") TipoAlteracao.EDICAO else TipoAlteracao.EXCLUSAO
                        )

                        "CLIENTES" // Manda pra tela de Listagem
                    } else {
                        // Falha informada pelo servidor
                        mensagemErro = res.detalhes ?: "Erro na operação"
                        null
                    }
                } catch (e: Exception) {
                    // A parse failure leaves mensagemErro unchanged and causes no navigation.
                    Log.e("RPS_ERROR", "Erro salvar/excluir cliente: ${e.message}")
                    null
                }
            }
            else -> null
        }
    }

}
