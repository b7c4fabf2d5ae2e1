/*
 * Fetches today's receivables summary and a paged detail list through the shared socket, and
 * applies the replies passed to processarResposta. Detail paging works by cursor: lastTitulo and
 * lastParcela hold the titulo and parcela of the last row received and go out with the next
 * request, 50 rows at a time. A new search clears the list and the cursors. isLoadingDetalhe is
 * set when a detail request is sent and cleared only when its reply is processed, so
 * carregarDetalhes ignores calls in between.
 */
package br.com.dalroza.terminal.ui.viewmodels

import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.RecebimentoDetalhe
import br.com.dalroza.terminal.models.RecebimentoDetalheResponse
import br.com.dalroza.terminal.models.RecebimentosResumoResponse
import br.com.dalroza.terminal.models.RequestEnvelope
import br.com.dalroza.terminal.session.SessionManager
import br.com.dalroza.terminal.utils.DataUtils

import com.google.gson.Gson

class RecebimentosViewModel : ViewModel() {
    private val repository = SocketRepository
    private val gson = Gson()

    // Estados pra Recebimentos
    var resumoRecebimentos by mutableStateOf<RecebimentosResumoResponse?>(null)
    var detalhesLista = mutableStateListOf<RecebimentoDetalhe>()
    var isLoadingDetalhe by mutableStateOf(false)
    var temMaisDetalhe by mutableStateOf(false)
    /**
     * This is saved only on a new search, so a follow-up page (isNewSearch false) reuses it
     * whatever tipo is passed.
     */
    var currentTipoDetalhe = ""

    private var lastTitulo = ""
    private var lastParcela = ""

    /**
     * The cursors, temMaisDetalhe and currentTipoDetalhe are kept; the next carregarDetalhes with
     * the default isNewSearch resets them.
     */
    fun limparDados() {
        resumoRecebimentos = null
        detalhesLista.clear()
    }

    fun atualizarResumoRecebimentos() {
        val hojeParaServidor = DataUtils.getHojeParaServidor()
        val envelope = RequestEnvelope(
            SessionManager.getUserId(),
            "GET_RESUMO_RECEBIMENTOS",
            "PDVEXEC023",
            0,
            "TRM-RPS-APP",
            mapOf("data" to hojeParaServidor)
        )
        repository.enviar(envelope)
    }

    fun carregarDetalhes(tipo: String, isNewSearch: Boolean = true) {
        // If a reply never arrives, the flag stays true and every later call returns here.
        if (isLoadingDetalhe) return
        if (isNewSearch) {
            detalhesLista.clear()
            lastTitulo = ""
            lastParcela = ""
            currentTipoDetalhe = tipo
        }
        isLoadingDetalhe = true

        val hojeParaServidor = DataUtils.getHojeParaServidor()

        val envelope = RequestEnvelope(
            SessionManager.getUserId(),
            "GET_DETAIL_RECEBIMENTO",
            "PDVEXEC023",
            0,
            "TRM-RPS-APP",
            mapOf(
                "tipo" to currentTipoDetalhe,
                "lastTitulo" to lastTitulo,
                "lastParcela" to lastParcela,
                "data" to hojeParaServidor,
                "quantidade" to 50
            )
        )
        repository.enviar(envelope)
    }

    fun processarResposta(envelope: DesktopResponse) {
        when (envelope.acao) {
            "GET_RESUMO_RECEBIMENTOS" -> {
                try {
                    resumoRecebimentos = gson.fromJson(envelope.resultado, RecebimentosResumoResponse::class.java)
                } catch (e: Exception) { Log.e("RPS_ERROR", "Erro resumo recebimentos: ${e.message}") }
            }
            "GET_DETAIL_RECEBIMENTO" -> {
                // The finally block clears the loading flag after a status false reply or a parse
                // error too, so a later request can still be sent.
                try {
                    val response = gson.fromJson(envelope.resultado, RecebimentoDetalheResponse::class.java)
                    if (response.status) {
                        detalhesLista.addAll(response.itens)
                        temMaisDetalhe = response.temMais
                        // An empty page keeps the old cursors, so a repeated request asks again
                        // from the same row.
                        response.itens.lastOrNull()?.let {
                            lastTitulo = it.titulo
                            lastParcela = it.parcela
                        }
                    }
                } catch (e: Exception) { Log.e("RPS_ERROR", "Erro detalhe recebimento: ${e.message}") }
                finally { isLoadingDetalhe = false }
            }
        }
    }
}
