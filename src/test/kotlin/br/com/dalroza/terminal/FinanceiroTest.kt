package br.com.dalroza.terminal

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import br.com.dalroza.terminal.data.repository.SocketRepository
import br.com.dalroza.terminal.models.RequestEnvelope
import br.com.dalroza.terminal.session.SessionManager
import br.com.dalroza.terminal.utils.DataUtils
import org.junit.Test
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Cash registers, receivables, payables, profit and cost. Expected values are the seed's
 * rows as the stand-in computes them (title and sale days are offsets from today). A tall screen
 * keeps every row of these short lists composed, so a row that must not be there can be checked.
 */
@Config(qualifiers = "w360dp-h2000dp")
class FinanceiroTest : TerminalTestBase() {

    private fun dia(offset: Long) = LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))

    @Test
    fun caixasListaEDetalheComTotaisPorForma() {
        entrar()
        abrirArea("Caixas")
        esperarTexto("CAIXA 4") // page 1, asked for by the menu tile
        compose.onNodeWithText("CAIXA 1").performClick()

        // Caixa 1, closed two days ago: dinheiro 72,75 sold + 200 suprimento - 150 sangria = 122,75
        // against 120,25 informed; all forms: informed 703,48, system 705,98.
        esperarTexto("TOTAL GERAL")
        esperarTexto("${dia(-2)} 08:00")
        esperarTexto("${dia(-2)} 19:05")
        esperarTexto("R$ 122,75")
        esperarTexto("R$ 703,48")
        esperarTexto("R$ 705,98")
        compose.onAllNodesWithText("R$ -2,50").assertCountEquals(2) // dinheiro and the general total
    }

    @Test
    fun recebimentosResumoEVencidos() {
        entrar()
        abrirArea("Contas a Receber")
        // Overdue: 000101 02/03 (300) + 000102 (850,50); open in all: 4.356,40.
        esperarTexto("R$ 1.150,50")
        esperarTexto("R$ 4.356,40")
        compose.onNodeWithText("VENCIDOS").performClick()

        esperarTexto("PADARIA PÃO QUENTE LTDA")
        esperarTexto("TÍTULO: 000101/02/03")
        esperarTexto("10 dias em atraso")
        compose.onAllNodesWithText("TÍTULO:", substring = true).assertCountEquals(2) // not the 7 not yet due
    }

    @Test
    fun pagamentosResumoEVencendoHoje() {
        entrar()
        abrirArea("Contas a Pagar")
        // Due today: 610 open + 890,75 paid today = 1.500,75 foreseen; overdue 2.350 + 1.280,40.
        esperarTexto("R$ 1.500,75")
        esperarTexto("R$ 3.630,40")
        compose.onNodeWithText("HOJE").performClick()

        esperarTexto("LIMPAMAIS INDÚSTRIA QUÍMICA")
        esperarTexto("RGE ENERGIA ELÉTRICA")
        esperarTexto(dia(0)) // due dates as dd/MM/yyyy
        compose.onAllNodesWithText("TÍTULO:", substring = true).assertCountEquals(2) // not the overdue or later ones
    }

    @Test
    fun lucroCustoDoDiaComRankingEProjecao() {
        entrar()
        abrirArea("Lucro e Custo")
        esperarTexto("LUCRO LÍQUIDO")
        compose.onNodeWithText("Dia").performClick()

        // Today's valid sales: 792,51 revenue, 567,53 cost, profit 224,98; yesterday's profit
        // 205,85 gives +9,30 %. Best product: arroz, 4 + 2 + 4 + 5 units at 27,90 - 21,50.
        esperarTexto("R$ 792,51")
        esperarTexto("R$ 224,98")
        esperarTexto("9,30%")
        esperarTexto("ARROZ TIPO 1 5KG")
        esperarTexto("R$ 76,80")

        compose.onNodeWithText("Projeção").performScrollTo().performClick()
        esperarTexto(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM")))
        compose.onNodeWithText("ARROZ TIPO 1 5KG").assertDoesNotExist()
    }

    @Test
    fun lucroCustoRecusadoMostraErroCobol() {
        entrar()
        abrirArea("Lucro e Custo")
        esperarTexto("LUCRO LÍQUIDO")

        // A period the stand-in refuses comes back with status false and its detalhes.
        SocketRepository.enviar(RequestEnvelope(SessionManager.getUserId(), "GET_RESUMO_LUCRO_CUSTO", "PDVEXEC801", 0,
            "TRM-RPS-APP", mapOf("periodo" to "QUINZENA", "dataRef" to DataUtils.getHojeParaServidor())))
        esperarTexto("Erro COBOL: Período inválido: QUINZENA (use DIA, SEMANA, MES ou ANO)")
        compose.onNodeWithText("LUCRO LÍQUIDO").assertDoesNotExist()

        // The next good reply clears the error.
        compose.onNodeWithText("Dia").performClick()
        esperarTexto("R$ 224,98")
        compose.onNodeWithText("Erro COBOL", substring = true).assertDoesNotExist()
    }
}
