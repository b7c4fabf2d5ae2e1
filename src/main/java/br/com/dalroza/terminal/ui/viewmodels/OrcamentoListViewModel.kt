/*
 * Runs a paged budget search over the shared socket repository. executarPesquisa sends a request
 * built from uiState, and the reply comes back later through processarResposta, which appends the
 * page and clears buscando. The numero of the last loaded budget is sent as the cursor for the
 * next page, so carregarMais fires only when a first page is already loaded and no request is
 * pending. A reset while a search is pending counts the pending reply so it is discarded and not
 * mixed into the new list.
 */
package br.com.dalroza.terminal.ui.viewmodels

import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.BuscaOrcamentosPayload
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.ListaOrcamentosResponse
import br.com.dalroza.terminal.models.Orcamento
import br.com.dalroza.terminal.models.RequestEnvelope
import br.com.dalroza.terminal.session.SessionManager

import com.google.gson.Gson

import java.time.LocalDate
import java.time.format.DateTimeFormatter

class OrcamentoListViewModel : ViewModel() {
    private val repository = SocketRepository
    private val gson = Gson()
    private val dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")

    var uiState by mutableStateOf(OrcamentoListUiState())
        private set

    val listaOrcamentos = mutableStateListOf<Orcamento>()
    var buscando by mutableStateOf(false)
    var fimDaLista by mutableStateOf(false)
    /** Pages still to come for a search that a newer one replaced; replies come in order and these are skipped. */
    private var respostasObsoletas = 0

    /**
     * Example: if today is 10/03/2025, the filters become 09/03/2025 to 10/03/2025, and every
     * other field returns to its default, including jaInicializou set to false.
     */
    fun resetarParaPadrao() {
        listaOrcamentos.clear()
        fimDaLista = false
        val i = LocalDate.now().minusDays(1).format(dateFormatter)
        val f = LocalDate.now().format(dateFormatter)
        uiState = OrcamentoListUiState(filtroDataInicio = i, filtroDataFinal = f)
    }

    fun updateUiState(update: (OrcamentoListUiState) -> OrcamentoListUiState) {
        uiState = update(uiState)
    }

    fun iniciarBusca() {
        // This guard makes the first search run once per state; only resetarParaPadrao or an
        // explicit update that clears jaInicializou lets it run again.
        if (uiState.jaInicializou) return
        if (uiState.filtroDataInicio.isEmpty()) {
            updateUiState { it.copy(
                filtroDataInicio = LocalDate.now().minusDays(1).format(dateFormatter),
                filtroDataFinal = LocalDate.now().format(dateFormatter)
            ) }
        }
        updateUiState { it.copy(jaInicializou = true) }
        executarPesquisa(true)
    }

    fun carregarMais() {
        // An empty list means there is no last numero to page from, so loading more is allowed
        // only after a first page has arrived.
        if (!buscando && !fimDaLista && listaOrcamentos.isNotEmpty()) executarPesquisa(false)
    }

    fun solicitarOrcamentoDetalhado(numero: String, data: String) {
        buscando = true
        val payload = mapOf("numero" to numero, "data" to data)
        val request = RequestEnvelope(SessionManager.getUserId(), "GET_ORCAMENTO_DETALHADO", "PDVEXEC017", 0, "TRM-RPS-APP", payload)
        repository.enviar(request)
    }

    fun executarPesquisa(resetar: Boolean) {
        if (resetar) {
            // The pending reply belongs to the old filters, so it is counted here and skipped when
            // it arrives.
            if (buscando) respostasObsoletas++
            listaOrcamentos.clear()
            fimDaLista = false
        }
        buscando = true

        // A client code takes precedence over the recipient text, so the recipient is sent only
        // when the code field is blank.
        val codClienteToSearch = if (uiState.filtroCodCliente.isNotEmpty()) uiState.filtroCodCliente else uiState.filtroDestinatario

        val payload = BuscaOrcamentosPayload(
            codClienteToSearch,
            uiState.filtroDataInicio,
            uiState.filtroDataFinal,
            uiState.filtroSituacao,
            if (resetar) null else listaOrcamentos.lastOrNull()?.numero
        )

        val request = RequestEnvelope(SessionManager.getUserId(), "GET_LIST_ORCAMENTOS", "PDVEXEC017", 0, "TRM-RPS-APP", payload)
        repository.enviar(request)
    }

    fun processarResposta(envelope: DesktopResponse): String? {
        when (envelope.acao) {
            "GET_LIST_ORCAMENTOS" -> {
                // Each skipped reply uses up one stale slot; buscando stays true because the newer
                // search is still waiting for its own reply.
                if (respostasObsoletas > 0) { respostasObsoletas--; return null }
                try {
                    val res = gson.fromJson(envelope.resultado, ListaOrcamentosResponse::class.java)
                    // A reply with status false leaves both the list and fimDaLista unchanged.
                    if (res.status) {
                        listaOrcamentos.addAll(res.orcamentos)
                        fimDaLista = res.finalDaLista
                    }
                } catch(e: Exception) {
                    Log.e("RPS_ERROR", "Erro orçamentos: ${e.message}")
                } finally {
                    // Clearing the flag in finally means a reply that fails to parse still
                    // unblocks carregarMais and lets it try again.
                    buscando = false
                }
            }
        }
        return null
    }
}
