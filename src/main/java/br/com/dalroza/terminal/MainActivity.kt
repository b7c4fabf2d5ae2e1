/*
 * Builds the app's view models once per onCreate and hands them, with the shared PrefsHelper, to
 * the TerminalApp composable. All of them except socketVm and configVm are also bundled into
 * MainVm, which holds the current screen name, the connection flag and the global error text. The
 * connect lambda built in setContent is what links the socket to MainVm. An open connection marks
 * MainVm connected, every incoming text goes to mainVm.processarResposta, and a failure picks the
 * CONFIG or RECONEXAO screen from the error code.
 */
package br.com.dalroza.terminal

import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import androidx.fragment.app.FragmentActivity
import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.ui.navigation.TerminalApp
import br.com.dalroza.terminal.ui.viewmodels.BiometricViewModel
import br.com.dalroza.terminal.ui.viewmodels.CaixaViewModel
import br.com.dalroza.terminal.ui.viewmodels.CentroCustoViewModel
import br.com.dalroza.terminal.ui.viewmodels.ClienteDetalhadoViewModel
import br.com.dalroza.terminal.ui.viewmodels.ClienteReduzidoViewModel
import br.com.dalroza.terminal.ui.viewmodels.ConfigViewModel
import br.com.dalroza.terminal.ui.viewmodels.DashboardViewModel
import br.com.dalroza.terminal.ui.viewmodels.DepartamentoViewModel
import br.com.dalroza.terminal.ui.viewmodels.GrupoViewModel
import br.com.dalroza.terminal.ui.viewmodels.LucroCustoViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.NotificacaoViewModel
import br.com.dalroza.terminal.ui.viewmodels.OrcamentoFormViewModel
import br.com.dalroza.terminal.ui.viewmodels.OrcamentoListViewModel
import br.com.dalroza.terminal.ui.viewmodels.PagamentosViewModel
import br.com.dalroza.terminal.ui.viewmodels.ProdutoSelecaoViewModel
import br.com.dalroza.terminal.ui.viewmodels.ProdutoViewModel
import br.com.dalroza.terminal.ui.viewmodels.RecebimentosViewModel
import br.com.dalroza.terminal.ui.viewmodels.SocketViewModel
import br.com.dalroza.terminal.ui.viewmodels.TabelaViewModel
import br.com.dalroza.terminal.ui.viewmodels.VendasViewModel
import br.com.dalroza.terminal.ui.viewmodels.VendedorReduzidoViewModel
import br.com.dalroza.terminal.viewmodels.AuthViewModel

class MainActivity : FragmentActivity() {
    
    /**
     * Needs a Context, so it is assigned at the start of onCreate, before any view model that
     * takes it is built.
     */
    private lateinit var prefs: PrefsHelper
    /**
     * Holds SocketRepository itself, with no instance constructed here, and is passed unchanged to
     * TerminalApp.
     */
    private val repository = SocketRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the constructors below, since AuthViewModel, BiometricViewModel,
        // SocketViewModel, ConfigViewModel and MainVm all receive this instance.
        prefs = PrefsHelper(this)
        // Keeps the display from sleeping for as long as this activity's window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The view models are plain local objects, not obtained from a ViewModelProvider, so a
        // fresh set is built every time onCreate runs, such as when the activity is recreated.
        val authVm = AuthViewModel(prefs)
        val biometricVm = BiometricViewModel(prefs)
        // Receives the activity itself, whereas MainVm below is given applicationContext.
        biometricVm.inicializar(this)
        val socketVm = SocketViewModel(prefs)
        val recebimentosVm = RecebimentosViewModel()
        val pagamentosVm = PagamentosViewModel()
        val notificacaoVm = NotificacaoViewModel()
        val dashboardVm = DashboardViewModel()
        val caixaVm = CaixaViewModel()
        val tabelaVm = TabelaViewModel()
        val produtoVm = ProdutoViewModel()
        val centroCustoVm = CentroCustoViewModel()
        val grupoVm = GrupoViewModel()
        val departamentoVm = DepartamentoViewModel()
        val vendasVm = VendasViewModel()
        val configVm = ConfigViewModel(prefs)
        val orcamentoListVm = OrcamentoListViewModel()
        val orcamentoFormVm = OrcamentoFormViewModel()
        val clienteReduzidoVm = ClienteReduzidoViewModel()
        val produtoSelecaoVm = ProdutoSelecaoViewModel()
        val vendedorReduzidoVm = VendedorReduzidoViewModel()
        val clienteDetalhadoVm = ClienteDetalhadoViewModel()
        val lucroCustoVm = LucroCustoViewModel()

        // MainVm gets references to the same instances that TerminalApp receives, so state changed
        // through either path is seen by both.
        val mainVm = MainVm(
            context = applicationContext,
            authViewModel = authVm,
            recebimentosVM = recebimentosVm,
            pagamentosVM = pagamentosVm,
            notificacaoVM = notificacaoVm,
            dashboardVM = dashboardVm,
            caixaVM = caixaVm,
            produtoVM = produtoVm,

            orcamentoListVM = orcamentoListVm,
            orcamentoFormVM = orcamentoFormVm,
            
            selecaoProdutoVM = produtoSelecaoVm,
            
            tabelaVM = tabelaVm,
            centroCustoVM = centroCustoVm,
            departamentoVM = departamentoVm,
            grupoVM = grupoVm,
            vendasVM = vendasVm,
            biometricVM = biometricVm,
            clienteReduzidoVM = clienteReduzidoVm,
            clienteDetalhadoVM = clienteDetalhadoVm,
            vendedorReduzidoVM = vendedorReduzidoVm,
            lucroCustoVM = lucroCustoVm,
            prefs = prefs 
        )

        setContent {
            // Keyed on socketVm and mainVm, so recompositions reuse one lambda instance instead of
            // creating a new one each time.
            val tentarConexao = remember(socketVm, mainVm) {
                {
                    // Nothing here calls this lambda; TerminalApp receives it as
                    // onConnect and decides when to connect.
                    socketVm.conectar(
                        onOpen = {
                            mainVm.estaConectado = true
                            mainVm.mensagemErroGlobal = ""

                            if (mainVm.telaAtual == "RECONEXAO" || mainVm.telaAtual == "CONECTANDO") {
                                // Only the two waiting screens are replaced by LOGIN, so a
                                // reconnect while the user is on any other screen leaves that
                                // screen in place.
                                mainVm.telaAtual = "LOGIN"
                            }
                        },
                        onMessage = { texto: String ->
                            mainVm.processarResposta(texto)
                        },
                        onFailure = { erroCompleto: String ->
                            mainVm.estaConectado = false

                            // Formato esperado: "CODIGO|mensagem"
                            val partes = erroCompleto.split("|")
                            val codigo = partes[0]
                            val mensagem = if (partes.size > 1) partes[1] else partes[0]

                            if (codigo == "AUTH_ERROR") {
                                // Example: "AUTH_ERROR|Token inválido" splits into codigo
                                // "AUTH_ERROR" and mensagem "Token inválido", and the user is sent
                                // to CONFIG. Only the text between the first and second "|" is
                                // kept, so in "X|a|b" the "b" is dropped.
                                mainVm.mensagemErroGlobal = mensagem
                                mainVm.telaAtual = "CONFIG" 
                            } else {
                                // Any other code lands here. An error with no "|", such as
                                // "timeout", gives a single part, so codigo and mensagem are both
                                // "timeout" and the screen becomes RECONEXAO.
                                mainVm.mensagemErroGlobal = mensagem
                                mainVm.telaAtual = "RECONEXAO"
                            }
                        }
                    )
                }
            }

            // Every view model and the connect lambda go to TerminalApp, which owns navigation
            // from here on.
            TerminalApp(
                activity = this,
                prefs = prefs,
                repository = repository,
                mainVm = mainVm,
                authVM = authVm,
                biometricVM = biometricVm,
                socketVm = socketVm,
                recebimentosVM = recebimentosVm,
                pagamentosVM = pagamentosVm,
                notificacaoVM = notificacaoVm,
                dashboardVM = dashboardVm,
                caixaVM = caixaVm,
                tabelaVM = tabelaVm,
                produtoVM = produtoVm,
                centroCustoVM = centroCustoVm,
                departamentoVM = departamentoVm,
                grupoVM = grupoVm,
                vendasVM = vendasVm,
                configVM = configVm,
                orcamentoListVM = orcamentoListVm,
                orcamentoFormVM = orcamentoFormVm,
                selecaoProdutoVM = produtoSelecaoVm,
                clienteReduzidoVM = clienteReduzidoVm,
                clienteDetalhadoVM = clienteDetalhadoVm,
                vendedorReduzidoVM = vendedorReduzidoVm,
                lucroCustoVM = lucroCustoVm,
                onConnect = tentarConexao
            )
        }
    }
}
