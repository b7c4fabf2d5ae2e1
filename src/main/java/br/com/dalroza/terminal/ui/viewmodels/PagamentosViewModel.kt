/*
 * Loads today's payment summary and a paged payment detail list through the shared socket
 * repository, and applies the replies in processarResposta. Detail paging uses the last item's
 * titulo, parcela and idFornecedor as the cursor for the next batch of 50.
 * carregarDetalhesPagamento ignores calls while a detail request is pending. A new search clears
 * the list and cursor and fixes the type that later pages reuse. Only a GET_DETAIL_PAGAMENTO reply
 * clears isLoadingDetalhe.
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
import br.com.dalroza.terminal.models.PagamentoDetalhe
import br.com.dalroza.terminal.models.PagamentoDetalheResponse
import br.com.dalroza.terminal.models.PagamentosResumoResponse
import br.com.dalroza.terminal.models.RequestEnvelope
import br.com.dalroza.terminal.session.SessionManager
import br.com.dalroza.terminal.utils.DataUtils

import com.google.gson.Gson

class PagamentosViewModel : ViewModel() {
    private val repository = SocketRepository
    private val gson = Gson()

    var resumoPagamentos by mutableStateOf<PagamentosResumoResponse?>(null)

    var pagamentosLista = mutableStateListOf<PagamentoDetalhe>()

    var isLoadingDetalhe by mutableStateOf(false)
    var temMaisDetalhe by mutableStateOf(false)
    /**
     * The type of the current detail search, sent with every page. It changes only when
     * carregarDetalhesPagamento starts a new search.
     */
    var currentTipoDetalhe: String = ""

    private var lastTitulo = ""
    private var lastParcela = ""
    private var lastIdFornecedor = 0

    /**
     * Only the summary and the list are cleared here; the paging cursor and temMaisDetalhe keep
     * their values until the next new search.
     */
    fun limparDados() {
        resumoPagamentos = null
        pagamentosLista.clear()
    }

    fun atualizarResumoPagamentos() {
        val data = DataUtils.getHojeParaServidor()
        val request = RequestEnvelope(
            SessionManager.getUserId(),
            "GET_RESUMO_PAGAMENTOS",
            "PDVEXEC030",
            0,
            "TRM-RPS-APP",
            mapOf("data" to data)
        )
        repository.enviar(request)
    }

    fun carregarDetalhesPagamento(tipo: String, isNewSearch: Boolean = true) {
        // Because of this guard, a new search requested while a page is loading is dropped rather
        // than queued.
        if (isLoadingDetalhe) return
        // Empty strings and 0 form the cursor that requests the first page.
        if (isNewSearch) {
            pagamentosLista.clear()
            lastTitulo = ""
            lastParcela = ""
            lastIdFornecedor = 0
            currentTipoDetalhe = tipo
        }
        isLoadingDetalhe = true
        val data = DataUtils.getHojeParaServidor()
        val request = RequestEnvelope(
            SessionManager.getUserId(),
            "GET_DETAIL_PAGAMENTO",
            "PDVEXEC030",
            0,
            "TRM-RPS-APP",
            mapOf(
                "tipo" to currentTipoDetalhe,
                "lastTitulo" to lastTitulo,
                "lastParcela" to lastParcela,
                "lastIdFornecedor" to lastIdFornecedor,
                "data" to data,
                "quantidade" to 50
            )
        )
        repository.enviar(request)
    }

    fun processarResposta(envelope: DesktopResponse) {
        when (envelope.acao) {
            "GET_RESUMO_PAGAMENTOS" -> {
                // If parsing fails, the previous summary stays in place and the error is only
                // logged.
                try { resumoPagamentos = gson.fromJson(envelope.resultado, PagamentosResumoResponse::class.java) }
                catch (e: Exception) { Log.e("RPS_ERROR", "Erro resumo pagamentos: ${e.message}") }
            }
            "GET_DETAIL_PAGAMENTO" -> {
                try {
                    val res = gson.fromJson(envelope.resultado, PagamentoDetalheResponse::class.java)
                    // A reply with status false changes neither the list, temMaisDetalhe nor the
                    // cursor.
                    if (res.status) {
                        pagamentosLista.addAll(res.itens)
                        temMaisDetalhe = res.temMais
                        // An empty page keeps the previous cursor, so a repeated request asks for
                        // the same position again.
                        res.itens.lastOrNull()?.let { last ->
                            lastTitulo = last.titulo
                            lastParcela = last.parcela
                            lastIdFornecedor = last.idFornecedor
                        }
                    }
                } catch (e: Exception) { Log.e("RPS_ERROR", "Erro detalhe pagamento: ${e.message}") }
                finally { isLoadingDetalhe = false }
            }
        }
    }
}
