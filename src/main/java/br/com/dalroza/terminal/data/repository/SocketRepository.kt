package br.com.dalroza.terminal.data.repository

import android.os.Handler
import android.os.Looper
import br.com.dalroza.terminal.SocketManager
import br.com.dalroza.terminal.models.RequestEnvelope
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The one connection of the app: builds a SocketManager for the server setting, sends AUTH as
 * soon as the socket opens and hands every event to the caller's listener on the main thread.
 */
object SocketRepository {

    /** Server setting: the start command and the tests point it at the server on this machine. */
    var servidorUrl: String = "ws://localhost:8080/terminal"

    private var socketManager: SocketManager? = null

    fun conectar(cnpj: String, token: String, listener: WebSocketListener) {
        socketManager?.fechar()
        val manager = SocketManager(servidorUrl)
        socketManager = manager
        val mainHandler = Handler(Looper.getMainLooper())
        manager.conectar(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // On the main thread, where conectar runs, so the manager already holds its socket.
                mainHandler.post {
                    if (socketManager === manager) {
                        manager.enviarAuth(cnpj, token)
                        listener.onOpen(webSocket, response)
                    }
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                mainHandler.post { if (socketManager === manager) listener.onMessage(webSocket, text) }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                mainHandler.post { if (socketManager === manager) listener.onFailure(webSocket, t, response) }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                mainHandler.post { if (socketManager === manager) listener.onClosing(webSocket, code, reason) }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                mainHandler.post { if (socketManager === manager) listener.onClosed(webSocket, code, reason) }
            }
        })
    }

    fun <T> enviar(envelope: RequestEnvelope<T>) {
        socketManager?.enviarMensagem(envelope)
    }

    fun fechar() {
        socketManager?.fechar()
        socketManager = null
    }
}
