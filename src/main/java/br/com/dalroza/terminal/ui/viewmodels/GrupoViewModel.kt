package br.com.dalroza.terminal.ui.viewmodels

import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.Grupo
import br.com.dalroza.terminal.models.GrupoResponse
import br.com.dalroza.terminal.models.RequestEnvelope

import com.google.gson.Gson

class GrupoViewModel : ViewModel() {

    private val repository = SocketRepository
    private val gson = Gson()

    // Estado do Grupo
    var listaGrupo = mutableStateListOf<Grupo>()
    var loadingGrupo by mutableStateOf(false)
    var temMaisGrupo by mutableStateOf(true)
    var ultimoIdGrupo by mutableIntStateOf(0)
    var filtroGrupo by mutableStateOf("")
    var tipoPesquisaGrupo by mutableStateOf("DESCRICAO")

    // Usado para montar o envelope da consulta
    var userIdLogado by mutableIntStateOf(0)
    /** Pages still to come for a search that a newer one replaced; replies come in order and these are skipped. */
    private var respostasObsoletas = 0

    fun consultarGrupo(isNewSearch: Boolean = false) {
        // Paging skips while a page is in flight and stops after the last page; a new search
        // always runs, and the page it replaces is skipped when it arrives.
        if ((loadingGrupo || !temMaisGrupo) && !isNewSearch) return

        // Restarts from cursor 0 with an empty list; otherwise the new results would be appended
        // to the old ones.
        if (isNewSearch) {
            if (loadingGrupo) respostasObsoletas++
            listaGrupo.clear()
            ultimoIdGrupo = 0
            temMaisGrupo = true
        }

        loadingGrupo = true
        val envelope = RequestEnvelope(
            usuario = userIdLogado,
            acao = "GET_LIST_GRUPO",
            programa = "PDVEXEC010",
            terminalSessionId = "TRM-RPS-APP",
            dados = mapOf(
                "filtro" to filtroGrupo,
                "tipoPesquisa" to tipoPesquisaGrupo,
                "ultimoCodigo" to ultimoIdGrupo,
                "quantidade" to 50
            )
        )
        repository.enviar(envelope)
    }

// --- LÓGICA INTERNA ---

    fun processarResposta(envelope: DesktopResponse) {
        tratarPDVEXEC010(envelope)
    }

    private fun tratarPDVEXEC010(envelope: DesktopResponse) {
        when (envelope.acao) {
            "GET_LIST_GRUPO" -> {
                if (respostasObsoletas > 0) { respostasObsoletas--; return }
                // Flag cleared in finally so a parse error does not block later pages; a reply
                // that never arrives, or another acao, leaves it true.
                try {
                    val resp = gson.fromJson(envelope.resultado, GrupoResponse::class.java)
                    if (resp.status) {
                        listaGrupo.addAll(resp.grupos)
                        if (resp.grupos.isNotEmpty()) {
                            // The last codigo becomes ultimoCodigo for the next page of 50; an
                            // empty page keeps the old cursor.
                            ultimoIdGrupo = resp.grupos.last().codigo
                        }
                        temMaisGrupo = !resp.finalDaLista
                    } else {
                        // The list and cursor stay as they were, so calling again asks for the
                        // same page.
                        Log.e("RPS_APP", "Erro servidor: ${resp.mensagem}")
                    }
                } catch (e: Exception) { Log.e("RPS_ERROR", "Grupo: ${e.message}") }
                finally { loadingGrupo = false }
            }
        }
    }
}
