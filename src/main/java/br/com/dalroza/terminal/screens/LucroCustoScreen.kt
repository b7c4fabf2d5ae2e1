/*
 * Shows the profit and cost summary for one period and keeps no state of its own. The caller
 * passes the response, the chosen period, the projection flag and any error, and gets the user's
 * choices back through callbacks. The body picks one of three states: error text, a spinner while
 * the response is null, or the summary. Small private composables draw the total cards, the titled
 * section cards, the empty message, the bar chart and the ranking rows, all sharing the two colors
 * declared below.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

import br.com.dalroza.terminal.components.SquareMenuButton
import br.com.dalroza.terminal.models.LucroCustoResumoResponse
import br.com.dalroza.terminal.models.PontoGraficoLucro
import br.com.dalroza.terminal.models.ProdutoLucrativoItem
import br.com.dalroza.terminal.utils.formatarMoeda

/**
 * Revenue color, also used for any non-negative profit, variation or product profit; CorCusto
 * below marks cost, negative values and the error text.
 */
private val CorFaturamento = Color(0xFF2E7D32)
private val CorCusto = Color(0xFFD32F2F)

// The periods the server computes; "MES" is the view model's default.
private val PERIODOS = listOf("DIA" to "Dia", "SEMANA" to "Semana", "MES" to "Mês", "ANO" to "Ano")

/**
 * Profit and cost of the chosen period: the four totals, then either the product ranking (the
 * default view) or, with the projection switched on, revenue against cost per chart point.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LucroCustoScreen(
    lucroCustoResumoResponse: LucroCustoResumoResponse?,
    periodoSelecionado: String,
    exibirProjecao: Boolean,
    mensagemErro: String?,
    onToggleProjecao: (Boolean) -> Unit,
    onPeriodoChange: (String) -> Unit,
    onBackClick: () -> Unit,
    aoSelecionarConta: (String) -> Unit
) {
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Lucro e Custo", fontWeight = FontWeight.Bold, fontSize = 18.sp) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                }
            )
        },
        bottomBar = {
            BottomAppBar(containerColor = MaterialTheme.colorScheme.surfaceVariant) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    SquareMenuButton(Icons.Default.ExitToApp, "Sair", onBackClick)
                }
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceContainerLowest)
        ) {
            // Horizontal scrolling keeps all four period chips reachable on screens too narrow to
            // show them in one row.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The callback fires only for a different period, so tapping the chip that is
                // already selected does not ask for new data.
                PERIODOS.forEach { (codigo, nome) ->
                    FilterChip(
                        selected = periodoSelecionado == codigo,
                        onClick = { if (periodoSelecionado != codigo) onPeriodoChange(codigo) },
                        label = { Text(nome) }
                    )
                }
            }

            val resumo = lucroCustoResumoResponse
            // Order matters: an error is shown even when no response has arrived, and the spinner
            // appears only when there is neither an error nor a response.
            when {
                mensagemErro != null -> Text(
                    mensagemErro,
                    color = CorCusto,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(16.dp)
                )
                resumo == null -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                else -> Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    Row(modifier = Modifier.padding(horizontal = 6.dp)) {
                        // A value of exactly zero counts as non-negative and gets the revenue
                        // color.
                        TotalCard("LUCRO LÍQUIDO", "R$ ${resumo.lucroLiquido.formatarMoeda()}", if (resumo.lucroLiquido < 0) CorCusto else CorFaturamento)
                        // The Brazilian locale gives a decimal comma and %% prints a literal
                        // percent sign, so 12.5 becomes 12,50% and -3.456 becomes -3,46%.
                        TotalCard("VARIAÇÃO", String.format(Locale("pt", "BR"), "%.2f%%", resumo.percentualVariacao), if (resumo.percentualVariacao < 0) CorCusto else CorFaturamento)
                    }
                    Row(modifier = Modifier.padding(horizontal = 6.dp)) {
                        TotalCard("FATURAMENTO BRUTO", "R$ ${resumo.faturamentoBruto.formatarMoeda()}", CorFaturamento)
                        TotalCard("CUSTO MERCADORIAS", "R$ ${resumo.custoMercadorias.formatarMoeda()}", CorCusto)
                    }
                    // The whole row is the toggle target with the switch role, and the Switch
                    // below gets a null onCheckedChange. A tap anywhere on the row, or the
                    // accessibility action, therefore goes through onToggleProjecao once.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .toggleable(value = exibirProjecao, role = Role.Switch, onValueChange = onToggleProjecao)
                            .padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Projeção", fontWeight = FontWeight.Bold)
                        Switch(checked = exibirProjecao, onCheckedChange = null)
                    }
                    // The projection flag swaps the section: the chart replaces the product
                    // ranking, never both at once.
                    if (exibirProjecao) {
                        LucroSecao("FATURAMENTO x CUSTO") { GraficoLucro(resumo.pontosGrafico) }
                    } else {
                        LucroSecao("PRODUTOS MAIS LUCRATIVOS") {
                            // With an empty ranking the message is shown and the loop below draws
                            // nothing.
                            if (resumo.rankingProdutos.isEmpty()) SemDados()
                            resumo.rankingProdutos.forEach { RankingLinha(it) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun RowScope.TotalCard(rotulo: String, valor: String, cor: Color) {
    // The RowScope receiver is what makes weight available, so the two cards in each row split its
    // width equally.
    Card(
        modifier = Modifier.weight(1f).padding(6.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(rotulo, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(valor, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, color = cor)
        }
    }
}

@Composable
private fun LucroSecao(titulo: String, conteudo: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(titulo, fontSize = 13.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.height(8.dp))
            // The content runs inside this Column, which is why the parameter carries a
            // ColumnScope receiver.
            conteudo()
        }
    }
}

@Composable
private fun SemDados() {
    Text("Nenhum registro encontrado", color = Color.Gray, fontSize = 12.sp)
}

// Two bars per point, revenue and cost, on one scale; the values follow as text.
@Composable
private fun GraficoLucro(pontos: List<PontoGraficoLucro>) {
    // Returning early also protects maxOf below, which throws on an empty list.
    if (pontos.isEmpty()) {
        SemDados()
        return
    }
    Canvas(modifier = Modifier.fillMaxWidth().height(160.dp)) {
        // The tallest value among both series sets the scale; if it is zero or negative, 1.0 is
        // used so the division stays defined. For points (100, 60) and (50, 80) the maximum is
        // 100.
        val maximo = pontos.maxOf { maxOf(it.faturamento, it.custo) }.takeIf { it > 0 } ?: 1.0
        // Each point gets an equal slot and each bar is a third of it; with a 300 px canvas and 3
        // points the slot is 100 and a bar 33.3.
        val largura = size.width / pontos.size
        val barra = largura / 3
        // Half a bar of margin comes before the two bars in each slot, so for the second point of
        // that example the revenue bar starts at 100 + 16.7 = 116.7 and the cost bar at 150.
        pontos.forEachIndexed { i, ponto ->
            val x = i * largura + barra / 2
            // Heights are proportional to the maximum, so 60 against 100 fills 60% of the canvas
            // height; negative values are clamped to zero and draw no bar.
            val altFat = (ponto.faturamento / maximo * size.height).toFloat().coerceAtLeast(0f)
            val altCusto = (ponto.custo / maximo * size.height).toFloat().coerceAtLeast(0f)
            // The top edge is the canvas height minus the bar height, so bars grow upward from the
            // bottom edge.
            drawRect(CorFaturamento, topLeft = Offset(x, size.height - altFat), size = Size(barra, altFat))
            drawRect(CorCusto, topLeft = Offset(x + barra, size.height - altCusto), size = Size(barra, altCusto))
        }
    }
    // Legend swatches in the same two colors as the bars.
    Row(modifier = Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(10.dp).background(CorFaturamento))
        Text(" Faturamento", fontSize = 11.sp)
        Spacer(Modifier.width(12.dp))
        Box(Modifier.size(10.dp).background(CorCusto))
        Text(" Custo", fontSize = 11.sp)
    }
    // Each point is repeated as a text row with label, revenue and cost in three equal-width
    // columns, giving the exact values that the bars show only in proportion.
    pontos.forEach { ponto ->
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(ponto.rotulo, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text("R$ ${ponto.faturamento.formatarMoeda()}", fontSize = 12.sp, color = CorFaturamento, modifier = Modifier.weight(1f))
            Text("R$ ${ponto.custo.formatarMoeda()}", fontSize = 12.sp, color = CorCusto, modifier = Modifier.weight(1f))
        }
    }
}

@Composable
private fun RankingLinha(item: ProdutoLucrativoItem) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed width for the position keeps the product names aligned whatever the number of
        // digits.
        Text("${item.posicao}º", fontSize = 14.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary, modifier = Modifier.width(36.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(item.nome.uppercase(), fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 2)
            // Same pt-BR formatting as the variation card, so a margin of 8.5 reads Margem 8,50%.
            Text(String.format(Locale("pt", "BR"), "Margem %.2f%%", item.margemPercentual), fontSize = 11.sp, color = Color.Gray)
        }
        // As with the net profit card, a negative product profit gets the cost color and zero or
        // more the revenue color.
        Text("R$ ${item.lucroValor.formatarMoeda()}", fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, color = if (item.lucroValor < 0) CorCusto else CorFaturamento)
    }
}
