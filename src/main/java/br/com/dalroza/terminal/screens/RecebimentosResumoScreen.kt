/*
 * Shows a receivables summary in four tappable cards, each opening the detail list for one kind.
 * RecebimentosResumoScreen feeds its fields into ResumoTitulosScaffold, which owns the top and
 * bottom bars and shows a spinner instead of the scrolling content while the summary is null.
 * Inside, ResumoCard frames a titled group and ResumoLinha prints one labelled amount. The two
 * helpers are internal, so other screens in the package can build the same layout from their own
 * response.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.dalroza.terminal.components.SquareMenuButton
import br.com.dalroza.terminal.models.RecebimentosResumoResponse
import br.com.dalroza.terminal.utils.formatarMoeda

/**
 * Today's receivables summary. Each card opens the títulos of its kind (tipo): due today,
 * overdue, future or every open one.
 */
@Composable
fun RecebimentosResumoScreen(resumo: RecebimentosResumoResponse?, onVoltar: () -> Unit, onDetalhar: (String) -> Unit) {
    // carregando comes from resumo alone, so the spinner stays up until a non-null summary is
    // passed in; there is no separate loading flag.
    ResumoTitulosScaffold("Contas a Receber", carregando = resumo == null, onVoltar = onVoltar) {
        // The scaffold does not call this block while carregando is true, so in practice this
        // return is not reached; it lets Kotlin smart-cast resumo to non-null for every field read
        // below.
        if (resumo == null) return@ResumoTitulosScaffold
        ResumoCard("HOJE", onClick = { onDetalhar("HOJE") }) {
            ResumoLinha("Previsto", resumo.totalPrevistoDia)
            ResumoLinha("Recebido", resumo.totalRecebidoDia)
            ResumoLinha("Pendente", resumo.totalPendenteDia)
        }
        // HOJE and VENCIDOS pass a tipo equal to their titles, but A VENCER sends FUTUROS and EM
        // ABERTO sends ABERTOS, so the key given to onDetalhar does not follow the card title.
        ResumoCard("VENCIDOS", onClick = { onDetalhar("VENCIDOS") }) {
            // Only this line overrides ResumoLinha's default colour, which sets the overdue total
            // apart from every other amount.
            ResumoLinha("Total vencido", resumo.totalVencido, Color(0xFFD32F2F))
        }
        ResumoCard("A VENCER", onClick = { onDetalhar("FUTUROS") }) {
            ResumoLinha("Total a vencer", resumo.totalFuturo)
            // The four horizon rows plus Restante break down the future total; the screen shows
            // the values as received and does not check that they add up to totalFuturo.
            ResumoLinha("Até 7 dias", resumo.previsao7Dias)
            ResumoLinha("Até 14 dias", resumo.previsao14Dias)
            ResumoLinha("Até 21 dias", resumo.previsao21Dias)
            ResumoLinha("Até 28 dias", resumo.previsao28Dias)
            ResumoLinha("Restante", resumo.previsaoRestante)
        }
        ResumoCard("EM ABERTO", onClick = { onDetalhar("ABERTOS") }) {
            ResumoLinha("Total em aberto", resumo.totalAberto)
        }
    }
}

// Shared with PagamentosResumoScreen: both summaries have the same shape.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ResumoTitulosScaffold(titulo: String, carregando: Boolean, onVoltar: () -> Unit, conteudo: @Composable ColumnScope.() -> Unit) {
    // Both the back arrow and the Sair button in the bottom bar call onVoltar, so the two exits
    // behave the same.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(titulo, fontWeight = FontWeight.Bold, fontSize = 18.sp) },
                navigationIcon = {
                    IconButton(onClick = onVoltar) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                    }
                }
            )
        },
        bottomBar = {
            BottomAppBar(containerColor = MaterialTheme.colorScheme.surfaceVariant) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    SquareMenuButton(Icons.Default.ExitToApp, "Sair", onVoltar)
                }
            }
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceContainerLowest)
        ) {
            // While loading, only the centred spinner is composed, so conteudo is not run without
            // data.
            if (carregando) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                // conteudo becomes the Column's content lambda, so callers get a ColumnScope
                // receiver and their cards stack vertically and scroll together.
                Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()), content = conteudo)
            }
        }
    }
}

@Composable
internal fun ResumoCard(titulo: String, onClick: () -> Unit, conteudo: @Composable ColumnScope.() -> Unit) {
    // clickable comes after padding in the chain, so the tap area is the card itself and not the
    // 12 by 6 dp margin around it.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(titulo, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            conteudo()
        }
    }
}

@Composable
internal fun ResumoLinha(rotulo: String, valor: Double, cor: Color = Color(0xFF2E7D32)) {
    // SpaceBetween pushes the label to the left edge and the amount to the right, for example
    // Previsto on the left and R$ followed by the formatted value on the right.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(rotulo, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text("R$ ${valor.formatarMoeda()}", fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, color = cor)
    }
}
