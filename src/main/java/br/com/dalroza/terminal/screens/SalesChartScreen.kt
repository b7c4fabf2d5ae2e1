/*
 * Shows monthly sales as a bar chart with a list below and, once a month is chosen, that month's
 * daily sales in the same form. SalesChartScreen gets both lists and the selected month from its
 * caller and reports taps through onMesClick, so the selection is held outside this screen and
 * comes back as mesSelecionado. GraficoCard frames each section, GraficoBarras draws the bars on a
 * Canvas and maps taps to them, and LinhaValor prints one labelled amount per row.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ExitToApp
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.dalroza.terminal.components.SquareMenuButton
import br.com.dalroza.terminal.models.MensalidadeVenda
import br.com.dalroza.terminal.models.VendaDiaria
import br.com.dalroza.terminal.utils.formatarMoeda

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SalesChartScreen(dadosMensais: List<MensalidadeVenda>, dadosDiarios: List<VendaDiaria>, mesSelecionado: String, onMesClick: (String) -> Unit, onBack: () -> Unit) {
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Gráficos de Vendas", fontWeight = FontWeight.Bold, fontSize = 18.sp) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                }
            )
        },
        bottomBar = {
            BottomAppBar(containerColor = MaterialTheme.colorScheme.surfaceVariant) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    SquareMenuButton(Icons.AutoMirrored.Filled.ExitToApp, "Sair", onBack)
                }
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceContainerLowest)
                .verticalScroll(rememberScrollState())
        ) {
            // indexOfFirst gives -1 when no month matches, for example while mesSelecionado is
            // empty. Since -1 matches no bar or row, nothing is highlighted.
            val indiceSelecionado = dadosMensais.indexOfFirst { it.mesAno == mesSelecionado }

            GraficoCard("VENDAS MENSAIS") {
                // An empty list never reaches GraficoBarras, whose band width divides by the
                // number of values.
                if (dadosMensais.isEmpty()) {
                    Text("Nenhum registro encontrado", color = Color.Gray, fontSize = 12.sp)
                } else {
                    // A bar tap and a row tap both end in onMesClick with the same mesAno, so
                    // either one selects the month.
                    GraficoBarras(
                        valores = dadosMensais.map { it.total },
                        destaque = indiceSelecionado,
                        onBarraClick = { indice -> onMesClick(dadosMensais[indice].mesAno) }
                    )
                    dadosMensais.forEachIndexed { indice, mes ->
                        LinhaValor(
                            rotulo = mes.mesAno,
                            valor = mes.total,
                            selecionada = indice == indiceSelecionado,
                            onClick = { onMesClick(mes.mesAno) }
                        )
                    }
                }
            }

            // The daily card is composed only when a month is selected; dadosDiarios is shown as
            // given and is not filtered by month here.
            if (mesSelecionado.isNotEmpty()) {
                GraficoCard("VENDAS DIÁRIAS DE $mesSelecionado") {
                    if (dadosDiarios.isEmpty()) {
                        Text("Nenhum registro encontrado", color = Color.Gray, fontSize = 12.sp)
                    } else {
                        // Passing -1 and null makes the daily bars neither highlighted nor
                        // tappable, and the rows below also get no click handler.
                        GraficoBarras(valores = dadosDiarios.map { it.total }, destaque = -1, onBarraClick = null)
                        dadosDiarios.forEach { dia ->
                            LinhaValor(rotulo = dia.data, valor = dia.total, selecionada = false, onClick = null)
                        }
                        // The month total is summed from the daily list, not taken from the
                        // matching monthly record, so it covers only the days that were passed in.
                        Text(
                            "Total do mês: R$ ${dadosDiarios.sumOf { it.total }.formatarMoeda()}",
                            fontWeight = FontWeight.Bold,
                            fontSize = 14.sp,
                            modifier = Modifier.padding(top = 8.dp)
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun GraficoCard(titulo: String, conteudo: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(titulo, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            conteudo()
        }
    }
}

/**
 * Bars drawn with Compose's Canvas, scaled to the largest value; a tap on a bar passes its index.
 */
@Composable
private fun GraficoBarras(valores: List<Double>, destaque: Int, onBarraClick: ((Int) -> Unit)?) {
    // Colours are read from the theme here, in composable scope, because the Canvas draw block
    // below is not composable and cannot read MaterialTheme.
    val corBarra = MaterialTheme.colorScheme.primary
    val corDestaque = Color(0xFF2E7D32)
    val corEixo = MaterialTheme.colorScheme.outlineVariant
    // Bars scale to the largest value. When the list is empty or its largest value is zero or
    // less, 1.0 is used so the height division is defined; for example, [0.0, -5.0] gives a
    // divisor of 1.0 and two flat bars.
    val maximo = valores.maxOrNull()?.takeIf { it > 0 } ?: 1.0

    // The gesture detector is keyed on valores, so it restarts with the new list and its size when
    // the data changes. Without a callback, no pointer handler is added at all.
    val toque = if (onBarraClick == null) Modifier else Modifier.pointerInput(valores) {
        // A tap maps to a band by dividing its x by the band width. For example, a 300 px width
        // with 5 values gives 60 px bands, so a tap at x = 130 gives index 2. Taps in the gaps
        // beside a bar still count for that band.
        detectTapGestures { posicao ->
            val indice = (posicao.x / (size.width.toFloat() / valores.size)).toInt()
            if (indice in valores.indices) onBarraClick(indice)
        }
    }

    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(160.dp)
            .padding(vertical = 12.dp)
            .then(toque)
    ) {
        // Each value owns an equal band of the width, and its bar fills 70% of it, leaving 15% on
        // each side; a 60 px band gives a 42 px bar starting 9 px into the band.
        val larguraFaixa = size.width / valores.size
        val larguraBarra = larguraFaixa * 0.7f
        valores.forEachIndexed { indice, valor ->
            val altura = (valor.coerceAtLeast(0.0) / maximo).toFloat() * size.height
            // The top edge is placed at height minus bar height, so bars rise from the bottom
            // line; only the bar at destaque gets the highlight colour.
            drawRect(
                color = if (indice == destaque) corDestaque else corBarra,
                topLeft = Offset(indice * larguraFaixa + (larguraFaixa - larguraBarra) / 2, size.height - altura),
                size = Size(larguraBarra, altura)
            )
        }
        drawLine(corEixo, Offset(0f, size.height), Offset(size.width, size.height), strokeWidth = 2f)
    }
}

/**
 * clickable already merges the row's semantics, so the explicit merge below is added only when the
 * row has no click handler.
 */
@Composable
private fun LinhaValor(rotulo: String, valor: Double, selecionada: Boolean, onClick: (() -> Unit)?) {
    Column {
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
        // One node per row, so the label and its value are read together.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier.semantics(mergeDescendants = true) { })
                .background(if (selecionada) MaterialTheme.colorScheme.surfaceVariant else Color.Transparent)
                .padding(vertical = 8.dp, horizontal = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A selected row's label is heavier and uses the primary colour; unselected labels
            // keep the inherited colour.
            Text(
                rotulo,
                fontWeight = if (selecionada) FontWeight.ExtraBold else FontWeight.Bold,
                color = if (selecionada) MaterialTheme.colorScheme.primary else Color.Unspecified,
                fontSize = 14.sp
            )
            Text("R$ ${valor.formatarMoeda()}", color = Color(0xFF2E7D32), fontWeight = FontWeight.ExtraBold, fontSize = 14.sp)
        }
    }
}
