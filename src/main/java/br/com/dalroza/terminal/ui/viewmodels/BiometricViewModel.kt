package br.com.dalroza.terminal.ui.viewmodels

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import br.com.dalroza.terminal.PrefsHelper

/**
 * The stored preference and hardware support are kept separate, so the flag can be true on a
 * device whose reader is unavailable.
 */
class BiometricViewModel(private val prefs: PrefsHelper) : ViewModel() {

    // Estados Públicos (States)
    var isBiometriaDisponivelNoHardware by mutableStateOf(false) // O celular tem leitor?
        private set

    var isBiometriaAtivaNoUsuario by mutableStateOf(false) // O usuário quer usar?
        private set

    var pendenteRegistro by mutableStateOf(false) // Controla o fluxo de abrir popup

    var mensagemErroBiometria by mutableStateOf<String?>(null)

    // 1. Verifica se o aparelho é capaz e carrega o estado salvo
    fun inicializar(context: Context) {
        verificarDisponibilidadeHardware(context)
        carregarEstadoAtual()
    }

    fun verificarDisponibilidadeHardware(context: Context) {
        val bm = BiometricManager.from(context)
        // Only BIOMETRIC_STRONG counts. Weak-only sensors, or a device with no enrolled
        // fingerprint, give a result other than BIOMETRIC_SUCCESS and so false.
        isBiometriaDisponivelNoHardware = (bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS)
    }

    // 2. Carrega se o usuário atual já tem a flag salva localmente
    fun carregarEstadoAtual() {
        val usuario = prefs.getUsuarioLogadoAtual()
        // With no logged-in user this falls back to false.
        isBiometriaAtivaNoUsuario = usuario?.biometriaAtiva ?: false
    }

    // --- Lógica de Negócio (A Ação) ---

    // 3. Pedido de ativação da biometria
    fun solicitarRegistroBiometria() {
        // This depends on verificarDisponibilidadeHardware having run first; until then the flag
        // is false and every request fails here.
        if (!isBiometriaDisponivelNoHardware) {
            mensagemErroBiometria = "Biometria não disponível neste dispositivo"
            return
        }
        // Apenas marca que o popup de captura deve abrir
        pendenteRegistro = true
        mensagemErroBiometria = null
    }

    // 4. Confirma a ativação da biometria para o usuário logado
    fun confirmarAtivacao() {
        val usuario = prefs.getUsuarioLogadoAtual()
        // Without a logged-in user nothing is saved and pendenteRegistro stays true.
        if (usuario != null) {
            // Salva localmente
            prefs.setBiometriaUsuario(usuario.cnpjVinculado, usuario.idUsuario, true)

            // Atualiza a UI do ViewModel
            isBiometriaAtivaNoUsuario = true

            // Fecha o popup
            pendenteRegistro = false
        }
    }

    // 5. Cancela a ativação pendente
    fun cancelarAtivacao() {
        pendenteRegistro = false
    }

    // 6. Desativa a biometria do usuário logado
    fun desativarBiometria() {
        val usuario = prefs.getUsuarioLogadoAtual()
        if (usuario != null) {
            // The flag is stored per pair of cnpjVinculado and idUsuario, so other users on the
            // same device keep their own setting.
            prefs.setBiometriaUsuario(usuario.cnpjVinculado, usuario.idUsuario, false)
            isBiometriaAtivaNoUsuario = false
        }
    }

    fun limparErro() {
        mensagemErroBiometria = null
    }

    fun solicitarAutenticacao(activity: FragmentActivity, onSucesso: () -> Unit) {
        // The callback runs on the main thread, so onSucesso may change Compose state directly.
        val executor = ContextCompat.getMainExecutor(activity)

        // Quando o sensor ler com sucesso, apenas chama a função recebida.
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            // Only success calls onSucesso. Errors, failed reads and the "Usar Senha" button do
            // nothing here.
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                onSucesso()
            }
        }

        val biometricPrompt = BiometricPrompt(activity, executor, callback)

        // The negative button text is required because device credentials are not allowed; build()
        // throws without it.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Acesso RPS")
            .setSubtitle("Use sua digital")
            .setNegativeButtonText("Usar Senha")
            .build()

        biometricPrompt.authenticate(promptInfo)
    }
}
