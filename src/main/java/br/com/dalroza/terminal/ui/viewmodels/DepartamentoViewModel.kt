/*
 * Loads the department list 50 entries at a time with GET_LIST_DEPTO, passing the code of the last
 * entry received as the cursor. consultarDepartamento sends a request, and processarResposta,
 * called from outside with each reply, appends the page. loadingDepartamento and
 * temMaisDepartamento gate further paging. respostasObsoletas drops replies that belong to a
 * replaced search. userId must be set before the first request.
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
import br.com.dalroza.terminal.models.Departamento
import br.com.dalroza.terminal.models.DepartamentoResponse
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.RequestEnvelope

import com.google.gson.Gson

class DepartamentoViewModel : ViewModel() {

    private val repository = SocketRepository
    private val gson = Gson()

    val listaDepartamento = mutableStateListOf<Departamento>()
    var loadingDepartamento by mutableStateOf(false)
    var temMaisDepartamento by mutableStateOf(true)
    /**
     * Cursor for the next page. It starts at 0 and otherwise holds the codigo of the last
     * department received.
     */
    var ultimoIdDepartamento by mutableIntStateOf(0)
    var filtroDepartamento by mutableStateOf("")
    var tipoPesquisaDepartamento by mutableStateOf("DESCRICAO")

    var userId by mutableIntStateOf(0)
    /** Pages still to come for a search that a newer one replaced; replies come in order and these are skipped. */
    private var respostasObsoletas = 0

    fun consultarDepartamento(isNewSearch: Boolean = false) {
        // Paging skips while a page is in flight and stops after the last page; a new search
        // always runs, and the page it replaces is skipped when it arrives.
        if ((loadingDepartamento || !temMaisDepartamento) && !isNewSearch) return

        if (isNewSearch) {
            // Example: page A is in flight and a new search B starts. The counter becomes 1 and
            // the list is cleared. A's reply arrives first and is dropped, taking the counter back
            // to 0, and then B's reply is applied.
            if (loadingDepartamento) respostasObsoletas++
            listaDepartamento.clear()
            ultimoIdDepartamento = 0
            temMaisDepartamento = true
        }

        loadingDepartamento = true
        val envelope = RequestEnvelope(
            usuario = userId, acao = "GET_LIST_DEPTO", programa = "PDVEXEC009",
            terminalSessionId = "TRM-RPS-APP",
            dados = mapOf(
                "filtro" to filtroDepartamento,
                "tipoPesquisa" to tipoPesquisaDepartamento,
                "ultimoCodigo" to ultimoIdDepartamento,
                "quantidade" to 50
            )
        )
        repository.enviar(envelope)
    }

    // --- LÓGICA INTERNA ---
    fun processarResposta(envelope: DesktopResponse) {
        tratarPDVEXEC009(envelope)
    }

    private fun tratarPDVEXEC009(envelope: DesktopResponse) {
        // Other acao values are ignored and leave loadingDepartamento unchanged.
        when (envelope.acao) {
            "GET_LIST_DEPTO" -> {
                // Returns before the try, so finally does not run and loadingDepartamento stays
                // true for the newer request that is still pending.
                if (respostasObsoletas > 0) { respostasObsoletas--; return }
                try {
                    val resp = gson.fromJson(envelope.resultado, DepartamentoResponse::class.java)
                    // On status false the list and cursor stay as they were, and only the loading
                    // flag is cleared, so paging may be retried.
                    if (resp.status) {
                        listaDepartamento.addAll(resp.departamentos)
                        if (resp.departamentos.isNotEmpty()) {
                            // An empty page keeps the previous cursor.
                            ultimoIdDepartamento = resp.departamentos.last().codigo
                        }
                        // The server's finalDaLista alone decides when paging stops. A short page
                        // does not stop it.
                        temMaisDepartamento = !resp.finalDaLista
                    }
                } catch (e: Exception) { Log.e("RPS_ERROR", "Depto: ${e.message}") }
                finally { loadingDepartamento = false }
            }
        }
    }
}
