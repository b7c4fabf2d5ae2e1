/*
 * Fetches the notification list over the shared socket repository and exposes it as
 * Compose-observable state. buscarNotificacoes marks loading and sends a GET_NOTIFICACOES
 * envelope, while the reply arrives separately through processarResposta, which is the only place
 * besides limpar that clears isLoading. On a true status the list is replaced in place. Otherwise
 * erro is set and the previous items stay.
 */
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
import br.com.dalroza.terminal.models.NotificacaoItem
import br.com.dalroza.terminal.models.NotificacoesResponse
import br.com.dalroza.terminal.models.RequestEnvelope
import br.com.dalroza.terminal.session.SessionManager
import com.google.gson.Gson

class NotificacaoViewModel : ViewModel() {

    private val gson = Gson()
    private val repository = SocketRepository

    var listaNotificacoes: SnapshotStateList<NotificacaoItem> = mutableStateListOf<NotificacaoItem>()
    var isLoading by mutableStateOf(false)
    var erro by mutableStateOf<String?>(null)

    fun buscarNotificacoes() {
        // Drops repeat calls while a request is pending, so a reply that never reaches
        // processarResposta keeps later fetches blocked until limpar runs.
        if (isLoading) return

        isLoading = true
        erro = null

        val requisicao = RequestEnvelope(
            usuario = SessionManager.getUserId(),
            acao = "GET_NOTIFICACOES",
            programa = "PDVEXEC001",
            empresa = 0,
            terminalSessionId = "TRM-RPS-APP",
            dados = emptyMap<String, Any>()
        )

        repository.enviar(requisicao)
    }

    fun processarResposta(envelope: DesktopResponse) {
        // Envelopes for any other action leave this state untouched, including isLoading.
        if (envelope.acao == "GET_NOTIFICACOES") {
            try {
                val dados = gson.fromJson(envelope.resultado, NotificacoesResponse::class.java)

                if (dados.status) {
                    listaNotificacoes.clear()
                    listaNotificacoes.addAll(dados.notificacoes)
                } else {
                    erro = "Erro ao buscar notificações"
                }

            } catch (e: Exception) {
                erro = "Erro ao processar notificações"
                Log.e("RPS_ERROR", "Notificações: ${e.message}")
            } finally {
                isLoading = false
            }
        }
    }

    fun limpar() {
        listaNotificacoes.clear()
        erro = null
        isLoading = false
    }
}
