/*
 * Drives the app end to end under Robolectric against the test server: company cards on the
 * configuration screen, the connection and authentication that follow, the failure paths (refused
 * token, a silent server, an unreachable server, a server closing the socket), the operator login
 * and the company theme. Helpers act as a user would, finding nodes by visible text and content
 * descriptions, so renaming those texts in the screens breaks these tests. Timing cases move one
 * of two clocks: compose.mainClock for the 30 s authentication limit, and the Robolectric main
 * looper for connection retries and reconnection.
 */
package br.com.dalroza.terminal

import android.os.Looper
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import br.com.dalroza.terminal.data.repository.SocketRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.net.ServerSocket
import java.time.Duration

/** Access: companies, connection, reconnection, login, theme. */
class AcessoTest : TerminalTestBase() {

    /**
     * An empty cnpj or token leaves that field untyped, so a company can be saved incomplete;
     * escuro taps the dialog's single toggleable node (onNode fails if several match); the last
     * wait expects the card to show the name upper-cased, e.g. "Outra Loja" as "OUTRA LOJA".
     */
    private fun adicionarEmpresa(cnpj: String, nome: String, token: String, escuro: Boolean = false) {
        compose.onNodeWithContentDescription("Adicionar empresa").performClick()
        esperarTexto("Nova Empresa")
        if (cnpj.isNotEmpty()) compose.onNodeWithText("CNPJ").performTextInput(cnpj)
        compose.onNodeWithText("Nome da Empresa").performTextInput(nome)
        if (token.isNotEmpty()) compose.onNodeWithText("Token de Acesso").performTextInput(token)
        if (escuro) compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Salvar").performClick()
        esperarTexto(nome.uppercase())
    }

    /**
     * Every card has the same Editar and Excluir buttons, so the button is told apart by its
     * direct parent also holding the company's text.
     */
    private fun botaoDoCartao(acao: String, empresa: String) =
        compose.onNode(hasContentDescription(acao) and hasParent(hasText(empresa)))

    /** Waits advancing the main looper's clock, where the 3 s connection retries run. */
    private fun esperarAvancando(texto: String) = compose.waitUntil(60_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        compose.onAllNodes(hasText(texto, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Runs the node's GetTextLayoutResult action, which fills the list, and reads the color from
     * the style the layout was made with.
     */
    private fun corDoTexto(texto: String): Color {
        val resultados = mutableListOf<TextLayoutResult>()
        compose.onNode(hasText(texto, substring = true)).fetchSemanticsNode()
            .config[SemanticsActions.GetTextLayoutResult].action!!.invoke(resultados)
        return resultados.first().layoutInput.style.color
    }

    /**
     * Empty arguments skip typing, so the login's empty-field checks can be reached; ENTRAR is
     * scrolled into view first since it may sit below the fields.
     */
    private fun entrarComSenha(usuario: String, senha: String) {
        if (usuario.isNotEmpty()) compose.onNodeWithText("Operador").performTextInput(usuario)
        if (senha.isNotEmpty()) compose.onNodeWithText("Senha").performTextInput(senha)
        compose.onNodeWithText("ENTRAR").performScrollTo().performClick()
    }

    @Test
    fun cadastraEditaExcluiSelecionaEAcessa() {
        abrirApp()
        esperarTexto("GERENCIAR ACESSOS")
        adicionarEmpresa("99888777000166", "Outra Loja", "TOKEN-OUTRA")
        adicionarEmpresa(StandInServer.CNPJ, "Empresa Teste", StandInServer.TOKEN)
        // The first company added is the selected one until another card is tapped.
        compose.onNode(hasText("OUTRA LOJA") and hasContentDescription("Selecionada")).assertExists()
        compose.onNodeWithText("EMPRESA TESTE").performClick()
        compose.onNode(hasText("EMPRESA TESTE") and hasContentDescription("Selecionada")).assertExists()

        botaoDoCartao("Editar", "OUTRA LOJA").performClick()
        esperarTexto("Editar Empresa")
        // The field is found by its current value and cleared, then found again by its label,
        // which is what it shows once empty.
        compose.onNodeWithText("Outra Loja").performTextClearance()
        compose.onNodeWithText("Nome da Empresa").performTextInput("Loja Nova")
        compose.onNodeWithText("Salvar").performClick()
        esperarTexto("LOJA NOVA")
        botaoDoCartao("Excluir", "LOJA NOVA").performClick()
        // Waits for the card to go before reading the stored list, which must then hold only the
        // test server's company, selected.
        compose.waitUntil { compose.onAllNodes(hasText("LOJA NOVA")).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf(StandInServer.CNPJ to true), prefs.getListaEmpresas().map { it.cnpj to it.selecionada })

        compose.onNodeWithText("ACESSAR TERMINAL").performClick()
        esperarTexto("ENTRAR")
    }

    @Test
    fun tokenVazioERecusadoAteSerCorrigido() {
        abrirApp()
        esperarTexto("GERENCIAR ACESSOS")
        adicionarEmpresa(StandInServer.CNPJ, "Empresa Teste", "")
        // With an empty token, access is refused with a message; adding the token on the card lets
        // the same button reach the login.
        compose.onNodeWithText("ACESSAR TERMINAL").performClick()
        esperarTexto("Configurações de CNPJ/Token não encontradas.")
        compose.onNodeWithText("CONFIGURAÇÕES").performClick()
        botaoDoCartao("Editar", "EMPRESA TESTE").performClick()
        compose.onNodeWithText("Token de Acesso").performTextInput(StandInServer.TOKEN)
        compose.onNodeWithText("Salvar").performClick()
        compose.onNodeWithText("ACESSAR TERMINAL").performClick()
        esperarTexto("ENTRAR")
    }

    @Test
    fun tokenRecusadoVoltaAConfiguracaoComOErro() {
        // The wrong token is stored before start, so the app authenticates at once and, refused,
        // is back on the company screen showing the server's message.
        guardarEmpresa(token = "TOKEN-ERRADO")
        abrirApp()
        esperarTexto("Erro de Autenticação: Dados inválidos no servidor.")
        compose.onNodeWithText("GERENCIAR ACESSOS").assertExists()
    }

    @Test
    fun semRespostaEsgotaOTempoEmTrintaSegundos() {
        guardarEmpresa()
        server.silencioso = true
        abrirApp()
        esperarTexto("Autenticando", substring = true)
        // The silent server never replies; 29 s still shows the wait, and 2 s more (31 s in all)
        // crosses the 30 s limit.
        compose.mainClock.advanceTimeBy(29_000)
        compose.onNodeWithText("Autenticando", substring = true).assertExists()
        compose.mainClock.advanceTimeBy(2_000)
        esperarTexto("Tempo esgotado")
        compose.onNodeWithText("GERENCIAR ACESSOS").assertExists()
    }

    @Test
    fun conexaoRecusadaMostraReconexaoETentarNovamenteEntra() {
        val standIn = SocketRepository.servidorUrl
        // ServerSocket(0) takes a free port and use closes it at once, so nothing listens there
        // and every attempt is refused.
        SocketRepository.servidorUrl = ServerSocket(0).use { "ws://localhost:${it.localPort}/terminal" }
        guardarEmpresa()
        abrirApp()
        esperarAvancando("Não foi possível alcançar o servidor")
        compose.onNodeWithText("TENTAR NOVAMENTE").performClick()
        esperarAvancando("Tentativa 1 de 5")
        // Restored only after the first retry has shown, so a later attempt reaches the working
        // server and the login.
        SocketRepository.servidorUrl = standIn
        esperarAvancando("ENTRAR")
    }

    @Test
    fun servidorQueEncerraAConexaoEReconectadoEAutenticado() {
        entrar()
        // Only a rise in the server's authentication count proves the app reconnected and
        // authenticated again.
        val antes = server.autenticacoes.get()
        server.encerrarConexoes()
        // Well before the 60 s after which a close that is never answered drops the socket anyway.
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            server.autenticacoes.get() > antes
        }
    }

    @Test
    fun entraNoMenuESugereOUltimoUsuario() {
        entrar()
        // Reopening after a login shows the last operator on "Sessão Ativa"; only the password is
        // typed, with the operator field left empty.
        cenario?.close()
        abrirApp()
        esperarTexto("Sessão Ativa")
        compose.onNodeWithText(StandInServer.NOME_USUARIO).assertExists()
        esperarAutenticacao()
        entrarComSenha("", StandInServer.SENHA)
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodes(hasText("Sessão Ativa")).fetchSemanticsNodes().isEmpty()
        }
        esperarTexto(StandInServer.NOME_USUARIO, substring = true)
    }

    @Test
    fun camposVaziosESenhaErradaFicamNoLogin() {
        guardarEmpresa()
        abrirApp()
        esperarTexto("ENTRAR")
        esperarAutenticacao()
        entrarComSenha("", "")
        esperarTexto("Informe o operador.")
        entrarComSenha(StandInServer.USUARIO.toString(), "")
        esperarTexto("Senha obrigatória.")
        entrarComSenha("", "senha-errada")
        esperarTexto("Senha inválida")
        compose.onNodeWithText("ENTRAR").assertExists()
    }

    @Test
    fun temaEscuroDaEmpresaVesteAsTelas() {
        abrirApp()
        esperarTexto("GERENCIAR ACESSOS")
        // With no company stored the default theme draws this title dark (luminance below 0.5);
        // the dark company then gives white text on the login and light text on the menu.
        assertTrue(corDoTexto("GERENCIAR ACESSOS").luminance() < 0.5f)
        adicionarEmpresa(StandInServer.CNPJ, "Empresa Teste", StandInServer.TOKEN, escuro = true)
        compose.onNodeWithText("ACESSAR TERMINAL").performClick()
        esperarTexto("ENTRAR")
        esperarAutenticacao()
        assertEquals(Color.White, corDoTexto("Empresa Teste"))
        entrarComSenha(StandInServer.USUARIO.toString(), StandInServer.SENHA)
        esperarTexto(StandInServer.NOME_USUARIO, substring = true)
        assertTrue(corDoTexto(StandInServer.NOME_USUARIO).luminance() > 0.5f)
    }
}
