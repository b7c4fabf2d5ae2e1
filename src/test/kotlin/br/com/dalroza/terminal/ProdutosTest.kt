/*
 * Exercises the product screens through MainActivity: search by description and by barcode,
 * editing and creating products, a refused save, and the look-ups for fiscal tables, group,
 * department and cost centre. Fields are found by their EditableText semantics plus their label,
 * so assertCampo reads the exact text a field holds. Every wait drains the main looper.
 * esperarTroca counts a list as replaced only once the new text is present and the old one gone,
 * and esperarCarga waits until no progress indicator is left. The barcode camera is replaced by
 * answering the CaptureActivity request through the activity scenario. Runs at 411x891dp.
 */
package br.com.dalroza.terminal

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity

/**
 * Product search, maintenance, look-ups and barcode scan through MainActivity against the stand-in (seed: 12 products; 1 ARROZ TIPO 1
 * 5KG at 27.90, group 2 MERCEARIA; 11 CERVEJA LATA 350ML with EAN 7891001001001).
 */
@Config(qualifiers = "w411dp-h891dp")
class ProdutosTest : TerminalTestBase() {

    private fun abrirProdutos() {
        entrar()
        abrirArea("Produtos")
        esperarTexto("ARROZ TIPO 1 5KG")
    }

    /** The text field (editable or read-only) whose label is [rotulo]. */
    private fun campo(rotulo: String) = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText) and hasText(rotulo))

    /** Fails unless the field labelled [rotulo] holds exactly [valor]. */
    private fun assertCampo(rotulo: String, valor: String) {
        // Scrolls the field into view before reading it, so fields lower on a tab are reached too;
        // the label serves as the assertion message to name the failing field.
        val node = campo(rotulo).performScrollTo().fetchSemanticsNode()
        assertEquals(rotulo, valor, node.config[SemanticsProperties.EditableText].text)
    }

    private fun pesquisar(texto: String) {
        // onNode needs exactly one text-input node on screen and fails with none or several.
        compose.onNode(hasSetTextAction()).performTextReplacement(texto)
        // Taps Descrição after typing; the waits that follow expect the list to change to the
        // matches of the typed text.
        compose.onNodeWithText("Descrição").performClick()
    }

    private fun editar(codigo: String) {
        // The row's clickable node is the one beside the "ID: code" text; the match must be
        // unique, or onNode fails.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("ID: $codigo"))).performClick()
        esperarTexto("EDITAR PRODUTO")
    }

    /** The list's add button: the right-most button of the top bar (its icon has no label). */
    private fun novoProduto() {
        val botoes = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        // The smallest top edge among clickable nodes marks the top bar's row.
        val topo = botoes.minOf { it.boundsInRoot.top }
        val novo = botoes.filter { it.boundsInRoot.top == topo }.maxBy { it.boundsInRoot.right }
        // The button is matched by its semantics id, since it has no text or description to match
        // on.
        compose.onNode(SemanticsMatcher("botão novo") { it.id == novo.id }).performClick()
        esperarTexto("NOVO PRODUTO")
    }

    /** Waits until no spinner is left, i.e. the look-up's page has arrived. */
    private fun esperarCarga() = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        // Nodes with ProgressBarRangeInfo are loading indicators; a screen that never showed one
        // passes at once.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty()
    }

    /**
     * A tab may be off-screen, so it is scrolled to before the tap.
     */
    private fun aba(titulo: String) = compose.onNodeWithText(titulo).performScrollTo().performClick()

    /**
     * Checks the current tree once, with no wait.
     */
    private fun ausente(texto: String, substring: Boolean = false) =
        compose.onAllNodes(hasText(texto, substring)).fetchSemanticsNodes().isEmpty()

    /** Waits until [veio] is shown and [saiu] is gone, i.e. the reply replaced the list. */
    private fun esperarTroca(veio: String, saiu: String, substring: Boolean = false) = compose.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idle()
        // Only the new text may match as a substring; the old one always matches whole.
        !ausente(veio, substring) && ausente(saiu)
    }

    /** Stands in for the camera: answers the scanner activity the screen started (null = cancelled). */
    private fun responderLeitura(codigo: String?) {
        var pedido: ShadowActivity.IntentForResult? = null
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            // Reads the next startActivityForResult the activity made; it stays null until the
            // screen starts the scanner.
            cenario!!.onActivity { pedido = shadowOf(it).nextStartedActivityForResult }
            pedido != null
        }
        // The request must target ZXing's CaptureActivity.
        assertEquals(CaptureActivity::class.java.name, pedido!!.intent.component?.className)
        // A code answers RESULT_OK with the code under Intents.Scan.RESULT; null answers
        // RESULT_CANCELED with no data, as a cancelled scan does.
        val resultado = codigo?.let { Intent().putExtra(Intents.Scan.RESULT, it) }
        cenario!!.onActivity {
            shadowOf(it).receiveResult(pedido!!.intent, if (codigo != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, resultado)
        }
    }

    @Test
    fun pesquisaPorDescricaoMostraOsProdutosQueContemOTexto() {
        abrirProdutos()
        pesquisar("CERVEJA")
        // The search replaces the first list: CERVEJA appears and ARROZ goes, with CERVEJA's price
        // and GTIN shown.
        esperarTroca("CERVEJA LATA 350ML", "ARROZ TIPO 1 5KG")
        compose.onNodeWithText("R$ 4,29").assertExists()
        compose.onNodeWithText("GTIN: 7891001001001").assertExists()
    }

    @Test
    fun pesquisaSemResultadoDizQueNaoHaRegistros() {
        abrirProdutos()
        pesquisar("XPTO")
        esperarTexto("Nenhum registro encontrado")
        // A search matching nothing shows the empty message and none of the earlier rows.
        assertTrue(ausente("ARROZ TIPO 1 5KG"))
    }

    @Test
    fun alteraPrecoSalvaEAListaMostraOProdutoAtualizado() {
        abrirProdutos()
        editar("1")
        assertCampo("Descrição", "ARROZ TIPO 1 5KG")
        assertCampo("Grupo", "2 - MERCEARIA")
        aba("PREÇOS")
        assertCampo("Preço de Venda", "27,90")
        // performTextReplacement replaces the whole text, so 27,90 does not stay in front of the
        // typed value.
        campo("Preço de Venda").performTextReplacement("1.029,90")
        compose.onNodeWithText("SALVAR").performClick()
        // Back on the list, refreshed with the saved product only (search by its code).
        esperarTexto("R$ 1029,90")
        compose.onNodeWithText("ARROZ TIPO 1 5KG").assertExists()
        // FEIJÃO PRETO 1KG being absent shows the list was reloaded by the saved code rather than
        // left in full.
        assertTrue(ausente("FEIJÃO PRETO 1KG"))
    }

    @Test
    fun novoProdutoEntraNaListaEExcluirOTira() {
        abrirProdutos()
        novoProduto()
        // performTextInput appends, and a new product's description starts empty.
        campo("Descrição").performTextInput("PÃO DE FORMA")
        aba("PREÇOS")
        campo("Preço de Venda").performTextReplacement("7,50")
        compose.onNodeWithText("SALVAR").performClick()
        // The stand-in gives the next code, 13; the list is refreshed by that code.
        esperarTexto("PÃO DE FORMA")
        compose.onNodeWithText("ID: 13").assertExists()
        compose.onNodeWithText("R$ 7,50").assertExists()

        editar("13")
        compose.onNodeWithContentDescription("Excluir").performClick()
        compose.onNodeWithText("EXCLUIR").performClick()
        // After the confirmation, the product must leave the list; a new search for PÃO then finds
        // nothing.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ausente("PÃO DE FORMA") }
        pesquisar("PÃO")
        esperarTexto("Nenhum registro encontrado")
    }

    @Test
    fun salvarProdutoRecusadoMostraOsDetalhesDoServidor() {
        abrirProdutos()
        novoProduto()
        compose.onNodeWithText("SALVAR").performClick()
        // A save with no description is refused, and the message shows in a dialog.
        esperarTexto("A descrição do produto é obrigatória")
        compose.onNodeWithText("OK").performClick()
        // Lets the dialog close before its absence is checked; the new-product form must stay
        // open.
        compose.waitForIdle()
        assertTrue(ausente("A descrição do produto é obrigatória"))
        compose.onNodeWithText("NOVO PRODUTO").assertExists()
    }

    @Test
    fun tabelasFiscaisGravamOItemEscolhidoNoProduto() {
        abrirProdutos()
        editar("1")
        aba("FISCAL")
        compose.onNodeWithContentDescription("Buscar NCM").performScrollTo().performClick()
        esperarTexto("Consultar NCM")
        // The NCM look-up's first page includes code 04012010; the spaces around the code are part
        // of the row text.
        esperarTexto(" CÓDIGO: 04012010 ")
        compose.onNode(hasSetTextAction()).performTextInput("CERVEJAS")
        compose.onNodeWithContentDescription("Buscar").performClick()
        // Matches the long NCM description as a substring, and the first page's code must be gone.
        esperarTroca("CERVEJAS DE MALTE ACONDICIONADAS EM GARRAFAS", " CÓDIGO: 04012010 ", substring = true)
        compose.onNodeWithText("CERVEJAS DE MALTE ACONDICIONADAS EM GARRAFAS DE VIDRO RETORNÁVEIS").performClick()
        esperarTexto("EDITAR PRODUTO")
        assertCampo("NCM", "22030000")
        // Picking the row fills both NCM and EX NCM from that entry.
        assertCampo("EX NCM", "02")

        // A new CST IBS/CBS is stored as "code-description" and clears the tributary class, whose
        // look-up then lists only the classes of that CST.
        aba("TRIBUTOS")
        // The product starts with classification 200003.
        assertCampo("Classificação Tributária", "200003")
        compose.onNodeWithContentDescription("Buscar CST IBS/CBS").performClick()
        esperarTexto("TRIBUTAÇÃO INTEGRAL")
        compose.onNodeWithText("TRIBUTAÇÃO INTEGRAL").performClick()
        esperarTexto("EDITAR PRODUTO")
        assertCampo("CST IBS/CBS", "000-Tributação integral")
        assertCampo("Classificação Tributária", "")
        compose.onNodeWithContentDescription("Buscar Classificação Tributária").performClick()
        esperarTexto(" CÓDIGO: 000002 ")
        // Only classes of CST 000 are listed now, so 000002 is present and 200003 is not.
        assertTrue(ausente(" CÓDIGO: 200003 "))
        compose.onNodeWithText(" CÓDIGO: 000001 ").performClick()
        esperarTexto("EDITAR PRODUTO")
        assertCampo("Classificação Tributária", "000001")
    }

    @Test
    fun grupoDepartamentoECentroDeCustoEscolhidosFicamNoProduto() {
        abrirProdutos()
        editar("1")
        compose.onNodeWithContentDescription("Buscar Grupo").performScrollTo().performClick()
        esperarTexto("LIMPEZA")
        // Switches the look-up to search by code and waits for the reload before 4 is typed.
        compose.onNodeWithText("Código").performClick()
        esperarCarga()
        compose.onNode(hasSetTextAction()).performTextInput("4")
        // Typing 4 narrows the list to LIMPEZA, and BEBIDAS leaving shows the list was replaced.
        esperarTroca("LIMPEZA", "BEBIDAS")
        compose.onNodeWithText("LIMPEZA").performClick()
        esperarTexto("EDITAR PRODUTO")
        // The field holds "code - description", e.g. "4 - LIMPEZA".
        assertCampo("Grupo", "4 - LIMPEZA")

        compose.onNodeWithContentDescription("Buscar Departamento").performScrollTo().performClick()
        esperarTexto("HIGIENE E LIMPEZA")
        compose.onNodeWithText("HIGIENE E LIMPEZA").performClick()
        esperarTexto("EDITAR PRODUTO")
        assertCampo("Departamento", "3 - HIGIENE E LIMPEZA")

        compose.onNodeWithContentDescription("Buscar Centro de Custo").performScrollTo().performClick()
        esperarTexto("DEPÓSITO")
        compose.onNodeWithText("DEPÓSITO").performClick()
        esperarTexto("EDITAR PRODUTO")
        assertCampo("Centro de Custo", "2 - DEPÓSITO")
        // Choosing a department and a cost centre leaves the group picked earlier unchanged.
        assertCampo("Grupo", "4 - LIMPEZA")
    }

    @Test
    fun pesquisaNovaDuranteACargaSubstituiALista() {
        abrirProdutos()
        editar("1")
        // Typed before the first page of departments has come: the list shows the typed search.
        server.retendo = true
        compose.onNodeWithContentDescription("Buscar Departamento").performScrollTo().performClick()
        compose.onNode(hasSetTextAction()).performTextInput("HIG")
        server.retendo = false
        esperarTroca("HIGIENE E LIMPEZA", "BEBIDAS")
        compose.onNodeWithText("HIGIENE E LIMPEZA").performClick()
        esperarTexto("EDITAR PRODUTO")

        // A fiscal table searched before its first page has come: the list is the search's.
        aba("FISCAL")
        // Same check for the NCM table: the search is sent before the first page, and the list
        // must end up as the search's results.
        server.retendo = true
        compose.onNodeWithContentDescription("Buscar NCM").performScrollTo().performClick()
        esperarTexto("Consultar NCM")
        compose.onNode(hasSetTextAction()).performTextInput("CERVEJAS")
        compose.onNodeWithContentDescription("Buscar").performClick()
        server.retendo = false
        esperarTroca("CERVEJAS DE MALTE ACONDICIONADAS EM GARRAFAS", " CÓDIGO: 04012010 ", substring = true)
    }

    @Test
    fun codigoLidoNaListaPesquisaPeloCodigoDeBarras() {
        abrirProdutos()
        // Bar starts the scanner from the list.
        compose.onNodeWithText("Bar").performClick()
        responderLeitura("7891001001001")
        // 7891001001001 is CERVEJA LATA 350ML's EAN, so the list turns to that product alone.
        esperarTroca("CERVEJA LATA 350ML", "ARROZ TIPO 1 5KG")
    }

    @Test
    fun leituraPreencheOEanDoProdutoEmEdicaoECancelarVolta() {
        abrirProdutos()
        pesquisar("BANANA")
        esperarTroca("BANANA PRATA KG", "ARROZ TIPO 1 5KG")
        editar("9")
        // BANANA PRATA KG, code 9, has no EAN yet.
        assertCampo("Código de Barras (EAN)", "")
        compose.onNodeWithContentDescription("Ler código de barras").performClick()
        responderLeitura("7890000000093")
        esperarTexto("EDITAR PRODUTO")
        assertCampo("Código de Barras (EAN)", "7890000000093")

        compose.onNodeWithContentDescription("Ler código de barras").performClick()
        // A cancelled scan keeps the EAN read before and the rest of the form.
        responderLeitura(null)
        esperarTexto("EDITAR PRODUTO")
        assertCampo("Código de Barras (EAN)", "7890000000093")
        assertCampo("Descrição", "BANANA PRATA KG")
    }
}
