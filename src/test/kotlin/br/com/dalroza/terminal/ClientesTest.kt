/*
 * Exercises the client screens from the menu against the test server's seeded clients: search by
 * name and by code, paging of the list, editing with a city picked from the city query, creating
 * and deleting, and the refusal of a nameless client. Saved data is checked twice, on screen and
 * in the server's own record through server.cliente, so a wrong field mapping fails even when the
 * screen looks right. cadastrarPeloServidor fills the list past one page by talking to the
 * server's socket directly before the app opens.
 */
package br.com.dalroza.terminal

import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import br.com.dalroza.terminal.data.repository.SocketRepository
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Client search and client maintenance, from the menu as a user does them. */
class ClientesTest : TerminalTestBase() {

    /**
     * hasText matches a text field by its label as well as its value, and hasSetTextAction keeps
     * the match to editable nodes.
     */
    private fun campo(rotulo: String): SemanticsNodeInteraction =
        compose.onNode(hasSetTextAction() and hasText(rotulo)).performScrollTo()

    /** Scrolls the client list until a row with this text is there (waiting for replies meanwhile). */
    private fun rolarAte(texto: String) {
        // performScrollToNode throws while no row matches yet; runCatching turns that into another
        // poll, and idle() lets the next page's reply arrive.
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(texto)) }.isSuccess
        }
    }

    private fun semTexto(texto: String) {
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodesWithText(texto).fetchSemanticsNodes().isEmpty()
        }
    }

    private fun abrirClientes() {
        entrar()
        abrirArea("Clientes")
        esperarTexto("JOSÉ DA SILVA")
    }

    @Test
    fun pesquisaPorNomeEPorCodigo() {
        abrirClientes()
        // The list screen has a single editable node, the search field.
        compose.onNode(hasSetTextAction()).performTextInput("maria")
        compose.onNodeWithContentDescription("Pesquisar").performClick()
        esperarTexto("MARIA APARECIDA COSTA")
        semTexto("JOSÉ DA SILVA")

        // Replacing the text with "4" and tapping "Código" searches by code, which finds the
        // padaria.
        compose.onNode(hasSetTextAction()).performTextReplacement("4")
        compose.onNodeWithText("Código").performClick()
        esperarTexto("PADARIA PÃO QUENTE LTDA")
        semTexto("MARIA APARECIDA COSTA")
    }

    @Test
    fun rolarAteOFimBuscaAProximaPagina() {
        // Seven seeded clients plus 55 make 62; reaching the end of the first 50 must request the
        // rest.
        cadastrarPeloServidor(55) // 62 clients: a first page of 50, then 12 more
        abrirClientes()
        // "CLIENTE LOTE 55" is code 62, only on the second page.
        rolarAte("CLIENTE LOTE 55")
    }

    @Test
    fun editaComCidadeDaConsultaESalva() {
        abrirClientes()
        compose.onNodeWithText("JOSÉ DA SILVA").performClick()
        esperarTexto("Cliente 2")
        campo("Nascimento").assert(hasText("15/03/1978"))
        campo("Nome").performTextReplacement("JOSÉ DA SILVA JÚNIOR")

        compose.onNodeWithText("Endereço").performClick()
        compose.onNodeWithContentDescription("Consultar cidade").performScrollTo().performClick()
        esperarTexto("RIO DE JANEIRO", substring = true)
        compose.onNode(hasSetTextAction()).performTextInput("farrou")
        compose.onNode(hasSetTextAction()).performImeAction()
        // Only non-editable nodes count, so the match is a result row and never an input field's
        // text.
        val cidade = hasText("FARROUPILHA", substring = true) and !hasSetTextAction()
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodes(cidade).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onAllNodes(cidade).onFirst().performClick()
        esperarTexto("4307906 - FARROUPILHA")
        // The UF field is filled from the chosen city.
        compose.onNode(hasText("UF") and hasText("RS")).assertExists()

        compose.onNodeWithText("Salvar").performClick()
        rolarAte("JOSÉ DA SILVA JÚNIOR")
        val salvo = server.cliente("2")!!
        // The server keeps the birth date as bare digits ddMMyyyy, while the field shows
        // 15/03/1978.
        assertEquals(listOf("4307906", "FARROUPILHA", "RS", "15031978"),
            listOf(salvo["codigoCidade"], salvo["nomeCidade"], salvo["uf"], salvo["nascimento"]))
    }

    @Test
    fun novoClienteComNascimentoDepoisExcluido() {
        abrirClientes()
        compose.onNodeWithContentDescription("Novo cliente").performClick()
        esperarTexto("Novo Cliente")
        campo("Nome").performTextInput("ANA PEREIRA")
        // Eight typed digits appear masked as 01/02/1990 but are stored unmasked.
        campo("Nascimento").performTextInput("01021990")
        campo("Nascimento").assert(hasText("01/02/1990"))
        compose.onNodeWithText("Salvar").performClick()

        rolarAte("ANA PEREIRA")
        // The new client takes code 8, the next after the seven seeded.
        assertEquals("01021990", server.cliente("8")!!["nascimento"])
        compose.onNodeWithText("ANA PEREIRA").performClick()
        esperarTexto("Cliente 8")
        compose.onNodeWithText("Excluir").performClick()
        // "Excluir" asks for confirmation, which "EXCLUIR" gives.
        compose.onNodeWithText("EXCLUIR").performClick()
        esperarTexto("JOSÉ DA SILVA")
        semTexto("ANA PEREIRA")
        assertNull(server.cliente("8"))
    }

    @Test
    fun salvarSemNomeMostraARecusa() {
        abrirClientes()
        compose.onNodeWithContentDescription("Novo cliente").performClick()
        esperarTexto("Novo Cliente")
        compose.onNodeWithText("Salvar").performClick()
        esperarTexto("O nome do cliente é obrigatório")
        compose.onNodeWithText("OK").performClick()
        semTexto("O nome do cliente é obrigatório")
        esperarTexto("Novo Cliente")
        // A refused save must not create client 8 on the server.
        assertNull(server.cliente("8"))
    }

    /** Adds clients "CLIENTE LOTE n" straight through the stand-in's socket, before the app opens. */
    private fun cadastrarPeloServidor(n: Int) {
        // The latch expects n replies; every message without AUTH_OK counts one, so the await
        // returns once n such messages have come.
        val respostas = CountDownLatch(n)
        val ws = OkHttpClient().newWebSocket(Request.Builder().url(SocketRepository.servidorUrl).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                webSocket.send("""{"type":"AUTH","cnpj":"${StandInServer.CNPJ}","token":"${StandInServer.TOKEN}","clientType":"TERMINAL"}""")
            }
            override fun onMessage(webSocket: WebSocket, text: String) {
                if (text.contains("AUTH_OK")) repeat(n) {
                    // Code "0" asks for a new client; names run from 1 to n.
                    webSocket.send("""{"usuario":${StandInServer.USUARIO},"acao":"SALVAR_CLIENTE","programa":"PDVEXEC003","empresa":0,"terminalSessionId":"TRM-RPS-APP","dados":{"codigo":"0","nome":"CLIENTE LOTE ${it + 1}"}}""")
                } else respostas.countDown()
            }
        })
        // Fails the test when fewer than n replies come within 10 s; 1000 closes the socket
        // normally.
        assertTrue(respostas.await(10, TimeUnit.SECONDS))
        ws.close(1000, null)
    }
}
