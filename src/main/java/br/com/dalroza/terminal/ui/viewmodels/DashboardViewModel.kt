/*
 * Builds PDVEXEC020 requests for the daily sales summary, the yearly chart and one month's daily
 * detail, and hands them to SocketRepository without waiting. Replies are applied later in
 * processarResposta, which outside code must call with each DesktopResponse. All screen state
 * lives in Compose-observable fields. A yearly reply that has months chains a detail request for
 * the first month. limparDados resets everything except valorVendas, while limparEstado also
 * resets that text.
 */
package br.com.dalroza.terminal.ui.viewmodels

import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.ChartDataResponse
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.MensalidadeVenda
import br.com.dalroza.terminal.models.RequestEnvelope
import br.com.dalroza.terminal.models.VendaDiaria
import br.com.dalroza.terminal.models.VendasResumoResponse
import br.com.dalroza.terminal.session.SessionManager
import br.com.dalroza.terminal.utils.DataUtils
import br.com.dalroza.terminal.utils.formatarMoeda

import com.google.gson.Gson

class DashboardViewModel : ViewModel() {

    // Estado do Gráfico
    var listaMensal by mutableStateOf<List<MensalidadeVenda>>(emptyList())
    var listaDiariaDetalhe by mutableStateOf<List<VendaDiaria>>(emptyList())
    /**
     * Set when the detail request is sent, not when its reply arrives, so for a while it can name
     * a month whose days are not loaded yet.
     */
    var mesSelecionadoParaDetalhe by mutableStateOf("")
    var carregandoGrafico by mutableStateOf(false)

    // Estado do Resumo
    var resumoVendasDetalhado by mutableStateOf<VendasResumoResponse?>(null)
    /**
     * Ready-to-show text, changed only by a successful summary reply or by limparEstado.
     */
    var valorVendas by mutableStateOf("R$ 0,00")

    private val repository = SocketRepository
    private val gson = Gson()

    /**
     * Leaves valorVendas as it is, so the last total stays visible after this reset.
     */
    fun limparDados() {
        listaMensal = emptyList()
        listaDiariaDetalhe = emptyList()
        mesSelecionadoParaDetalhe = ""
        carregandoGrafico = false
        resumoVendasDetalhado = null
    }

    // --- COMANDOS DE AÇÃO ---

    fun atualizarResumoVendas(userId: Int) {
        val dataServidor = DataUtils.getHojeParaServidor()
        val envelope = RequestEnvelope(
            usuario = userId,
            acao = "GET_RESUMO_VENDAS",
            programa = "PDVEXEC020",
            empresa = 0,
            terminalSessionId = "TRM-RPS-APP",
            dados = mapOf("data" to dataServidor)
        )
        repository.enviar(envelope)
    }

    fun buscarDadosAnuais(userId: Int) {
        // Cleared by any GET_VENDAS_ANUAIS reply, whatever its status, or by a parse error; no reply
        // leaves it true.
        carregandoGrafico = true
        val hoje = DataUtils.getHojeParaServidor()
        // Sends only the leading six characters of the server date, so that string must be at
        // least six characters long.
        val anoMesAtual = hoje.substring(0, 6)

        val envelope = RequestEnvelope(
            usuario = userId,
            acao = "GET_VENDAS_ANUAIS",
            programa = "PDVEXEC020",
            empresa = 0,
            terminalSessionId = "TRM-RPS-APP",
            dados = mapOf("anoMes" to anoMesAtual)
        )
        repository.enviar(envelope)
    }

    /**
     * Takes the user from SessionManager instead of a parameter, because processarResposta calls
     * it without one.
     */
    fun buscarDetalheMensal(mesAno: String) {
        mesSelecionadoParaDetalhe = mesAno
        val envelope = RequestEnvelope(
            usuario = SessionManager.getUserId(),
            acao = "GET_DETALHE_DIARIO",
            programa = "PDVEXEC020",
            empresa = 0,
            terminalSessionId = "TRM-RPS-APP",
            dados = mapOf("mesAno" to mesAno)
        )
        repository.enviar(envelope)
    }

    // --- CENTRALIZAÇÃO DO PROCESSAMENTO ---

    fun processarResposta(envelope: DesktopResponse) {
        // Replies with any other acao fall through and change nothing.
        when (envelope.acao) {
            "GET_VENDAS_ANUAIS" -> {
                try {
                    val result = gson.fromJson(envelope.resultado, ChartDataResponse::class.java)
                    // Cleared before the status check, so a failed reply still ends the loading
                    // state.
                    carregandoGrafico = false
                    // With status false, listaMensal keeps its earlier contents.
                    if (result.status) {
                        listaMensal = result.dadosMensais
                        if (listaMensal.isNotEmpty()) {
                            // Chains a detail request for the first month. listaDiariaDetalhe
                            // keeps the old days until that reply lands.
                            buscarDetalheMensal(listaMensal.first().mesAno)
                        }
                    }
                } catch (e: Exception) {
                    carregandoGrafico = false
                    Log.e("RPS_ERROR", "Erro vendas anuais: ${e.message}")
                }
            }
            "GET_RESUMO_VENDAS" -> {
                try {
                    val resp = gson.fromJson(envelope.resultado, VendasResumoResponse::class.java)
                    if (resp.status) {
                        this.resumoVendasDetalhado = resp
                        // Stores the formatted total with an "R$ " prefix. A failed status leaves
                        // the earlier text in place.
                        this.valorVendas = "R$ ${resp.totalVenda.formatarMoeda()}"
                    }
                } catch (e: Exception) {
                    Log.e("RPS_ERROR", "Erro resumo vendas: ${e.message}")
                }
            }
            "GET_DETALHE_DIARIO" -> {
                try {
                    val result = gson.fromJson(envelope.resultado, ChartDataResponse::class.java)
                    if (result.status) {
                        // Applied without comparing against mesSelecionadoParaDetalhe, so the last
                        // reply to arrive wins, even if it is for an earlier month.
                        listaDiariaDetalhe = result.detalheDiario
                    }
                } catch (e: Exception) {
                    Log.e("RPS_ERROR", "Erro detalhe diário: ${e.message}")
                }
            }
        }
    }

    fun limparEstado() {
        listaMensal = emptyList()
        listaDiariaDetalhe = emptyList()
        mesSelecionadoParaDetalhe = ""
        carregandoGrafico = false
        resumoVendasDetalhado = null
        valorVendas = "R$ 0,00"
    }
}
