/*
 * Shows one cash register read-only inside a Scaffold. Its back arrow and its single bottom "Sair"
 * button both call onBack. The body scrolls vertically and stacks CaixaCard frames in a fixed
 * order: identification, movement, one FormaCard per payment form in list order, then the general
 * totals. Plain rows come from CaixaLinha, and differences come from DiferencaLinha, which colors
 * them by sign. Nothing is computed here beyond formatting, so every figure is shown as received
 * in the CaixaDetalhe.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.dalroza.terminal.components.SquareMenuButton
import br.com.dalroza.terminal.models.CaixaDetalhe
import br.com.dalroza.terminal.models.MovimentoForma
import br.com.dalroza.terminal.utils.formatarDataBr
import br.com.dalroza.terminal.utils.formatarHoraBr
import br.com.dalroza.terminal.utils.formatarMoeda

/**
 * One cash register: opening and closing, sale counts, the movements of each payment form and the
 * general totals, all as the server computed them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CaixaDetalheScreen(caixa: CaixaDetalhe, onBack: () -> Unit) {
    // The screen holds no state, so each recomposition redraws everything from caixa.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Caixa ${caixa.numeroCaixa}", fontWeight = FontWeight.Bold, fontSize = 18.sp) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                }
            )
        },
        bottomBar = {
            BottomAppBar(containerColor = MaterialTheme.colorScheme.surfaceVariant) {
                // With a single child, SpaceEvenly centers the Sair button in the bar.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    SquareMenuButton(Icons.Default.ExitToApp, "Sair", onBack)
                }
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceContainerLowest)
                .verticalScroll(rememberScrollState())
        ) {
            CaixaCard("CAIXA ${caixa.numeroCaixa}") {
                Text(caixa.operador.uppercase(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                CaixaLinha("ECF", caixa.numeroECF)
                // Date and time are formatted separately and joined with a space.
                CaixaLinha("Abertura", "${caixa.dataAbertura.formatarDataBr()} ${caixa.horaAbertura.formatarHoraBr()}")
                // A blank dataFechamento is read as a register still open, so "EM ABERTO" replaces
                // the formatted date and hora is not used. For example, "" or "  " gives "EM
                // ABERTO".
                CaixaLinha(
                    "Fechamento",
                    if (caixa.dataFechamento.isBlank()) "EM ABERTO"
                    else "${caixa.dataFechamento.formatarDataBr()} ${caixa.horaFechamento.formatarHoraBr()}"
                )
            }
            CaixaCard("MOVIMENTO") {
                CaixaLinha("Vendas efetivas", caixa.vendasEfetivas.toString())
                CaixaLinha("Ticket médio", "R$ ${caixa.ticketMedio.formatarMoeda()}")
                // Count and value share one line, separated by a bullet, for example "2 • R$ "
                // followed by the formatted value.
                CaixaLinha("Vendas canceladas", "${caixa.vendasCanceladas} • R$ ${caixa.valorVendasCanceladas.formatarMoeda()}")
                CaixaLinha("Itens cancelados", "${caixa.itensCancelados} • R$ ${caixa.valorItensCancelados.formatarMoeda()}")
                CaixaLinha("Descontos", "R$ ${caixa.totalDescontos.formatarMoeda()}")
                CaixaLinha("Acréscimos", "R$ ${caixa.totalAcrescimos.formatarMoeda()}")
            }
            // Adds one card per payment form. An empty list adds none, so MOVIMENTO is followed
            // directly by TOTAL GERAL. The column is not lazy, so all cards are composed at once.
            caixa.formasPagamento.forEach { forma -> FormaCard(forma) }
            CaixaCard("TOTAL GERAL") {
                CaixaLinha("Informado", "R$ ${caixa.totalGeralInformado.formatarMoeda()}")
                CaixaLinha("Sistema", "R$ ${caixa.totalGeralSistema.formatarMoeda()}")
                // The general difference is displayed as given and is not derived from the two
                // totals above it.
                DiferencaLinha(caixa.totalGeralDiferenca)
            }
        }
    }
}

@Composable
private fun FormaCard(forma: MovimentoForma) {
    CaixaCard(forma.descricao.uppercase()) {
        CaixaLinha("Venda", "R$ ${forma.venda.formatarMoeda()}")
        CaixaLinha("Troco", "R$ ${forma.troco.formatarMoeda()}")
        CaixaLinha("Suprimento", "R$ ${forma.suprimento.formatarMoeda()}")
        CaixaLinha("Recebimentos", "R$ ${forma.recebimentos.formatarMoeda()}")
        CaixaLinha("Pagamentos", "R$ ${forma.pagamentos.formatarMoeda()}")
        CaixaLinha("Sangria", "R$ ${forma.sangria.formatarMoeda()}")
        CaixaLinha("Devolução", "R$ ${forma.devolucao.formatarMoeda()}")
        // The divider separates the movement components from the reconciliation lines below it.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
        CaixaLinha("Sistema", "R$ ${forma.totalSistema.formatarMoeda()}")
        CaixaLinha("Informado", "R$ ${forma.informado.formatarMoeda()}")
        DiferencaLinha(forma.diferenca)
    }
}

/**
 * Shared card frame: the title is drawn in the primary color, then the caller's content runs in
 * the same ColumnScope, so its rows stack directly under the title.
 */
@Composable
private fun CaixaCard(titulo: String, conteudo: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(titulo, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            conteudo()
        }
    }
}

/**
 * SpaceBetween pushes the label to the left edge and the value to the right edge.
 */
@Composable
private fun CaixaLinha(rotulo: String, valor: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(rotulo, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(valor, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Negative differences get the first color, and zero or positive ones the second. For example,
 * -0.01 takes the first and 0.0 the second.
 */
@Composable
private fun DiferencaLinha(diferenca: Double) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text("Diferença", fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text(
            "R$ ${diferenca.formatarMoeda()}",
            fontSize = 14.sp,
            fontWeight = FontWeight.ExtraBold,
            color = if (diferenca < 0) Color(0xFFD32F2F) else Color(0xFF2E7D32)
        )
    }
}
