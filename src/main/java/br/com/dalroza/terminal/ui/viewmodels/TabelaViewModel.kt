package br.com.dalroza.terminal.ui.viewmodels

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.RequestEnvelope
import br.com.dalroza.terminal.models.TabelaGeral
import br.com.dalroza.terminal.models.TabelaGeralResponse
import br.com.dalroza.terminal.session.SessionManager
import com.google.gson.Gson

/**
 * Pages of 50 are requested by cursor: the codigo and excessao of the last item received.
 */
class TabelaViewModel : ViewModel() {
    private val repository = SocketRepository
    private val gson = Gson()

    // 1. Estados de Interface (UI)
    var tituloTabelaAtual by mutableStateOf("")
    var acaoTabelaAtual by mutableStateOf("")
    var listaTabelaGeral: SnapshotStateList<TabelaGeral> = mutableStateListOf()
    var loadingTabelaGeral by mutableStateOf(false)
    var temMaisTabelaGeral by mutableStateOf(true)

    // 2. Filtros de Paginação e Busca
    var ultimoIdTabelaGeral by mutableStateOf("")
    /**
     * Together with ultimoIdTabelaGeral this forms the cursor; both empty means the first page.
     */
    var ultimoExTabelaGeral by mutableStateOf("")
    var filtroTabelaGeral by mutableStateOf("")
    var tipoPesquisaTabela by mutableStateOf("DESCRICAO")
    var parametroExtra by mutableStateOf("")
    /** Pages still to come for a search that a newer one replaced; replies come in order and these are skipped. */
    private var respostasObsoletas = 0


    /**
     * The title, action and parameter are set before the query so consultar uses the new table.
     */
    fun abrirPesquisa(titulo: String, acao: String, parametro: String = "") {
        tituloTabelaAtual = titulo
        acaoTabelaAtual = acao
        parametroExtra = parametro
        // A new table starts unfiltered, not with the text typed into the previous one.
        filtroTabelaGeral = ""
        reset()
        consultar(isNewSearch = true)
    }
    fun reset() {
        listaTabelaGeral.clear()
        ultimoIdTabelaGeral = ""
        ultimoExTabelaGeral = ""
        temMaisTabelaGeral = true
    }

    fun consultar(isNewSearch: Boolean = false) {
        if (acaoTabelaAtual.isBlank()) {
            Log.e("RPS_ERROR", "Cancelado: acaoTabelaAtual está vazia!")
            return
        }

        // While a page is pending, paging returns without sending; a new search still runs, and
        // the page it replaces is skipped when it arrives.
        if ((loadingTabelaGeral || !temMaisTabelaGeral) && !isNewSearch) return

        // The reset comes after the guards, so a rejected page request keeps the current list.
        if (isNewSearch) {
            if (loadingTabelaGeral) respostasObsoletas++
            reset()
        }
        loadingTabelaGeral = true

        // Filtro adicional definido no cliente para as tabelas fiscais
        val filtroAdicional = when (acaoTabelaAtual) {
            "GET_LIST_IPI", "GET_LIST_PIS", "GET_LIST_COFINS", "GET_LIST_CFOP" -> "SAIDAS"
            else -> ""
        }

        val envelope = RequestEnvelope(
            usuario = SessionManager.getUserId(),
            acao = acaoTabelaAtual,
            programa = "PDVEXEC00T",
            terminalSessionId = "TRM-RPS-APP",
            dados = mapOf(
                "filtro" to filtroTabelaGeral,
                "filtroAdicional" to filtroAdicional,
                "parametroExtra" to parametroExtra,
                "tipoPesquisa" to tipoPesquisaTabela,
                "ultimoCodigo" to ultimoIdTabelaGeral,
                "ultimoEx" to ultimoExTabelaGeral,
                "quantidade" to 50
            )
        )
        // The reply comes back through processarResposta; loadingTabelaGeral stays true until
        // then.
        repository.enviar(envelope)
    }

    fun processarResposta(envelope: DesktopResponse) {
        // Replies for other programs leave loadingTabelaGeral unchanged.
        if (envelope.programa != "PDVEXEC00T") return
        if (respostasObsoletas > 0) { respostasObsoletas--; return }

        try {
            val response = gson.fromJson(envelope.resultado, TabelaGeralResponse::class.java)
            if (response.status) {
                listaTabelaGeral.addAll(response.itens)
                // An empty page keeps the old cursor; finalDaLista alone decides whether more
                // pages exist.
                if (response.itens.isNotEmpty()) {
                    val ultimo = response.itens.last()
                    ultimoIdTabelaGeral = ultimo.codigo
                    ultimoExTabelaGeral = ultimo.excessao
                }
                temMaisTabelaGeral = !response.finalDaLista
            }
        } catch (e: Exception) {
            Log.e("RPS_ERROR", "Erro Tabela: ${e.message}")
        } finally {
            // Cleared even after a parse error or a false status, so more pages can still be
            // requested.
            loadingTabelaGeral = false
        }
    }

    fun atualizarFiltro(novoFiltro: String) {
        filtroTabelaGeral = novoFiltro
        consultar(isNewSearch = true)
    }

    fun carregarMais() = consultar(isNewSearch = false)
}
