/*
 * Decides where the configuration screen's confirm action leads: either starting a connection or
 * returning to the menu or login.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable

import br.com.dalroza.terminal.PrefsHelper
import br.com.dalroza.terminal.screens.ConfigScreen
import br.com.dalroza.terminal.ui.viewmodels.BiometricViewModel
import br.com.dalroza.terminal.ui.viewmodels.ConfigViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm

@Composable
fun ConfigRoute(
    mainVm: MainVm,
    configVM: ConfigViewModel,
    biometricVM: BiometricViewModel,
    prefs: PrefsHelper,
    onConnect: () -> Unit
) {
    ConfigScreen(
        vm = configVM,
        mensagemErro = mainVm.mensagemErroGlobal,
        onConfigurar = {
            if (prefs.temConfiguracao()) {
                mainVm.mensagemErroGlobal = ""
                mainVm.isDarkMode = prefs.isTemaEscuro()
                biometricVM.carregarEstadoAtual()
                mainVm.telaAtual = "CONECTANDO"
                onConnect()
            } else {
                // Without saved configuration, the target screen depends on the current connection
                // state.
                mainVm.telaAtual = if (mainVm.estaConectado) "MENU" else "LOGIN"
            }
        }
    )
}
