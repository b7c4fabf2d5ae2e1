/*
 * Keeps Compose state for a paged list of cash registers and for one register's detail, both
 * filled from the desktop socket. The buscar and solicitar methods set a busy flag and send a
 * request through SocketRepository.enviar. The reply arrives later and must be passed to
 * processarResposta, which parses the JSON in resultado with Gson, updates the state and clears
 * the flag.
 */
package br.com.dalroza.terminal.ui.viewmodels

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.CaixaDetalhe
import br.com.dalroza.terminal.models.CaixaDetalheResponse
import br.com.dalroza.terminal.models.CaixaResumo
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.ListaCaixasResponse
import br.com.dalroza.terminal.models.RequestEnvelope
import com.google.gson.Gson

class CaixaViewModel : ViewModel() {
    val listaCaixas = mutableStateListOf<CaixaResumo>()
    var buscandoCaixas by mutableStateOf(false)
    var fimDaListaCaixas by mutableStateOf(false)
    var detalheCaixaAtual by mutableStateOf<CaixaDetalhe?>(null)
    var buscandoDetalheCaixa by mutableStateOf(false)

    private val repository = SocketRepository
    private val gson = Gson()

    /**
     * Unlike limparEstado, this also resets both busy flags.
     */
    fun limparDados() {
        listaCaixas.clear()
        fimDaListaCaixas = false
        buscandoCaixas = false
        detalheCaixaAtual = null
        buscandoDetalheCaixa = false
    }

    fun buscarListaCaixas(userId: Int, ultimo: String?) {
        // A null cursor starts a new listing from scratch. Any other value appends the next page
        // after the items already loaded.
        if (ultimo == null) {
            listaCaixas.clear()
            fimDaListaCaixas = false
        }
        buscandoCaixas = true

        // The request asks for pages of 50 items, and a null cursor is sent as an empty string.
        val req = RequestEnvelope(
            usuario = userId,
            acao = "GET_LIST_CAIXAS",
            programa = "PDVEXEC036",
            empresa = 0,
            terminalSessionId = "TRM-RPS-APP",
            dados = mapOf(
                "ultimo" to (ultimo ?: ""),
                "quantidade" to 50
            )
        )
        repository.enviar(req)
    }

    // Dispara a solicitação ao servidor
    fun solicitarDetalheCaixa(userId: Int, numero: String) {
        buscandoDetalheCaixa = true

        val request = RequestEnvelope(
            usuario = userId,
            acao = "GET_DETALHE_CAIXA",
            programa = "PDVEXEC036",
            terminalSessionId = "TRM-RPS-APP",
            dados = mapOf("numeroCaixa" to numero)
        )
        repository.enviar(request)
    }

    // Processa a resposta recebida no Socket
    // Retorna 'true' somente se o detalhe do caixa foi carregado
    fun processarResposta(envelope: DesktopResponse): Boolean {
        // Replies whose action matches neither branch change no state and fall through to return
        // false.
        when (envelope.acao) {
            "GET_LIST_CAIXAS" -> {
                try {
                    val obj = gson.fromJson(envelope.resultado, ListaCaixasResponse::class.java)
                    if (obj.status) {
                        // Pages are appended in arrival order. When status is false, the list and
                        // end flag stay unchanged, though the busy flag is still cleared.
                        listaCaixas.addAll(obj.caixas)
                        fimDaListaCaixas = obj.finalDaLista
                    }
                } catch (e: Exception) {
                    Log.e("RPS_ERROR", "Erro caixas: ${e.message}")
                } finally {
                    buscandoCaixas = false
                }
            }

            "GET_DETALHE_CAIXA" -> {
                try {
                    val obj = gson.fromJson(envelope.resultado, CaixaDetalheResponse::class.java)
                    if (obj.status) {
                        detalheCaixaAtual = obj.detalhe
                        return true
                    }
                    // When the status is false or parsing throws, the result is false. In both
                    // cases the finally block still clears buscandoDetalheCaixa before returning.
                    return false
                } catch (e: Exception) {
                    Log.e("RPS_ERROR", "Erro detalhe caixa: ${e.message}")
                } finally {
                    buscandoDetalheCaixa = false
                }
            }
        }
        return false
    }

    // Limpa o estado
    fun limparEstado() {
        // The busy flags are left as they are, so a request still in flight can add its reply to
        // the cleared list.
        listaCaixas.clear()
        fimDaListaCaixas = false
        detalheCaixaAtual = null
    }
}
