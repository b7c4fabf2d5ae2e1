/*
 * Builds the login screen's callbacks and feeds LoginScreen with state read from authVM, mainVm,
 * biometricVM and prefs. Manual and biometric logins both copy the saved dark-theme preference
 * into mainVm, then run the auth call inside mainVm.executarComandoComBackup. Changing the company
 * CNPJ stores it, looks up that company's last user and reconnects.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.fragment.app.FragmentActivity
import br.com.dalroza.terminal.PrefsHelper
import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.LoginPayload
import br.com.dalroza.terminal.models.RequestEnvelope
import br.com.dalroza.terminal.models.UsuarioPersistido
import br.com.dalroza.terminal.screens.LoginScreen
import br.com.dalroza.terminal.ui.viewmodels.BiometricViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.viewmodels.AuthViewModel

@Composable
fun LoginRoute(
    activity: FragmentActivity,
    mainVm: MainVm,
    authVM: AuthViewModel,
    biometricVM: BiometricViewModel,
    prefs: PrefsHelper,
    repository: SocketRepository,
    onConnect: () -> Unit
) {
    val mensagemErroLogin = authVM.mensagemErroLogin
    val estaConectado = mainVm.estaConectado
    val biometriaDisponivelNoHardware = biometricVM.isBiometriaDisponivelNoHardware
    val temaEscuro = prefs.isTemaEscuro()
    val userDePassagem: UsuarioPersistido? = authVM.userDePassagem

    // Each callback is wrapped in remember, keyed on the objects it captures, so LoginScreen gets
    // the same lambda instance across recompositions until one of those keys changes.
    val onLogin = remember(mainVm, prefs, authVM, repository, biometricVM) {
        { envelope: RequestEnvelope<LoginPayload> ->
            mainVm.isDarkMode = prefs.isTemaEscuro()
            mainVm.executarComandoComBackup {
                authVM.processarLoginManual(envelope, repository, biometricVM.isBiometriaDisponivelNoHardware)
            }
        }
    }

    val onConnectDone = remember(onConnect) {
        { onConnect() }
    }

    val onBiometricLogin = remember(mainVm, prefs, biometricVM, activity, authVM, repository) {
        {
            mainVm.isDarkMode = prefs.isTemaEscuro()
            // The biometric login runs only inside the callback given to solicitarAutenticacao, so
            // whether and when it is sent depends on that method invoking it.
            biometricVM.solicitarAutenticacao(activity) {
                mainVm.executarComandoComBackup {
                    authVM.realizarLoginBiometrico(repository)
                }
            }
        }
    }

    val onConfig = remember(mainVm) {
        { mainVm.telaAtual = "CONFIG" }
    }

    val onCnpjChange = remember(prefs, authVM, onConnect) {
        { novoCnpj: String ->
            prefs.setEmpresaAtiva(novoCnpj)
            // An empty CNPJ clears the remembered user and skips reconnecting. Any other value
            // loads that company's last logged-in user and then calls onConnect.
            authVM.userDePassagem = if (novoCnpj.isEmpty()) null else prefs.getUltimoUsuarioLogadoNaEmpresa(novoCnpj)
            if (novoCnpj.isNotEmpty()) onConnect()
        }
    }

    val onClearUser = remember(authVM) {
        { authVM.userDePassagem = null }
    }

    LoginScreen(
        mainVm = mainVm,
        erroLogin = mensagemErroLogin,
        estaConectado = estaConectado,
        isBiometriaHabilitadaNoHardware = biometriaDisponivelNoHardware,
        temaEscuroAtivo = temaEscuro,
        onLoginClick = onLogin,
        onReconectar = onConnectDone,
        onBiometricClick = onBiometricLogin,
        onIrParaConfig = onConfig,
        onTrocarEmpresa = onCnpjChange,
        onResetarUsuario = onClearUser,
        prefs = prefs,
        userDePassagem = userDePassagem,
        biometricVM = biometricVM
    )
}
