/*
 * Checks the menu's day summary, the day's sales by payment form and the sales charts against
 * totals recomputed from the seed.json test resource. The seed is parsed once per test instance
 * into a price map and a list of (date, form, total) triples. total() filters and sums those
 * triples for an inclusive date range and an optional form, and rs() turns a sum into the currency
 * text the screens show. Each test logs in through entrar() first, then navigates and waits on
 * rendered texts or rows, so every expected value is worked out in the test rather than read from
 * the app.
 */
package br.com.dalroza.terminal

import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import br.com.dalroza.terminal.utils.formatarMoeda
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit

/** Menu, sales of the day by payment form, sales charts. */
class MenuTest : TerminalTestBase() {

    /**
     * Read from the classpath; the !! fails the whole class at construction if seed.json is
     * missing from the test resources.
     */
    private val seed: JsonObject = javaClass.getResourceAsStream("/seed.json")!!.reader(Charsets.UTF_8)
        .use { JsonParser.parseReader(it).asJsonObject }
    /**
     * Maps product code to unit price for sale items that carry no price of their own; with a
     * duplicate code, associate keeps the later price.
     */
    private val precos = seed["produtos"].asJsonArray.map { it.asJsonObject }
        .associate { it["codigo"].asString to it["preco"].asDouble }

    /** The seed's valid sales as (date, form, total): items at the product's price, less discount, plus surcharge. */
    private val vendas = seed["vendas"].asJsonArray.map { it.asJsonObject }
        .filter { it["cancelada"]?.asBoolean != true }
        .map { v ->
            val itens = v["itens"].asJsonArray.sumOf { e ->
                val i = e.asJsonArray
                // Each item is an array [code, quantity, optional price]. With three entries the
                // third is the unit price, otherwise the product's seed price, e.g. ["1", 2] at
                // 27.90 gives 55.80. getValue throws for a code with no product, which fails
                // setup.
                i[1].asDouble * (if (i.size() > 2) i[2].asDouble else precos.getValue(i[0].asString))
            }
            // "dias" is an offset from today, and a negative offset gives a past day, so the
            // expectations move with the clock; "desc" and "acr" count as 0.0 when absent.
            Triple(LocalDate.now().plusDays(v["dias"].asLong), v["forma"].asString,
                itens - (v["desc"]?.asDouble ?: 0.0) + (v["acr"]?.asDouble ?: 0.0))
        }

    /**
     * Keeps triples dated within de..ate inclusive and, when forma is given, whose form matches
     * exactly; with no match the result is 0.0.
     */
    private fun total(de: LocalDate, ate: LocalDate = de, forma: String? = null) =
        vendas.filter { it.first in de..ate && (forma == null || it.second == forma) }.sumOf { it.third }

    /**
     * Builds the screen text through formatarMoeda, e.g. 1500.0 gives "R$ 1.500,00".
     */
    private fun rs(valor: Double) = "R$ ${valor.formatarMoeda()}"

    /** Waits for one row (a merged node) showing both texts. */
    private fun esperarLinha(rotulo: String, valor: String) {
        // Polls for up to 15 s and drains the main looper on each poll, so pending posts are
        // handled before the tree is read.
        compose.waitUntil(TimeUnit.SECONDS.toMillis(15)) {
            shadowOf(Looper.getMainLooper()).idle()
            // Exactly one node must hold both texts, so label and value must sit in one merged
            // row; a duplicate row or a split label and value keeps the wait going until it times
            // out.
            compose.onAllNodes(hasText(rotulo) and hasText(valor)).fetchSemanticsNodes().size == 1
        }
    }

    @Test
    fun menuMostraVendasDeHojeENotificacoesESaiParaLogin() {
        entrar()
        esperarTexto(rs(total(LocalDate.now())))
        // Every seeded notification text must appear on the menu.
        seed["notificacoes"].asJsonArray.forEach { esperarTexto(it.asJsonObject["texto"].asString) }

        abrirArea("Sair")
        // Leaving goes back to the login screen, recognised by its ENTRAR button.
        esperarTexto("ENTRAR")
    }

    @Test
    fun vendasDoDiaMostraTotalPorFormaDePagamento() {
        entrar()
        abrirArea("Vendas do Dia")
        val hoje = LocalDate.now()
        esperarTexto(rs(total(hoje)))
        // Maps each screen label to its seed form code. Every form is checked, including forms
        // with no sale today, whose expected sum is 0.0.
        mapOf("DINHEIRO" to "DINHEIRO", "CHEQUE" to "CHEQUE", "CREDIÁRIO" to "CREDIARIO",
            "CARTÃO DE DÉBITO" to "CARTAO_DEBITO", "CARTÃO DE CRÉDITO" to "CARTAO_CREDITO", "CONVÊNIO" to "CONVENIO",
            "PIX" to "PIX", "CONTA CORRENTE" to "CONTA_CORRENTE", "VALE" to "VALE"
        ).forEach { (rotulo, forma) -> esperarLinha(rotulo, rs(total(hoje, forma = forma))) }

        compose.onNodeWithContentDescription("Voltar").performClick()
        // Back returns to the menu, recognised by one of its area labels.
        esperarTexto("Lucro e Custo")
    }

    @Test
    fun graficosMostramMesesEDiasDoMesEscolhido() {
        entrar()
        abrirArea("Gráficos")
        val atual = YearMonth.now()
        // The month list covers the current month and the 11 before it. Each row shows MM/yyyy
        // with that month's total from day 1 to the last day.
        val mesAno = DateTimeFormatter.ofPattern("MM/yyyy")
        (0L..11L).map { atual.minusMonths(it) }.forEach { ym ->
            esperarLinha(ym.format(mesAno), rs(total(ym.atDay(1), ym.atEndOfMonth())))
        }
        // The newest month's days come without a tap, up to today.
        val hoje = LocalDate.now()
        esperarTexto("VENDAS DIÁRIAS DE ${atual.format(mesAno)}")
        esperarLinha(hoje.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), rs(total(hoje)))

        val anterior = atual.minusMonths(1)
        // The previous month's row is matched by both its label and its total, then scrolled into
        // view and tapped to switch the daily section to that month.
        compose.onNode(hasText(anterior.format(mesAno)) and hasText(rs(total(anterior.atDay(1), anterior.atEndOfMonth()))))
            .performScrollTo().performClick()
        esperarTexto("VENDAS DIÁRIAS DE ${anterior.format(mesAno)}")
        // Picks the day with the highest seed total, so the checked row has sales; if every day
        // sums to 0.0, maxBy returns the first day.
        val diaComVenda = (1..anterior.lengthOfMonth()).map { anterior.atDay(it) }.maxBy { total(it) }
        esperarLinha(diaComVenda.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), rs(total(diaComVenda)))
        esperarTexto("Total do mês: ${rs(total(anterior.atDay(1), anterior.atEndOfMonth()))}")
        // The previous month needs one row per day: texts containing "/MM/yyyy" must number the
        // month's length, e.g. 30. The month label has no slash before the month, so it is not
        // counted.
        assertEquals(anterior.lengthOfMonth(), compose.onAllNodes(hasText("/${anterior.format(mesAno)}", substring = true)).fetchSemanticsNodes().size)
    }

    /** The drawer reaches the areas, running the charts' loader before going; leaving the charts clears their data and the menu reloads the day's summary. */
    @Test
    fun drawerAbreGraficosEVoltarRecarregaResumoDoDia() {
        entrar()
        compose.onNodeWithContentDescription("Abrir menu").performClick()
        // Waits until the close control shows that the drawer is open.
        compose.waitUntil(5_000) { compose.onAllNodes(hasContentDescription("Fechar menu")).fetchSemanticsNodes().isNotEmpty() }
        // While the drawer is open only its items carry these labels.
        listOf("Produtos", "Clientes", "Orçamentos", "Vendas do Dia", "Gráficos", "Caixas", "Contas a Receber",
            "Contas a Pagar", "Lucro e Custo", "Sair").forEach { esperarTexto(it) }
        // Tapping Gráficos in the drawer opens the charts, and the current month's row must carry
        // its total.
        compose.onNodeWithText("Gráficos").performClick()
        val atual = YearMonth.now()
        esperarLinha(atual.format(DateTimeFormatter.ofPattern("MM/yyyy")), rs(total(atual.atDay(1), atual.atEndOfMonth())))

        compose.onNodeWithContentDescription("Voltar").performClick()
        abrirArea("Vendas do Dia")
        // After the charts are left, the day's sales must show the seed total again; the PIX row
        // is checked as a sample.
        esperarLinha("PIX", rs(total(LocalDate.now(), forma = "PIX")))
    }
}
