/*
 * Shows one screen at a time, picked by the string in mainVm.telaAtual, and hands each route the
 * view models and helpers it needs. The caller creates every view model and passes it in, so each
 * screen gets the same instances every time it is shown. The app theme wraps every screen. A
 * blocking "Aguardando PDV" dialog can sit over whichever screen is showing. A one-time startup
 * effect either calls onConnect or sends the user to CONFIG, and a separate effect starts
 * biometric authentication while a registration is pending.
 */
package br.com.dalroza.terminal.ui.navigation

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.fragment.app.FragmentActivity
import br.com.dalroza.terminal.PrefsHelper
import br.com.dalroza.terminal.components.LoadingScreen
import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.screens.ReconnectionScreen
import br.com.dalroza.terminal.ui.navigation.routes.BiometricSetupRoute
import br.com.dalroza.terminal.ui.navigation.routes.ConfigRoute
import br.com.dalroza.terminal.ui.navigation.routes.DetalheCaixaRoute
import br.com.dalroza.terminal.ui.navigation.routes.EditarProdutoRoute
import br.com.dalroza.terminal.ui.navigation.routes.GraficosRoute
import br.com.dalroza.terminal.ui.navigation.routes.ListaCaixasRoute
import br.com.dalroza.terminal.ui.navigation.routes.LoginRoute
import br.com.dalroza.terminal.ui.navigation.routes.LucroCustoRoute
import br.com.dalroza.terminal.ui.navigation.routes.MenuRoute
import br.com.dalroza.terminal.ui.navigation.routes.OrcamentoFormRoute
import br.com.dalroza.terminal.ui.navigation.routes.OrcamentosListRoute
import br.com.dalroza.terminal.ui.navigation.routes.PagamentosDetalheRoute
import br.com.dalroza.terminal.ui.navigation.routes.PagamentosResumoRoute
import br.com.dalroza.terminal.ui.navigation.routes.ProdutoSelecaoRoute
import br.com.dalroza.terminal.ui.navigation.routes.ProdutosRoute
import br.com.dalroza.terminal.ui.navigation.routes.RecebimentosDetalheRoute
import br.com.dalroza.terminal.ui.navigation.routes.RecebimentosResumoRoute
import br.com.dalroza.terminal.ui.navigation.routes.ScanBarcodeRoute
import br.com.dalroza.terminal.ui.navigation.routes.SearchCentroCustoRoute
import br.com.dalroza.terminal.ui.navigation.routes.SearchClienteReduzidoRoute
import br.com.dalroza.terminal.ui.navigation.routes.SearchDepartamentoRoute
import br.com.dalroza.terminal.ui.navigation.routes.SearchGenericoRoute
import br.com.dalroza.terminal.ui.navigation.routes.SearchGrupoRoute
import br.com.dalroza.terminal.ui.navigation.routes.SearchVendedorReduzidoRoute
import br.com.dalroza.terminal.ui.navigation.routes.VendasDetalheRoute
import br.com.dalroza.terminal.ui.theme.RPSTerminalTheme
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

/**
 * There is no navigation host; a screen changes only when some code assigns a new string to
 * mainVm.telaAtual. The when below reads that value each time this composes. All view models come
 * in as parameters and are only read or passed on here.
 */
@Composable
fun TerminalApp(activity: FragmentActivity, prefs: PrefsHelper, repository: SocketRepository, mainVm: MainVm, authVM: AuthViewModel, biometricVM: BiometricViewModel, socketVm: SocketViewModel, recebimentosVM: RecebimentosViewModel, pagamentosVM: PagamentosViewModel, notificacaoVM: NotificacaoViewModel, dashboardVM: DashboardViewModel, caixaVM: CaixaViewModel, tabelaVM: TabelaViewModel, produtoVM: ProdutoViewModel, centroCustoVM: CentroCustoViewModel, departamentoVM: DepartamentoViewModel, grupoVM: GrupoViewModel, vendasVM: VendasViewModel, configVM: ConfigViewModel, orcamentoListVM: OrcamentoListViewModel, orcamentoFormVM: OrcamentoFormViewModel, selecaoProdutoVM: ProdutoSelecaoViewModel, clienteReduzidoVM: ClienteReduzidoViewModel, clienteDetalhadoVM: ClienteDetalhadoViewModel, vendedorReduzidoVM: VendedorReduzidoViewModel, lucroCustoVM: LucroCustoViewModel, onConnect: () -> Unit) {
    // Keyed on pendenteRegistro, so the effect restarts each time the flag changes, but it prompts
    // only when the flag is true. confirmarAtivacao runs only from the callback given to
    // solicitarAutenticacao, so activation is confirmed after the prompt reports back, never
    // before.
    LaunchedEffect(biometricVM.pendenteRegistro) { if (biometricVM.pendenteRegistro) biometricVM.solicitarAutenticacao(activity) { biometricVM.confirmarAtivacao() } }
    // The theme follows mainVm.isDarkMode. The CONECTANDO branch instead reads the theme flag from
    // prefs, so that screen can differ from the rest.
    RPSTerminalTheme(mainVm.isDarkMode) {
        // The dialog is drawn in addition to the current screen, not in place of it.
        // onDismissRequest and confirmButton are empty, and back-press and outside-click dismissal
        // are turned off, so the user cannot close it. It goes away only when aguardandoPdvOnline
        // turns false. Its text shows segundosRestantesPdv as a countdown in seconds.
        if (mainVm.aguardandoPdvOnline) { AlertDialog(onDismissRequest = {}, confirmButton = {}, title = { Text("Aguardando PDV") }, text = { Text("O computador local parece estar ocupado ou desligado.\nReenviando comando em background (${mainVm.segundosRestantesPdv}s)...", fontSize = 14.sp) }, containerColor = if(mainVm.isDarkMode) Color(0xFF1E1E1E) else Color.White, properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)) }
        // Keyed on Unit, so it runs once when this content enters composition, not on every
        // recomposition. Effects run after composition, so the branch for the starting telaAtual
        // value has already been composed once before this decides between onConnect and CONFIG.
        LaunchedEffect(Unit) { if (prefs.temConfiguracao()) onConnect() else mainVm.telaAtual = "CONFIG" }
        
        // Screens are matched as plain strings, so a misspelled value matches no branch and shows
        // nothing except the PDV dialog, if it is up. LUCRO_CUSTO and LUCRO_DETALHES both render
        // LucroCustoRoute with the same arguments.
        when (mainVm.telaAtual) {
            "LOGIN" -> LoginRoute(activity, mainVm, authVM, biometricVM, prefs, repository, onConnect)
            "MENU" -> MenuRoute(mainVm, dashboardVM, notificacaoVM, recebimentosVM, pagamentosVM, caixaVM, authVM)
            "CONFIG" -> ConfigRoute(mainVm, configVM, biometricVM, prefs, onConnect)
            "SETUP_BIOMETRIA" -> BiometricSetupRoute(activity, mainVm, authVM, biometricVM, prefs)
            "CONECTANDO" -> {
                // Read from prefs on each composition of this branch, not from mainVm.isDarkMode.
                val isDarkAuth = prefs.isTemaEscuro()
                // The third argument is a callback from LoadingScreen. Its error text, "Tempo
                // esgotado", treats the call as a timeout while authenticating.
                LoadingScreen(
                    "Nimbus Software: Autenticando...",
                    isDarkAuth,
                    {
                        // Returning to CONFIG lets the user check the saved settings before
                        // calling onConnect again.
                        mainVm.telaAtual = "CONFIG"
                        // This message is stored on mainVm, not shown here, so the CONFIG screen
                        // or another reader of mainVm can display it.
                        mainVm.mensagemErroGlobal = "Tempo esgotado"
                        // The connection is closed last. The switch to CONFIG and the error
                        // message are already set, even if fechar throws.
                        repository.fechar()
                    }
                )
            }
            "RECONEXAO" -> ReconnectionScreen(mainVm, socketVm, onConnect)
            "PRODUTOS" -> ProdutosRoute(mainVm, produtoVM)
            "EDITAR_PRODUTO" -> EditarProdutoRoute(mainVm, produtoVM, tabelaVM)
            "SCAN_BARCODE" -> ScanBarcodeRoute(mainVm, produtoVM)
            "SEARCH_GENERICO" -> SearchGenericoRoute(mainVm, tabelaVM, produtoVM, clienteDetalhadoVM)
            "SEARCH_CLIENTE_REDUZIDO" -> SearchClienteReduzidoRoute(mainVm, clienteReduzidoVM)
            "SEARCH_CENTRO_CUSTO" -> SearchCentroCustoRoute(mainVm, centroCustoVM, produtoVM)
            "SEARCH_DEPARTAMENTO" -> SearchDepartamentoRoute(mainVm, departamentoVM, produtoVM)
            "SEARCH_GRUPO" -> SearchGrupoRoute(mainVm, grupoVM, produtoVM)
            "GRAFICOS" -> GraficosRoute(mainVm, dashboardVM)
            "VENDAS_DETALHE" -> VendasDetalheRoute(mainVm, dashboardVM)
            "LISTA_CAIXAS" -> ListaCaixasRoute(mainVm, caixaVM)
            "DETALHE_CAIXA" -> DetalheCaixaRoute(mainVm, caixaVM)
            "RECEBIMENTOS_RESUMO" -> RecebimentosResumoRoute(mainVm, recebimentosVM)
            "RECEBIMENTOS_DETALHE" -> RecebimentosDetalheRoute(mainVm, recebimentosVM)
            "PAGAMENTOS_RESUMO" -> PagamentosResumoRoute(mainVm, pagamentosVM)
            "PAGAMENTOS_DETALHE" -> PagamentosDetalheRoute(mainVm, pagamentosVM)
            "ORCAMENTOS_LIST" -> OrcamentosListRoute(mainVm, orcamentoListVM, orcamentoFormVM, clienteReduzidoVM)
            "SEARCH_VENDEDOR_REDUZIDO" -> SearchVendedorReduzidoRoute(mainVm, vendedorReduzidoVM)
            "EDITAR_ORCAMENTO" -> OrcamentoFormRoute(mainVm, orcamentoFormVM, clienteReduzidoVM, vendedorReduzidoVM, selecaoProdutoVM)
            "SELECAO_PRODUTOS" -> ProdutoSelecaoRoute(mainVm, selecaoProdutoVM, orcamentoFormVM)
            "CLIENTES" -> ClientesRoute(mainVm, clienteDetalhadoVM)
            "EDITAR_CLIENTE" -> EditarClienteRoute(mainVm, clienteDetalhadoVM, tabelaVM)
            "LUCRO_CUSTO" -> LucroCustoRoute(mainVm, lucroCustoVM)
            "LUCRO_DETALHES" -> LucroCustoRoute(mainVm, lucroCustoVM)
        }
    }
}
