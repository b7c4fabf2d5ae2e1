/*
 * Connects the biometric setup screen to app state. After a successful biometric prompt,
 * biometrics are enabled for the logged-in user. Both that path and the back button clear the
 * pending-registration flag and go to the menu.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentActivity

import br.com.dalroza.terminal.PrefsHelper
import br.com.dalroza.terminal.screens.BiometricSetupScreen
import br.com.dalroza.terminal.ui.viewmodels.BiometricViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.viewmodels.AuthViewModel

@Composable
fun BiometricSetupRoute(
    activity: FragmentActivity,
    mainVm: MainVm,
    authVM: AuthViewModel,
    biometricVM: BiometricViewModel,
    prefs: PrefsHelper
) {
    BiometricSetupScreen(
        darkMode = mainVm.isDarkMode,
        onSetupClick = {
            biometricVM.solicitarAutenticacao(activity) {
                // The preference is saved only when a logged-in user is found, but the flag reset
                // and navigation below run either way, so the screen is still left.
                val usuario = prefs.getUsuarioLogadoAtual()
                if (usuario != null) {
                    prefs.setBiometriaUsuario(usuario.cnpjVinculado, usuario.idUsuario, true)
                }
                authVM.pendenteRegistroBiometria = false
                mainVm.telaAtual = "MENU"
            }
        },
        onBackClick = {
            authVM.pendenteRegistroBiometria = false
            mainVm.telaAtual = "MENU"
        }
    )
}
