package br.com.dalroza.terminal.ui.viewmodels

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.RequestEnvelope
import br.com.dalroza.terminal.models.VendedorReduzido
import br.com.dalroza.terminal.models.VendedorReduzidoResponse
import com.google.gson.Gson

class VendedorReduzidoViewModel : ViewModel() {

    private val repository = SocketRepository
    private val gson = Gson()

    // --- ESTADOS EXPOSTOS PARA A UI ---
    val listaVendedores: SnapshotStateList<VendedorReduzido> = mutableStateListOf<VendedorReduzido>()
    var loading by mutableStateOf(false)
    var temMais by mutableStateOf(true)

    var ultimoCodigo by mutableIntStateOf(0)
    var filtro by mutableStateOf("")
    var tipoPesquisa by mutableStateOf("NOME")

    // Configurações de contexto
    var userId by mutableIntStateOf(0)
    /** Pages still to come for a search that a newer one replaced; replies come in order and these are skipped. */
    private var respostasObsoletas = 0
    var telaDeRetorno by mutableStateOf<String?>(null)
    var onVendedorSelecionado: ((VendedorReduzido) -> Unit)? = null

    /**
     * Inicia o fluxo, limpa o filtro anterior e define quem vai receber o dado.
     */
    fun abrirPesquisaVendedorReduzida(voltarPara: String, aoSelecionar: (VendedorReduzido) -> Unit): String {
        telaDeRetorno = voltarPara
        onVendedorSelecionado = aoSelecionar
        filtro = "" // Limpa o campo ao abrir nova pesquisa
        return "SEARCH_VENDEDOR_REDUZIDO"
    }

    /**
     * Realiza a consulta no servidor via PDVEXEC048.
     */
    fun consultar(isNewSearch: Boolean = false) {
        // Only one page may be in flight; once the last page has arrived, only a new search
        // sends again. A new search always runs, and the page it replaces is skipped on arrival.
        if ((loading || !temMais) && !isNewSearch) return

        // A new search restarts the cursor at 0 and drops earlier pages so results from two
        // filters never mix.
        if (isNewSearch) {
            if (loading) respostasObsoletas++
            listaVendedores.clear()
            ultimoCodigo = 0
            temMais = true
        }

        // Cleared only in processarResposta's finally, so until a GET_LIST_VENDEDORES_RED reply
        // arrives every further page request returns early.
        loading = true

        // Pages by cursor: the server gets the codigo of the last seller already received and up
        // to 50 more are asked for.
        val params = mapOf(
            "filtro" to filtro,
            "tipoPesquisa" to tipoPesquisa,
            "ultimoCodigo" to ultimoCodigo,
            "quantidade" to 50,
            "modo" to "REDUZIDO"
        )

        val envelope = RequestEnvelope(
            usuario = userId,
            acao = "GET_LIST_VENDEDORES_RED",
            programa = "PDVEXEC048",
            terminalSessionId = "TRM-RPS-APP",
            dados = params
        )

        repository.enviar(envelope)
    }

    /**
     * Chamado quando o usuário clica em um item da lista.
     */
    fun selecionar(vendedor: VendedorReduzido): String? {
        onVendedorSelecionado?.invoke(vendedor)
        // Falls back to "MENU" when no return screen was set.
        return telaDeRetorno ?: "MENU"
    }

    /**
     * Processa o retorno do servidor concatenando os dados na lista.
     */
    fun processarResposta(envelope: DesktopResponse): String? {
        if (envelope.acao == "GET_LIST_VENDEDORES_RED") {
            if (respostasObsoletas > 0) { respostasObsoletas--; return null }
            try {
                // Any parse failure lands in the catch below, leaving the list and cursor
                // as they were.
                val resposta = gson.fromJson(envelope.resultado, VendedorReduzidoResponse::class.java)

                if (resposta.status) {
                    listaVendedores.addAll(resposta.vendedores)

                    // An empty page keeps the previous cursor.
                    if (resposta.vendedores.isNotEmpty()) {
                        ultimoCodigo = resposta.vendedores.last().codigo
                    }

                    temMais = !resposta.finalDaLista
                } else {
                    Log.e("RPS_APP", "Erro Vendedores: ${resposta.mensagem}")
                }
            } catch (e: Exception) {
                Log.e("RPS_ERROR", "VendedorReduzido: ${e.message}")
            } finally {
                loading = false
            }
        }
        // Always null, whatever the reply.
        return null
    }
}
