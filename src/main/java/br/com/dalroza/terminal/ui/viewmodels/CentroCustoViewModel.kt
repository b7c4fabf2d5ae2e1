package br.com.dalroza.terminal.ui.viewmodels

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.CentroCusto
import br.com.dalroza.terminal.models.CentroCustoResponse
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.RequestEnvelope
import com.google.gson.Gson

class CentroCustoViewModel : ViewModel() {

    private val repository = SocketRepository
    private val gson = Gson()

    // --- ESTADO (STATE) ---
    val listaCentroCusto = mutableStateListOf<CentroCusto>()
    var loadingCentroCusto by mutableStateOf(false)
    /**
     * Starts true so the first call goes through even without isNewSearch.
     */
    var temMaisCentroCusto by mutableStateOf(true)
    var ultimoIdCentroCusto by mutableIntStateOf(0)

    // Parâmetros de busca (Armazenados para paginação manter o filtro)
    var filtroCentroCusto by mutableStateOf("")
    var tipoPesquisaCentroCusto by mutableStateOf("DESCRICAO")
    /**
     * Sent as-is with every page, so set it before the first query.
     */
    var userId by mutableIntStateOf(0)
    /** Pages still to come for a search that a newer one replaced; replies come in order and these are skipped. */
    private var respostasObsoletas = 0

    // Função para iniciar/continuar consulta
    fun consultarCentroCusto(isNewSearch: Boolean = false) {
        // Evita chamar se já estiver carregando ou se acabou a lista (e não é nova busca)
        if (loadingCentroCusto && !isNewSearch) return
        // A new search runs while a page is still loading; that page is skipped when it arrives.
        if (!temMaisCentroCusto && !isNewSearch) return

        if (isNewSearch) {
            if (loadingCentroCusto) respostasObsoletas++
            listaCentroCusto.clear()
            // Cursor 0 makes the server start from the first code.
            ultimoIdCentroCusto = 0
            temMaisCentroCusto = true
        }

        loadingCentroCusto = true

        // The filter and type are read from state on every page. Changing them without isNewSearch
        // pages the new filter from the old cursor.
        val req = RequestEnvelope(
            usuario = userId,
            acao = "GET_LIST_CUSTO",
            programa = "PDVEXEC008",
            terminalSessionId = "TRM-RPS-APP",
            dados = mapOf(
                "filtro" to filtroCentroCusto,
                "tipoPesquisa" to tipoPesquisaCentroCusto,
                "ultimoCodigo" to ultimoIdCentroCusto,
                "quantidade" to 50
            )
        )

        // Envia
        repository.enviar(req)
    }

    // Trata a resposta recebida do socket
    fun processarResposta(envelope: DesktopResponse) {
        tratarPDVEXEC008(envelope)
    }

    private fun tratarPDVEXEC008(envelope: DesktopResponse) {
        if (envelope.acao == "GET_LIST_CUSTO") {
            if (respostasObsoletas > 0) { respostasObsoletas--; return }
            try {
                val dados = gson.fromJson(envelope.resultado, CentroCustoResponse::class.java)

                if (dados.status) {
                    listaCentroCusto.addAll(dados.centros)

                    // An empty page keeps the cursor. For example, a last code of 150 makes the
                    // next request send ultimoCodigo 150.
                    if (dados.centros.isNotEmpty()) {
                        // Atualiza o cursor para a próxima página
                        ultimoIdCentroCusto = dados.centros.last().codigo
                    }

                    // Enquanto não chegar ao final da lista, há mais páginas
                    temMaisCentroCusto = !dados.finalDaLista
                } else {
                    // Log de erro lógico retornado pelo servidor
                    Log.e("RPS_APP", "Erro servidor: ${dados.mensagem}")
                }
            } catch (e: Exception) {
                Log.e("RPS_ERROR", "CentroCusto: ${e.message}")
            } finally {
                // Cleared after success, a server error or a parse failure. On an error
                // temMaisCentroCusto is unchanged, so the next call retries the same cursor.
                loadingCentroCusto = false
            }
        }
    }

}
