package br.com.dalroza.terminal.ui.viewmodels

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import br.com.dalroza.terminal.PrefsHelper
import br.com.dalroza.terminal.data.repository.SocketRepository
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class SocketViewModel(
    private val prefs: PrefsHelper,
    // Injeta o Repository, mas usa o Singleton por padrão se não passar nada
    private val repository: SocketRepository = SocketRepository
) : ViewModel() {

    /**
     * Retries run on the main looper, and removeCallbacksAndMessages(null) drops every queued
     * retry at once.
     */
    private val handler = Handler(Looper.getMainLooper())

    var isReconnecting by mutableStateOf(false)
    var reconnectionAttempts by mutableStateOf(0)
    /**
     * After 5 retries spaced 3 s apart, the next failure is reported as CONN_ERROR.
     */
    val maxAttempts = 5

    fun conectar(
        onOpen: () -> Unit,
        onMessage: (String) -> Unit,
        onFailure: (String) -> Unit
    ) {
        // 1. Recupera as credenciais da empresa selecionada no PrefsHelper
        val empresaSelecionada = prefs.getEmpresaSelecionada()
        // A missing company or credential becomes an empty string, which is rejected below before
        // the repository is called.
        val cnpjLimpo = empresaSelecionada?.cnpj ?: ""
        val tokenSessao = empresaSelecionada?.token ?: ""

        if (cnpjLimpo.isEmpty() || tokenSessao.isEmpty()) {
            onFailure("Configurações de CNPJ/Token não encontradas.")
            return
        }

        // 2. Cria o Listener interno para tratar eventos de Reconexão localmente
        val socketListener = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // Sucesso
                isReconnecting = false
                reconnectionAttempts = 0
                // Drops any retry still queued so it cannot open a second connection after this
                // one succeeds.
                handler.removeCallbacksAndMessages(null) // Para o loop de tentativa
                onOpen.invoke()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // Repassa a mensagem para quem chamou processar
                onMessage.invoke(text)
            }

            // Authentication failures are detected only by text in the exception message; they are
            // reported at once and never retried.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                val msg = t.message ?: "Erro desconhecido"

                // Checa erros fatais de autenticação (sem nova tentativa)
                if (msg.contains("Autenticação") || msg.contains("dados inválidos")) {
                    isReconnecting = false
                    onFailure("AUTH_ERROR|$msg")
                    return
                }

                // Lógica de Retry (Se não atingiu o limite)
                if (reconnectionAttempts < maxAttempts) {
                    isReconnecting = true
                    // The counter lives in the view model, so it carries across the fresh listener
                    // each retry creates.
                    reconnectionAttempts++

                    // TENTA DE NOVO após 3 segundos
                    handler.postDelayed({
                        // Chama recursivamente passando os callbacks originais
                        conectar(onOpen, onMessage, onFailure)
                    }, 3000)
                } else {
                    // Desistiu de tentar, repassa o erro final
                    isReconnecting = false
                    // Reset so a later manual conectar gets the full 5 attempts again.
                    reconnectionAttempts = 0
                    val msgAmigavel = converterErroAmigavel(msg)
                    // The text before '|' tells AUTH_ERROR apart from CONN_ERROR.
                    onFailure("CONN_ERROR|$msgAmigavel")
                }
            }

            // A close started by the server ends the connection as a failure does, so it is retried
            // the same way.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                this.onFailure(webSocket, Throwable("Conexão encerrada pelo servidor ($code) $reason"), null)
            }
        }

        // 3. Executa a chamada no Repositório
        repository.conectar(
            cnpj = cnpjLimpo,
            token = tokenSessao,
            listener = socketListener
        )
    }

    /**
     * Only pending retries are dropped; a connection already handed to the repository is left
     * alone.
     */
    fun cancelarReconexao() {
        handler.removeCallbacksAndMessages(null)
        isReconnecting = false
        reconnectionAttempts = 0
    }

    /**
     * Checks run in order, so a message with both "timeout" and "refused" gets the timeout text.
     */
    private fun converterErroAmigavel(erro: String): String {
        return when {
            erro.contains("timeout", ignoreCase = true) ->
                "O servidor demorou muito a responder. Verifique se o RPS-Cloud está rodando no servidor."

            erro.contains("Failed to connect", ignoreCase = true) || erro.contains("ENETUNREACH", ignoreCase = true) ->
                "Não foi possível alcançar o servidor. Verifique sua conexão com a internet ou Wi-Fi."

            erro.contains("refused", ignoreCase = true) ->
                "A conexão foi recusada pelo servidor. O serviço pode estar desativado."

            // Fallback caso seja outro erro de rede
            else -> "Ocorreu uma falha de rede externa. Verifique seus cabos, roteador e o sinal da internet."
        }
    }
}
