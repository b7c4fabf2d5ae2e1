/*
 * Wraps one OkHttp WebSocket that has to be opened and then authenticated before application
 * messages can be sent. conectar installs an inner listener that keeps the open and authenticated
 * flags up to date, handles the AUTH_OK and AUTH_ERROR replies itself, and forwards every other
 * event to the caller's listener. The expected order is conectar, wait for onOpen, call
 * enviarAuth, and use enviarMensagem only after AUTH_OK arrives. Before that, enviarMensagem just
 * logs and drops the envelope. Any failure, closing or close clears both flags.
 */
package br.com.dalroza.terminal

import android.util.Log
import br.com.dalroza.terminal.models.RequestEnvelope
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class SocketManager(private val serverUrl: String) {

    /**
     * Stays null until conectar runs, so the send calls do nothing before that.
     */
    private var webSocket: WebSocket? = null

    // Conexão aberta e autenticação são controladas separadamente
    private var isConnected = false
    private var isAutenticado = false

    fun estaConectado(): Boolean {
        // An open socket that is still waiting for its AUTH reply counts as disconnected.
        return isConnected && isAutenticado
    }

    /**
     * A read timeout of zero disables it, so an idle connection waiting for server pushes is not
     * dropped, while the 30-second pings keep it alive.
     */
    private val client = OkHttpClient.Builder()
        .pingInterval(30, TimeUnit.SECONDS) // Heartbeat automático da biblioteca
        .readTimeout(0, TimeUnit.MILLISECONDS) // Espera infinita por mensagens do servidor
        .connectTimeout(10, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()

    fun conectar(listener: WebSocketListener) {
        Log.d("RPS_SOCKET", "Iniciando conexão: $serverUrl")

        val request = Request.Builder().url(serverUrl).build()

        // OkHttp calls these callbacks on its own background thread, so the caller's listener also
        // runs off the main thread.
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                isConnected = true
                isAutenticado = false // Sempre resete ao abrir uma nova conexão
                Log.d("RPS_SOCKET", "Socket Aberto. Aguardando Auth.")
                listener.onOpen(webSocket, response)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                Log.d("RPS_SOCKET", "Recebido: $text")
                when {
                    // Mensagens de autenticação são tratadas aqui e não repassadas
                    text.contains("\"type\":\"AUTH_OK\"") -> {
                        isAutenticado = true
                        Log.d("RPS_SOCKET", "Autenticado com sucesso")
                    }
                    text.contains("\"type\":\"AUTH_ERROR\"") -> {
                        isAutenticado = false
                        // The rejection reaches the caller as onFailure with a null response, but
                        // the socket stays open and isConnected stays true.
                        listener.onFailure(webSocket, Throwable("Erro de Autenticação: Dados inválidos no servidor."), null)
                    }
                    else -> listener.onMessage(webSocket, text)
                }
            }

            // Limpa o estado em qualquer desconexão
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                limparEstado()
                Log.e("RPS_SOCKET", "Falha crítica: ${t.message}")
                listener.onFailure(webSocket, t, response)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                limparEstado()
                Log.d("RPS_SOCKET", "Socket fechando: $reason")
                listener.onClosing(webSocket, code, reason)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                limparEstado()
                Log.d("RPS_SOCKET", "Socket fechado.")
                listener.onClosed(webSocket, code, reason)
            }
        })
    }

    fun enviarAuth(cnpj: String, token: String) {
        // Os valores são serializados pelo Gson para ficarem escapados no JSON
        val authJson = """
            {
                "type": "AUTH",
                "cnpj": ${gson.toJson(cnpj)},
                "token": ${gson.toJson(token)},
                "clientType": "TERMINAL"
            }
        """.trimIndent()
        // Not gated by estaConectado, because the reply to this message is what sets the
        // authenticated flag.
        webSocket?.send(authJson)
        Log.d("RPS_SOCKET", "AUTH enviado para validação")
    }

    fun <T> enviarMensagem(envelope: RequestEnvelope<T>) {
        if (estaConectado()) {
            val json = gson.toJson(envelope)
            webSocket?.send(json)
            Log.d("RPS_SOCKET", "Enviado: $json")
        } else {
            Log.e("RPS_SOCKET", "Não enviado: Socket desconectado ou não autenticado")
        }
    }

    // Função auxiliar para não repetir código
    private fun limparEstado() {
        isConnected = false
        isAutenticado = false
    }

    fun fechar() {
        webSocket?.close(1000, "Encerrado pelo usuário")
        // The flags are cleared right away rather than on onClosed, so enviarMensagem stops
        // sending immediately.
        limparEstado()
    }
}
