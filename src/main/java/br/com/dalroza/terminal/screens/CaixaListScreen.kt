/*
 * Lists CaixaResumo entries in a LazyColumn and asks for more once the last row becomes visible.
 * The caller owns the list, the loading flag and the end-of-list flag. The screen only reports the
 * last numeroCaixa through onBuscarMais and then waits to be recomposed with new parameters.
 * Tapping a card reports its numeroCaixa through onAbrirCaixa, and both the back arrow and Sair
 * call onVoltar.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.dalroza.terminal.components.SquareMenuButton
import br.com.dalroza.terminal.models.CaixaResumo
import br.com.dalroza.terminal.utils.formatarDataBr
import br.com.dalroza.terminal.utils.formatarHoraBr

/**
 * Cash registers, page by page: reaching the last row asks for the page after the last
 * numeroCaixa shown. The first page is requested by the menu before this screen opens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CaixaListScreen(
    listaEncontrada: List<CaixaResumo>,
    estaBuscandoMais: Boolean,
    fimDaLista: Boolean,
    onVoltar: () -> Unit,
    onBuscarMais: (String?) -> Unit,
    onAbrirCaixa: (String) -> Unit
) {
    // The remembered list state keeps the scroll position when pages are appended and the screen
    // recomposes.
    val listState = rememberLazyListState()

    // derivedStateOf turns frequent layout changes during scrolling into a single boolean, so
    // readers only update when that result flips.
    val chegouAoFim by remember {
        derivedStateOf {
            // With no items there is no visible item, so info is null and the result is false.
            val info = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            // For example, with 20 cards the last visible index 19 equals 20 - 1, so the result is
            // true. While loading, the spinner row makes the total 21, and the end is reached only
            // when index 20 shows.
            info != null && info.index == listState.layoutInfo.totalItemsCount - 1
        }
    }

    // The effect reruns only when chegouAoFim changes value. A change in estaBuscandoMais or
    // fimDaLista alone does not relaunch it; it uses the values captured when it was launched.
    LaunchedEffect(chegouAoFim) {
        if (chegouAoFim && !estaBuscandoMais && !fimDaLista) {
            // The last loaded numeroCaixa serves as the cursor for the next page. For example, a
            // list ending in "045" calls onBuscarMais("045"), and an empty list passes null.
            onBuscarMais(listaEncontrada.lastOrNull()?.numeroCaixa)
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Caixas", fontWeight = FontWeight.Bold, fontSize = 18.sp) },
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
            // The empty message appears only when no fetch is running, so a first load in progress
            // shows the spinner row instead. The empty LazyColumn drawn on top does not cover the
            // message.
            if (listaEncontrada.isEmpty() && !estaBuscandoMais) {
                Text(
                    "Nenhum registro encontrado",
                    color = Color.Gray,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
            LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
                // Items have no keys, so rows are tracked by position as pages are appended.
                items(listaEncontrada) { caixa ->
                    CaixaResumoCard(caixa, onClick = { onAbrirCaixa(caixa.numeroCaixa) })
                }
                // The spinner is an extra list item, so it counts in totalItemsCount and shifts
                // the end-of-list check by one.
                if (estaBuscandoMais) {
                    item {
                        Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * The whole card is clickable, and its onClick is built per row in the list.
 */
@Composable
private fun CaixaResumoCard(caixa: CaixaResumo, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(
                    "CAIXA ${caixa.numeroCaixa}",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )
                // The status text is shown uppercased exactly as the server sent it.
                Text(caixa.status.uppercase(), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
            Text(caixa.operador.uppercase(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(
                "ECF ${caixa.numeroECF} • Abertura ${caixa.dataAbertura.formatarDataBr()} ${caixa.horaAbertura.formatarHoraBr()}",
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // dataFechamento may be null here, and the closing line is left out when it is null or
            // blank. A null horaFechamento is passed on as empty text.
            if (!caixa.dataFechamento.isNullOrBlank()) {
                Text(
                    "Fechamento ${caixa.dataFechamento.formatarDataBr()} ${caixa.horaFechamento.orEmpty().formatarHoraBr()}",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
