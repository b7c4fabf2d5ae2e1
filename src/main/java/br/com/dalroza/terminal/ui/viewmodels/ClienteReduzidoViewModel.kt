/*
 * Runs a reusable customer picker. abrirPesquisa sets the return route, the mode and the selection
 * callbacks, then returns the picker's route. consultar pages through the list using ultimoCodigo
 * as a cursor. The loading flag blocks a second request while one is pending. selecionar either
 * hands the summary to its callback at once or, in DETALHADO mode, asks for the full record. In
 * that case processarResposta later invokes the detailed callback and returns the route to go back
 * to.
 */
package br.com.dalroza.terminal.ui.viewmodels

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.ClienteDetalhado
import br.com.dalroza.terminal.models.ClienteReduzido
import br.com.dalroza.terminal.models.ClienteReduzidoResponse
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.RequestEnvelope
import com.google.gson.Gson

class ClienteReduzidoViewModel : ViewModel() {
    private val repository = SocketRepository
    private val gson = Gson()

    enum class ModoSelecao { REDUZIDO, DETALHADO }

    // --- ESTADO DA TELA ---
    var modoAtual by mutableStateOf(ModoSelecao.REDUZIDO)
    val listaClientes = mutableStateListOf<ClienteReduzido>()
    var loading by mutableStateOf(false)
    /**
     * Starts true and is set from finalDaLista; once it is false, only a new search can send
     * another request.
     */
    var temMais by mutableStateOf(true)

    // --- ESTADO DA BUSCA ---
    var ultimoCodigo by mutableIntStateOf(0)
    var filtro by mutableStateOf("")
    var tipoPesquisa by mutableStateOf("NOME")
    /**
     * Sent in every envelope; it is 0 until the caller assigns it.
     */
    var userId by mutableIntStateOf(0)
    var telaDeRetorno by mutableStateOf<String?>(null)
    var onClienteSelecionado: ((ClienteReduzido) -> Unit)? = null
    var onClienteDetalhadoSelecionado: ((ClienteDetalhado) -> Unit)? = null

    /**
     * Only the filter is cleared here; the list and cursor stay until consultar(true) is called.
     */
    fun abrirPesquisa(
        voltarPara: String,
        modo: ModoSelecao = ModoSelecao.REDUZIDO,
        aoSelecionarReduzido: ((ClienteReduzido) -> Unit)? = null,
        aoSelecionarDetalhado: ((ClienteDetalhado) -> Unit)? = null
    ): String {
        // ✅ Descarta callbacks anteriores assim que a tela abre
        onClienteSelecionado = null
        onClienteDetalhadoSelecionado = null

        telaDeRetorno = voltarPara
        modoAtual = modo
        onClienteSelecionado = aoSelecionarReduzido
        onClienteDetalhadoSelecionado = aoSelecionarDetalhado
        filtro = "" // Limpa busca anterior
        return "SEARCH_CLIENTE_REDUZIDO"
    }

    fun consultar(isNewSearch: Boolean = false) {
        // Example: while loading is true, every call is ignored; once temMais is false, only
        // isNewSearch=true proceeds.
        if (loading || (!temMais && !isNewSearch)) return
        if (isNewSearch) {
            listaClientes.clear()
            // A new search resets the cursor to 0, so the server starts from the first page.
            ultimoCodigo = 0
            temMais = true
        }
        loading = true
        val envelope = RequestEnvelope(
            userId,
            "GET_LIST_CLIENTES_RED",
            "PDVEXEC003",
            0,
            "TRM-RPS-APP",
            mapOf(
                "filtro" to filtro,
                "tipoPesquisa" to tipoPesquisa,
                "ultimoCodigo" to ultimoCodigo,
                "quantidade" to 50,
                "modo" to "REDUZIDO"
            )
        )
        repository.enviar(envelope)
    }

    fun selecionar(cliente: ClienteReduzido): String? {
        // Detailed mode sets loading and returns null; navigation happens when the
        // GET_DETAIL_CLIENTE_RED reply arrives.
        if (modoAtual == ModoSelecao.DETALHADO) {
            loading = true
            val envelope = RequestEnvelope(
                userId,
                "GET_DETAIL_CLIENTE_RED",
                "PDVEXEC003",
                0,
                "TRM-RPS-APP",
                mapOf("codigo" to cliente.codigo.toString())
            )
            repository.enviar(envelope)
            return null // Não navega ainda, espera resposta do servidor
        }
        // Reduced mode hands back the summary at once and returns to telaDeRetorno, or to MENU if
        // none was set.
        onClienteSelecionado?.invoke(cliente)
        return telaDeRetorno ?: "MENU"
    }

    fun processarResposta(envelope: DesktopResponse): String? {
        try {
            when (envelope.acao) {
                "GET_LIST_CLIENTES_RED" -> {
                    val response = gson.fromJson(envelope.resultado, ClienteReduzidoResponse::class.java)
                    if (response.status) {
                        // The reply always appends, because consultar clears the list for new
                        // searches. Example: a page ending at codigo 812 makes the next request
                        // send 812. An empty page keeps the cursor.
                        listaClientes.addAll(response.clientes)
                        if (response.clientes.isNotEmpty()) {
                            ultimoCodigo = response.clientes.last().codigo
                        }
                        temMais = !response.finalDaLista
                    }
                    // loading is cleared even when status is false, so the next request is not
                    // blocked.
                    loading = false
                    return null
                }
                "GET_DETAIL_CLIENTE_RED" -> {
                    val det = gson.fromJson(envelope.resultado, ClienteDetalhado::class.java)
                    // If Gson yields null, det!! throws. The catch below then clears loading and
                    // returns null, so no navigation happens.
                    onClienteDetalhadoSelecionado?.invoke(det!!)
                    loading = false
                    return telaDeRetorno ?: "MENU"
                }
            }
        } catch (e: Exception) {
            // Any failure clears loading and returns null; unknown actions also return null.
            Log.e("RPS_ERROR", "Erro Cliente VM: ${e.message}")
            loading = false
        }
        return null
    }
}
