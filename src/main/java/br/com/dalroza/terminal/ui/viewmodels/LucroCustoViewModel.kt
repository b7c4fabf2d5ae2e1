package br.com.dalroza.terminal.ui.viewmodels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.LucroCustoResumoResponse
import br.com.dalroza.terminal.models.RequestEnvelope
import br.com.dalroza.terminal.session.SessionManager
import br.com.dalroza.terminal.utils.DataUtils
import com.google.gson.Gson

class LucroCustoViewModel : ViewModel() {

    private val repository = SocketRepository
    private val gson = Gson()

    // --- ESTADOS OBSERVÁVEIS (O que a tela "olha") ---
    var resumoLucro by mutableStateOf<LucroCustoResumoResponse?>(null)
    var periodoAtual by mutableStateOf("MES") // Começa no mês por padrão

    // Controle de Repaginação da View de Projeção
    var exibirProjecao by mutableStateOf(false)

    var mensagemErro by mutableStateOf<String?>(null)

    /**
     * Resets every field to the same defaults as the declarations above.
     */
    fun limparDados() {
        resumoLucro = null
        periodoAtual = "MES"
        exibirProjecao = false
        mensagemErro = null
    }

    // Dispara a requisição para o COBOL
    fun atualizarResumoLucro() {
        // Clearing before sending keeps the old period's summary off screen until the reply
        // reaches processarResposta.
        resumoLucro = null // Limpa a antiga
        exibirProjecao = false // Sempre que mudar o período/atualizar, volta pro resumo padrão

        val req = RequestEnvelope(
            usuario = SessionManager.getUserId(),
            acao = "GET_RESUMO_LUCRO_CUSTO",
            programa = "PDVEXEC801",
            empresa = 0,
            terminalSessionId = "TRM-RPS-APP",
            dados = mapOf(
                "periodo" to periodoAtual, // Vai para o COBOL
                "dataRef" to DataUtils.getHojeParaServidor()
            )
        )
        repository.enviar(req)
    }

    // Recebe a resposta do servidor e converte para a Data Class do Kotlin
    fun processarResposta(envelope: DesktopResponse) {
        // Responses for other actions are ignored, so every envelope can be passed here without
        // filtering first.
        if (envelope.acao == "GET_RESUMO_LUCRO_CUSTO") {
            try {
                mensagemErro = null
                val json = envelope.resultado

                // Se o COBOL devolver status false, tratamos o erro
                if (json.has("status") && !json.get("status").asBoolean) {
                    mensagemErro = "Erro COBOL: ${if(json.has("detalhes")) json.get("detalhes").asString else "Erro desconhecido"}"
                    resumoLucro = null
                    return
                }

                // Converte o JsonObject na data class kotlin automaticamente
                resumoLucro = gson.fromJson(json, LucroCustoResumoResponse::class.java)

            } catch (e: Exception) {
                // Mostra o erro real na tela
                mensagemErro = "Exception no App: ${e.message}\n${e.cause?.message ?: ""}"
                // Cleared so an error is never shown next to a summary from an earlier reply.
                resumoLucro = null
            }
        }
    }
}
