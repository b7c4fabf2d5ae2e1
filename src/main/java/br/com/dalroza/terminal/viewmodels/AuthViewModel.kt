/*
 * Holds login state for Compose screens: an error message, the user currently being logged in, and
 * a pending biometric-setup flag. Manual and biometric login both build a LoginPayload envelope
 * and send it through SocketRepository. The reply arrives separately through processarResposta,
 * which handles only program PDVEXEC000 and returns a route name. userDePassagem must be set
 * before that reply is handled, because a successful reply merges server data into it and persists
 * it. init preloads the stored current user.
 */
package br.com.dalroza.terminal.viewmodels

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import br.com.dalroza.terminal.PrefsHelper
import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.DesktopResponse
import br.com.dalroza.terminal.models.LoginPayload
import br.com.dalroza.terminal.models.LoginResponse
import br.com.dalroza.terminal.models.RequestEnvelope
import br.com.dalroza.terminal.models.UsuarioPersistido
import br.com.dalroza.terminal.session.SessionManager
import com.google.gson.Gson

class AuthViewModel(
    private val prefsHelper: PrefsHelper
) : ViewModel() {

    private val gson = Gson()

    /**
     * An empty string means no error; it is cleared at the start of a manual login and on logout.
     */
    var mensagemErroLogin by mutableStateOf("")

    /**
     * tratarLogin reads this when the reply arrives, so it must be set before the request is sent.
     */
    var userDePassagem by mutableStateOf<UsuarioPersistido?>(null)

    /**
     * Set in processarLoginManual and read by tratarLogin to choose SETUP_BIOMETRIA over MENU.
     */
    var pendenteRegistroBiometria by mutableStateOf(false)

    init {
        carregarUsuarioSugestao()
    }

    fun carregarUsuarioSugestao() {
        this.userDePassagem = prefsHelper.getUsuarioLogadoAtual()
    }

    fun resetarUserDePassagem() {
        userDePassagem = null
        mensagemErroLogin = ""
        pendenteRegistroBiometria = false
    }

    fun logout() {
        SessionManager.limparSessao()
        mensagemErroLogin = ""
        // Refills userDePassagem from storage, so it can be non-null again right after logout.
        carregarUsuarioSugestao()
    }

    fun processarLoginManual(
        envelope: RequestEnvelope<LoginPayload>,
        repository: SocketRepository,
        isBiometriaDisponivelHardware: Boolean
    ) {
        mensagemErroLogin = ""
        val dados = envelope.dados
        val user = UsuarioPersistido(
            cnpjVinculado = prefsHelper.getCnpj(),
            idUsuario = dados.idUsuario,
            senha = dados.password,
            nome = dados.nomeUsuario
        )
        // Looks up the stored record for the same CNPJ and user id; a missing record counts as
        // biometrics not active.
        val jaTemBio = prefsHelper.getUsuarioLogado(user.cnpjVinculado, user.idUsuario)?.biometriaAtiva ?: false
        // True only if all three hold. For example, hardware present, not yet registered and
        // requested gives true; a false in any of them gives false.
        pendenteRegistroBiometria = isBiometriaDisponivelHardware && !jaTemBio && dados.registrarBiometria

        // Assigned before enviar so the reply handler finds the user to update.
        userDePassagem = user
        repository.enviar(envelope)
    }

    fun realizarLoginBiometrico(repository: SocketRepository) {
        val user = userDePassagem ?: run {
            mensagemErroLogin = "Nenhum usuário selecionado."
            return
        }
        // The stored password is resent as-is, so an empty one cannot authenticate.
        if (user.senha.isEmpty()) {
            mensagemErroLogin = "Login manual necessário para validar senha."
            return
        }
        // A missing company or CNPJ both become "" and stop the login.
        val cnpjAtivo = prefsHelper.getEmpresaSelecionada()?.cnpj ?: ""
        if (cnpjAtivo.isEmpty()) {
            mensagemErroLogin = "Selecione uma empresa primeiro."
            return
        }
        // Same envelope shape as a manual login, with fixed terminal values and registrarBiometria
        // always false.
        val env = RequestEnvelope(
            usuario = user.idUsuario,
            acao = "LOGAR",
            programa = "PDVEXEC000",
            terminalSessionId = "TRM-APP",
            dados = LoginPayload(
                idUsuario = user.idUsuario,
                password = user.senha,
                nomeUsuario = user.nome,
                pontoVenda = "PDV-01",
                cnpjEmpresa = cnpjAtivo,
                registrarBiometria = false
            )
        )
        repository.enviar(env)
    }

    fun processarResposta(envelope: DesktopResponse): String? {
        // Other programs yield null, leaving them to other handlers.
        return if (envelope.programa == "PDVEXEC000") tratarLogin(envelope) else null
    }

    private fun tratarLogin(envelope: DesktopResponse): String {
        return try {
            // resultado is parsed as JSON; a parse error falls through to the catch and returns
            // LOGIN.
            val resp = gson.fromJson(envelope.resultado, LoginResponse::class.java)
            if (resp.status) {
                // Server fields override stored ones only when non-null. If userDePassagem is
                // null, even a successful reply yields LOGIN.
                userDePassagem?.let { atual ->
                    val atualizado = atual.copy(
                        nome = resp.nomeUsuario ?: atual.nome,
                        foto = resp.fotoUsuario ?: atual.foto,
                        perfil = resp.perfil ?: atual.perfil,
                        tipo = resp.tipoUsuario ?: atual.tipo,
                        alteraPrecoVenda = resp.alteraPrecoVenda,
                        alteraPrecoCadastro = resp.alteraPrecoCadastro
                    )
                    // Persisted before the session is updated, so the stored copy matches the
                    // session user.
                    prefsHelper.salvarUsuarioLogado(atualizado)
                    userDePassagem = atualizado
                    SessionManager.atualizarSessao(prefsHelper.getEmpresaSelecionada(), atualizado, resp.dadosEmpresa)

                    if (pendenteRegistroBiometria) "SETUP_BIOMETRIA" else "MENU"
                } ?: "LOGIN"
            } else {
                // Uses the server's detail text, or a default when it is absent.
                mensagemErroLogin = resp.detalhes ?: "Acesso negado"
                "LOGIN"
            }
        } catch (e: Exception) {
            Log.e("RPS_ERROR", "Erro ao processar login: ${e.message}")
            mensagemErroLogin = "Erro na resposta do servidor."
            "LOGIN"
        }
    }
}
