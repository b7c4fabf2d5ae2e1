/*
 * Routes each JSON reply from the desktop system to the matching feature view model, choosing it
 * by the envelope's `programa` code and, for some codes, by its `acao`. It also moves navigation
 * by setting `telaAtual`, which is Compose state. When a reply reports `PDV_OFFLINE`, it starts a
 * 15-second countdown that replays the last registered command every 3 seconds. Any later reply
 * that is not offline cancels that countdown. Commands must be registered through
 * `executarComandoComBackup` or `registrarAcaoLogin` before the countdown has anything to resend.
 * Detailed budget replies either produce a PDF or open the edit screen, depending on
 * `acaoPdfPendente`.
 */
package br.com.dalroza.terminal.ui.viewmodels

import android.content.Context
import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import br.com.dalroza.terminal.PrefsHelper
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.GenericResponse
import br.com.dalroza.terminal.models.OrcamentoDetalhado
import br.com.dalroza.terminal.models.UsuarioPersistido
import br.com.dalroza.terminal.utils.pdf.DocumentViewer
import br.com.dalroza.terminal.utils.pdf.OrcamentoPdfGenerator
import br.com.dalroza.terminal.utils.pdf.PdfAction
import br.com.dalroza.terminal.viewmodels.AuthViewModel

import com.google.gson.Gson
import com.google.gson.JsonParser

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Receives every feature view model through the constructor so it can dispatch replies to them and
 * clear their lists when the session is reset.
 */
class MainVm (
    val context: Context,
    val authViewModel: AuthViewModel,
    val recebimentosVM: RecebimentosViewModel,
    val pagamentosVM: PagamentosViewModel,
    val notificacaoVM: NotificacaoViewModel,
    val dashboardVM: DashboardViewModel,
    val caixaVM: CaixaViewModel,
    val produtoVM: ProdutoViewModel,
    val orcamentoListVM: OrcamentoListViewModel,
    val orcamentoFormVM: OrcamentoFormViewModel,
    val selecaoProdutoVM: ProdutoSelecaoViewModel,
    val tabelaVM: TabelaViewModel,
    val centroCustoVM: CentroCustoViewModel,
    val departamentoVM: DepartamentoViewModel,
    val grupoVM: GrupoViewModel,
    val vendasVM: VendasViewModel,
    val biometricVM: BiometricViewModel,
    val clienteReduzidoVM: ClienteReduzidoViewModel,
    val clienteDetalhadoVM: ClienteDetalhadoViewModel,
    val vendedorReduzidoVM: VendedorReduzidoViewModel,
    val lucroCustoVM: LucroCustoViewModel,
    val prefs: PrefsHelper
) : ViewModel() {

    /**
     * Read from prefs only once, at creation; `atualizarTema` has to be called after the
     * preference changes, because this state does not observe prefs.
     */
    var isDarkMode by mutableStateOf(prefs.isTemaEscuro())

    fun atualizarTema() {
        isDarkMode = prefs.isTemaEscuro()
    }

    /**
     * Holds the last command sent; each registration replaces the previous one, and the offline
     * countdown invokes whatever is stored here.
     */
    private var acaoComandoPendente: (() -> Unit)? = null

    // --- GESTÃO DO PDF ---
    var acaoPdfPendente by mutableStateOf(PdfAction.NENHUMA)

    var telaDeRetorno: String? by mutableStateOf(null)

    /**
     * Screens are identified by plain strings; the app starts on "CONECTANDO" until a handler
     * returns another screen.
     */
    var telaAtual by mutableStateOf("CONECTANDO")

    var estaConectado by mutableStateOf(false)

    /**
     * Only `processarResposta` (copying `authViewModel.userDePassagem` on PDVEXEC000 replies) and
     * `resetarEstadoGeral` change it.
     */
    var usuarioLogado by mutableStateOf<UsuarioPersistido?>(null)
        private set

    var mensagemErroGlobal by mutableStateOf("")

    /**
     * Also stops any running offline countdown, so that countdown cannot later send a cleared
     * session to "RECONEXAO".
     */
    fun resetarEstadoGeral() {
        mensagemErroGlobal = ""
        usuarioLogado = null
        recebimentosVM.detalhesLista.clear()
        pagamentosVM.pagamentosLista.clear()
        notificacaoVM.limpar()
        cancelarTimerPdv()
    }

    /**
     * Stores the command before running it, so if the desktop answers `PDV_OFFLINE` the countdown
     * can replay the same command.
     */
    fun executarComandoComBackup(comando: () -> Unit) {
        this.acaoComandoPendente = comando
        comando() // Tenta enviar agora
    }

    /**
     * Registers the action for replay without running it now.
     */
    fun registrarAcaoLogin(acao: () -> Unit) {
        this.acaoComandoPendente = acao
    }

    var aguardandoPdvOnline by mutableStateOf(false)
    /**
     * Starts at 15 to match the value the countdown resets it to.
     */
    var segundosRestantesPdv by mutableStateOf(15)
    var estaCarregandoLoginPdv by mutableStateOf(false)
    private var jobReconexaoPdv: Job? = null


    /**
     * Clears both flags along with the job so the UI leaves the waiting state immediately.
     */
    private fun cancelarTimerPdv() {
        jobReconexaoPdv?.cancel()
        jobReconexaoPdv = null
        aguardandoPdvOnline = false
        estaCarregandoLoginPdv = false
    }

    private val gson = Gson()

    /**
     * The cheap `contains` check means the text is only parsed as an object when the marker
     * appears; the `erro` field must still equal `PDV_OFFLINE` (ignoring case). Repeated offline
     * replies while already waiting are ignored so the timer is not restarted. Any other reply
     * proves the PDV answered and cancels the wait.
     */
    fun processarResposta(json: String) {
        try {
            Log.d("RPS_DEBUG", "JSON recebido: $json")
            if (json.contains("PDV_OFFLINE")) {
                val jsonObj = JsonParser.parseString(json).asJsonObject
                if (jsonObj.has("erro") && jsonObj["erro"].asString.equals("PDV_OFFLINE", ignoreCase = true)) {
                    if (aguardandoPdvOnline) return
                    dispararContagemRegressivaPdvOffline()
                    return
                }
            }
            // 1. PRIMEIRO DE TUDO: DESEMPACOTA!
            // Transforma o texto em um objeto DesktopResponse (que é o "autocolante" exterior)
            if (aguardandoPdvOnline) { cancelarTimerPdv() }
            // The envelope's `programa` selects the handler and `acao` refines it; the payload
            // stays inside `resultado`.
            val response = gson.fromJson(json, DesktopResponse::class.java)

            // 2. AGORA SIM: Olha o autocolante (programa) para saber Quem Enviou
            when (response.programa) {
                "PDVEXEC000" -> {
                    // The handler returns the next screen or null; null keeps the current screen.
                    val proximaTela = authViewModel.processarResposta(response)
                    if (proximaTela != null) telaAtual = proximaTela
                    usuarioLogado = authViewModel.userDePassagem // Atualiza o estado visual
                }
                "PDVEXEC001" -> notificacaoVM.processarResposta(response)
                "PDVEXEC003" -> {
                    // PDVEXEC003 actions not listed below are ignored without a log.
                    when (response.acao) {
                        // Ações que pertencem ao Pesquisar (Sidebar)
                        "GET_LIST_CLIENTES_RED", "GET_DETAIL_CLIENTE_RED" -> {
                            val proximaTela = clienteReduzidoVM.processarResposta(response)
                            if (proximaTela != null) telaAtual = proximaTela
                        }
                        // Ações que pertencem à Manutenção (Card no Dashboard)
                        "SALVAR_CLIENTE", "GET_LIST_CLIENTES_DET" , "EXCLUIR_CLIENTE", "GET_DETAIL_CLIENTE_DET" -> {
                            val proximaTela = clienteDetalhadoVM.processarResposta(response)
                            if (proximaTela != null) telaAtual = proximaTela
                        }
                    }
                }

                "PDVEXEC048" -> {
                    val proximaTela = vendedorReduzidoVM.processarResposta(response)
                    if (proximaTela != null) telaAtual = proximaTela
                }

                "PDVEXEC010" -> grupoVM.processarResposta(response)
                "PDVEXEC009" -> departamentoVM.processarResposta(response)
                "PDVEXEC008" -> centroCustoVM.processarResposta(response)
                "PDVEXEC00T" -> tabelaVM.processarResposta(response)
                "PDVEXEC013" -> {
                    // The same program code serves two screens: on "SELECAO_PRODUTOS" the reply
                    // goes to the selection view model and never navigates, otherwise to the
                    // product view model, whose result may navigate.
                    val proximaTela = if (telaAtual == "SELECAO_PRODUTOS") {
                        // Se estiver na seleção, o comando volta para ela sem navegar
                        selecaoProdutoVM.processarResposta(response)
                        null
                    } else {
                        // Se estiver no cadastro, volta para o cadastro
                        produtoVM.processarResposta(response)
                    }
                    // Aplica a navegação apenas se o VM retornou uma tela válida
                    if (proximaTela != null) {
                        telaAtual = proximaTela
                    }
                }
                "PDVEXEC020" -> dashboardVM.processarResposta(response)
                "PDVEXEC023" -> recebimentosVM.processarResposta(response)
                "PDVEXEC030" -> pagamentosVM.processarResposta(response)
                "PDVEXEC036" -> {
                    // Navigation to "DETALHE_CAIXA" needs both the `GET_DETALHE_CAIXA` action and
                    // a true result from the handler.
                    val irParaDetalhe = caixaVM.processarResposta(response)
                    if (response.acao == "GET_DETALHE_CAIXA" && irParaDetalhe) {
                        telaAtual = "DETALHE_CAIXA"
                    }
                }

                "PDVEXEC801" -> lucroCustoVM.processarResposta(response)

                "PDVEXEC017" -> {
                    // A ação ainda precisa vir do envelope
                    val acao = response.acao ?: ""
                    when (acao) {
                        "GET_LIST_ORCAMENTOS" -> {
                            orcamentoListVM.processarResposta(response)
                        }
                        "GET_ORCAMENTO" -> {
                            orcamentoFormVM.processarResposta(response)
                        }
                        "SALVAR_ORCAMENTO" -> {
                            // Usa o Gson para desempacotar o JSON aninhado
                            val resBody = gson.fromJson(response.resultado, GenericResponse::class.java)
                            // `resultado` is a nested JSON string, parsed a second time here; on
                            // success the form is cleared, the list is re-queried and the app
                            // returns to "ORCAMENTOS_LIST".
                            if (resBody.status) {
                                orcamentoFormVM.resetarFormulario()
                                orcamentoListVM.executarPesquisa(true)
                                telaAtual = "ORCAMENTOS_LIST"
                            } else {
                                orcamentoFormVM.mensagemErro = resBody.detalhes
                            }
                        }
                        "GET_ORCAMENTO_DETALHADO" -> {
                            // Tipa diretamente a estrutura completa do orçamento
                            val infoCompleta = gson.fromJson(response.resultado, OrcamentoDetalhado::class.java)

                            // A pending PDF action means this reply was requested to build a
                            // document rather than to edit. For example, with `VISUALIZAR` the
                            // generated file is opened for viewing, and the edit screen is not
                            // shown.
                            if (acaoPdfPendente != PdfAction.NENHUMA) {
                                val generator = OrcamentoPdfGenerator()
                                val pdfUri = generator.gerar(context, infoCompleta)

                                // If generation returns null, nothing is opened, but the action is
                                // still reset below.
                                if (pdfUri != null) {
                                    when (acaoPdfPendente) {
                                        PdfAction.VISUALIZAR -> DocumentViewer.visualizar(context, pdfUri)
                                        PdfAction.COMPARTILHAR -> DocumentViewer.compartilhar(context, pdfUri)
                                        else -> {}
                                    }
                                }
                                acaoPdfPendente = PdfAction.NENHUMA // Reseta a ação
                            } else {
                                // 1. Injeta os dados reais (Cabeçalho + Itens) no seu ViewModel do Form
                                orcamentoFormVM.carregarDadosJaObtidos(infoCompleta)

                                // 2. Navega diretamente para a tela de edição
                                telaAtual = "EDITAR_ORCAMENTO"
                            }
                            // 3. Desliga o loading global
                            orcamentoListVM.buscando = false
                        }
                    }
                }
                else -> Log.w("RPS_WARN", "Programa não tratado: ${response.programa}")
            }
        } catch (e: Exception) {
            // Malformed JSON or a missing field ends up here: the reply is dropped after logging,
            // and state changes made before the failure stay applied.
            Log.e("RPS_ERROR", "Erro ao processar JSON: ${e.message}")
        }
    }

    /**
     * Trace: the counter starts at 15 and drops by one each second, so the replay condition fires
     * at 12, 9, 6 and 3, four retries in total, while the `> 0` check skips 0.
     */
    private fun dispararContagemRegressivaPdvOffline() {
        cancelarTimerPdv()
        aguardandoPdvOnline = true
        segundosRestantesPdv = 15
        estaCarregandoLoginPdv = true

        // The job is stored so `cancelarTimerPdv` can stop it; `viewModelScope` also cancels it
        // when the view model is cleared.
        jobReconexaoPdv = viewModelScope.launch {
            while (segundosRestantesPdv > 0) {
                delay(1000)
                segundosRestantesPdv--

                // A cada 3s, retenta silenciosamente (Apenas se houver comando pendente)
                if (segundosRestantesPdv % 3 == 0 && segundosRestantesPdv > 0) {
                    Log.d("RPS_DEBUG", "Tentando re-executar comando pendente de forma silenciosa...")
                    acaoComandoPendente?.invoke()
                }
            }

            // Fim dos 15s
            estaCarregandoLoginPdv = false
            aguardandoPdvOnline = false
            mensagemErroGlobal = "Não foi possível estabelecer comunicação com o sistema local da empresa. Verifique se o computador principal está ligado e com o sistema aberto."
            // Reached only if no non-offline reply cancelled the job during the 15 seconds.
            telaAtual = "RECONEXAO"
        }
    }

}
