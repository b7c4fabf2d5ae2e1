/*
 * Drives the quote screens end to end against the test server. It covers the list with client,
 * date and status filters, creating and editing quotes with items and payments, splitting into
 * installments, read-only liquidated quotes, and the PDF path through DocumentViewer.
 * abrirOrcamentos logs in and waits for the newest quote 1007, filtrarSituacao picks one status in
 * the filter sheet, and esperarSumir waits for a text to leave the tree. Saved quotes are read
 * back through server.orcamento and unpacked by lista to check the fields the app sent. Runs at a
 * screen height of 800dp.
 */
package br.com.dalroza.terminal

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import br.com.dalroza.terminal.utils.pdf.DocumentViewer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.TimeZone

/** Quote list, form and PDF against the stand-in's seed (quotes 1001-1007, dated from the server's today). */
@Config(qualifiers = "h800dp")
class OrcamentosTest : TerminalTestBase() {

    private fun abrirOrcamentos() {
        entrar()
        abrirArea("Orçamentos")
        esperarTexto("Nº: 1007")
    }

    /**
     * Polls for up to 15 s, draining the main looper each time, until no node carries the text; a
     * text that stays fails the wait.
     */
    private fun esperarSumir(texto: String) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(texto).fetchSemanticsNodes().isEmpty()
    }

    private fun clicar(texto: String) = compose.onNodeWithText(texto).performClick()

    private fun filtrarSituacao(situacao: String) {
        compose.onNodeWithContentDescription("Filtros").performClick()
        esperarTexto("Situação")
        clicar("TODOS")
        compose.onNode(hasText(situacao) and hasClickAction()).performClick()
        clicar("PESQUISAR")
    }

    /**
     * Casts a list field of a saved quote map to rows. The !! fails on a null quote; a wrong
     * element type fails only when an element is read as a map.
     */
    @Suppress("UNCHECKED_CAST")
    private fun lista(m: Map<String, Any?>?, campo: String) = m!![campo] as List<Map<String, Any?>>

    @Test
    fun listaFiltraPorClienteDatasESituacao() {
        abrirOrcamentos()
        // Default window yesterday..today: 1004-1007, not 1003 (10 days ago).
        esperarTexto("R$ 23,29") // 1007: 1 x 14,90 + 1,2 x 6,99
        // assertCountEquals checks at once, with no wait, and this is safe only because 1007's
        // total has already shown.
        compose.onAllNodesWithText("Nº: 1003").assertCountEquals(0)

        // Picking a client widens the start date to a year ago: JOSÉ DA SILVA's 1005 and 1002 (20 days ago).
        compose.onNodeWithContentDescription("Pesquisar").performClick()
        esperarTexto("JOSÉ DA SILVA")
        clicar("JOSÉ DA SILVA")
        esperarTexto("Nº: 1002")
        esperarTexto("R$ 72,70") // 2 x 18,90 + 34,90
        esperarTexto("Nº: 1005")
        // The client filter drops other clients' quotes, 1007 among them.
        compose.onAllNodesWithText("Nº: 1007").assertCountEquals(0)

        filtrarSituacao("GERADO")
        esperarSumir("Nº: 1005")
        // GERADO keeps 1002 and drops 1005.
        esperarTexto("Nº: 1002")
    }

    @Test
    fun novoOrcamentoComClienteVendedorProdutoEPagamentoSalvo() {
        abrirOrcamentos()
        compose.onNodeWithContentDescription("Novo").performClick()

        compose.onNodeWithContentDescription("Pesquisar cliente").performClick()
        esperarTexto("JOSÉ DA SILVA")
        clicar("JOSÉ DA SILVA")
        esperarTexto("MAIS DADOS DO CLIENTE")
        compose.onNodeWithText("JOSÉ DA SILVA").assertExists()

        // The seller search sits lower in the form, so it is scrolled into view before the tap.
        compose.onNodeWithContentDescription("Pesquisar vendedor").performScrollTo().performClick()
        esperarTexto("MARIA OLIVEIRA")
        clicar("MARIA OLIVEIRA")
        esperarTexto("MARIA OLIVEIRA")

        clicar("ITENS")
        clicar("ADICIONAR PRODUTO")
        esperarTexto("ARROZ TIPO 1 5KG")
        // The rows' add buttons carry no text; the price chips (R$) are left out.
        val botoesDaLista = hasClickAction() and hasAnyAncestor(hasScrollToIndexAction()) and !hasText("R$", substring = true)
        compose.onAllNodes(botoesDaLista)[0].performClick() // ARROZ: 1
        compose.onAllNodes(botoesDaLista)[1].performClick() // its + : 2
        clicar("CONFIRMAR")

        // Two units of ARROZ at 27,90 give 55,80, and with no payment yet the whole total remains
        // as balance.
        esperarTexto("Total: R$ 55,80")
        compose.onNodeWithText("Saldo restante: R$ 55,80").assertExists()
        compose.onNodeWithText("ARROZ TIPO 1 5KG").assertExists()

        clicar("PAGAMENTOS")
        clicar("ADICIONAR FORMA DE PAGAMENTO")
        clicar("PIX")
        esperarTexto("Valor a ser Pago")
        clicar("Confirmar")
        // A zero balance shows that the PIX payment took the full 55,80, which the saved quote
        // confirms below.
        esperarTexto("Saldo restante: R$ 0,00")

        clicar("SALVAR")
        // Saving returns to the list, where the new quote gets the next number, 1008.
        esperarTexto("Nº: 1008")
        esperarTexto("R$ 55,80")
        // The stored quote must hold client 2, seller 2, an item quantity of 2.0 and one PIX
        // payment of 55.8. JSON numbers come back as Double and the codes as strings.
        val salvo = server.orcamento("1008")!!
        assertEquals("2", salvo["clienteCodigo"])
        assertEquals("2", salvo["codigoVendedor"])
        assertEquals(2.0, lista(salvo, "itens")[0]["quantidade"])
        assertEquals("PIX", lista(salvo, "pagamentos")[0]["tipo"])
        assertEquals(55.8, lista(salvo, "pagamentos")[0]["valor"])
    }

    @Test
    fun aPrazoAbreParcelamentoEGravaAsParcelasDoOrcamentoExistente() {
        abrirOrcamentos()
        compose.onAllNodesWithContentDescription("Editar")[0].performClick() // 1007, the newest
        esperarTexto("1007")
        esperarTexto("Total: R$ 23,29")

        clicar("PAGAMENTOS")
        clicar("ADICIONAR FORMA DE PAGAMENTO")
        clicar("A PRAZO")
        esperarTexto("Parcelamento - A PRAZO")
        // Raises the installment count by one, which gives the two installments checked below.
        compose.onNodeWithContentDescription("Aumentar parcela").performClick()
        clicar("Calcular Parcelas")
        clicar("Confirmar")

        // 23,29 in 2: the first installment takes the odd cent.
        esperarTexto("1/2")
        // 23,29 / 2 = 11,645, and the two values add back to 23,29.
        compose.onNodeWithText("R$ 11,65").assertExists()
        compose.onNodeWithText("R$ 11,64").assertExists()
        esperarTexto("Saldo restante: R$ 0,00")

        clicar("SALVAR")
        esperarTexto("Nº: 1007")
        val pags = lista(server.orcamento("1007"), "pagamentos")
        val br = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        // The first due date falls 30 days from today and the second one month later, both as
        // dd/MM/yyyy.
        val venc = LocalDate.now().plusDays(30)
        assertEquals(listOf("A PRAZO", "A PRAZO"), pags.map { it["tipo"] })
        assertEquals(listOf(venc.format(br), venc.plusMonths(1).format(br)), pags.map { it["vencimento"] })
        // Both installments share one non-blank group id, which binds them to the same split.
        assertEquals(pags[0]["grupoId"], pags[1]["grupoId"])
        assertFalse((pags[0]["grupoId"] as String).isBlank())
    }

    @Test
    fun novaPesquisaDuranteACargaMostraSoOResultadoNovo() {
        entrar()
        // With server.retendo set, the filter is applied before the default page has come;
        // clearing it lets the held replies through.
        server.retendo = true
        abrirArea("Orçamentos")
        filtrarSituacao("LIQUIDADO") // before the default window's page (1004-1007) has come
        server.retendo = false
        // Passes only when the LIQUIDADO result 1004 shows once and the default page's 1007 is
        // absent, so the late first reply neither replaced nor joined the newer result.
        compose.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodesWithText("Nº: 1004").fetchSemanticsNodes().size == 1 &&
                compose.onAllNodesWithText("Nº: 1007").fetchSemanticsNodes().isEmpty()
        }
    }

    @Test
    fun calendarioDoParcelamentoAbreNoVencimentoDosDiasDigitadosEmFusoAtrasDoUtc() {
        val fuso = TimeZone.getDefault()
        // Forces a zone behind UTC for this test; the finally block restores the saved zone so
        // later tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
        try {
            abrirOrcamentos()
            compose.onAllNodesWithContentDescription("Editar")[0].performClick()
            esperarTexto("Total: R$ 23,29")
            clicar("PAGAMENTOS")
            clicar("ADICIONAR FORMA DE PAGAMENTO")
            clicar("A PRAZO")
            esperarTexto("Parcelamento - A PRAZO")
            compose.onNodeWithText("Quantidade de Dias").performTextReplacement("10")
            compose.onNodeWithContentDescription("Selecionar data").performClick()
            // The picker stays open and the due date stays the one the 10 days give.
            compose.onNodeWithText("OK").assertExists()
            // With the picker open, the date shown must still be today plus the 10 typed days,
            // with no one-day shift from the zone.
            compose.onNodeWithText(LocalDate.now().plusDays(10).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))).assertExists()
        } finally {
            TimeZone.setDefault(fuso)
        }
    }

    @Test
    fun semItensORecusoApareceEOrcamentoLiquidadoAbreSomenteConsulta() {
        abrirOrcamentos()
        compose.onNodeWithContentDescription("Novo").performClick()
        clicar("SALVAR")
        // Saving a new quote with no items is refused with this message, and OK closes the dialog.
        esperarTexto("O orçamento não possui itens")
        clicar("OK")
        compose.onNodeWithText("MAIS DADOS DO CLIENTE").assertExists() // still on the form
        clicar("CANCELAR")

        esperarTexto("Nº: 1007")
        filtrarSituacao("LIQUIDADO")
        esperarSumir("Nº: 1007")
        // After the LIQUIDADO filter only 1004 is listed, so the single Editar button belongs to
        // it.
        compose.onNodeWithContentDescription("Editar").performClick() // 1004
        esperarTexto("Orçamento LIQUIDADO: somente consulta")
        // A liquidated quote opens read-only: SALVAR and ADICIONAR PRODUTO are disabled and no
        // item offers removal.
        compose.onNodeWithText("SALVAR").assertIsNotEnabled()
        clicar("ITENS")
        compose.onNodeWithText("QUEIJO MUSSARELA KG").assertExists()
        compose.onNodeWithText("ADICIONAR PRODUTO").assertIsNotEnabled()
        compose.onAllNodesWithContentDescription("Remover item").assertCountEquals(0)
    }

    @Test
    fun pdfPedeODetalheEAbreOuCompartilhaPeloFileProvider() {
        abrirOrcamentos()
        // Clears the captured logs, so only this test's request and error entries are searched.
        ShadowLog.clear()
        compose.onAllNodesWithContentDescription("Visualizar PDF")[0].performClick()
        // The detail of 1007 comes back and, with the PDF action pending, goes to the generator, not to
        // the form. PdfDocument does not draw under Robolectric, so the generator stops there.
        compose.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowLog.getLogsForTag("RPS_ERROR").any { it.msg.contains("Erro ao processar JSON") }
        }
        // The debug log must hold the detail request for 1007, so the tap asked for
        // GET_ORCAMENTO_DETALHADO with that number.
        assertTrue(ShadowLog.getLogsForTag("RPS_DEBUG").any {
            it.msg.contains("\"acao\":\"GET_ORCAMENTO_DETALHADO\"") && it.msg.contains("\"numeroOrcamento\":\"1007\"")
        })
        compose.onNodeWithText("Nº: 1007").assertExists()
        // The list stays on screen and the form never opened.
        compose.onAllNodesWithText("MAIS DADOS DO CLIENTE").assertCountEquals(0)

        // What the generator hands to DocumentViewer: a FileProvider URI of a file in cache/pdf_docs.
        val pasta = File(context.cacheDir, "pdf_docs").apply { mkdirs() }
        // Writes a small file with a PDF header text, so reading the URI below can prove the
        // provider serves it.
        val arquivo = File(pasta, "Orcamento_1007.pdf").apply { writeText("%PDF-1.4") }
        // getUriForFile throws unless the authority matches a declared provider and the file lies
        // under one of its configured paths.
        val uri = FileProvider.getUriForFile(context, "br.com.dalroza.terminal.fileprovider", arquivo)
        assertEquals("br.com.dalroza.terminal.fileprovider", uri.authority)
        assertEquals("%PDF-1.4", context.contentResolver.openInputStream(uri)!!.reader().readText())
        // Robolectric's shadow of the application records the activities started from the context;
        // nextStartedActivity returns them in order.
        val app = shadowOf(context as Application)

        // visualizar must start ACTION_VIEW on the URI with type application/pdf, a read grant and
        // NEW_TASK, which a start from a non-activity context needs.
        DocumentViewer.visualizar(context, uri)
        val ver = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, ver.action)
        assertEquals(uri, ver.data)
        assertEquals("application/pdf", ver.type)
        assertTrue(ver.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertTrue(ver.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // compartilhar must wrap an ACTION_SEND in a chooser; the URI travels as EXTRA_STREAM, and
        // the read grant sits on the inner intent.
        DocumentViewer.compartilhar(context, uri)
        val escolha = app.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, escolha.action)
        assertTrue(escolha.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // getParcelableExtra with only a key is deprecated on newer APIs, hence the suppressions.
        @Suppress("DEPRECATION") val envio = escolha.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, envio.action)
        assertEquals("application/pdf", envio.type)
        @Suppress("DEPRECATION") assertEquals(uri, envio.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(envio.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
