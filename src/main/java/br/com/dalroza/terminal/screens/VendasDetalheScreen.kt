/*
 * Shows the day's sales summary: a headline card with the total sold, and a second card listing
 * the amount for each payment form. VendasDetalheScreen shows a spinner until resumo is non-null.
 * It then builds a fixed list of label and value pairs from resumo's fields and renders one row
 * per pair. Both the back arrow and the Sair button call onVoltar.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.dalroza.terminal.components.SquareMenuButton
import br.com.dalroza.terminal.models.VendasResumoResponse
import br.com.dalroza.terminal.utils.DataUtils
import br.com.dalroza.terminal.utils.formatarMoeda

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VendasDetalheScreen(resumo: VendasResumoResponse?, onVoltar: () -> Unit) {
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Vendas do Dia", fontWeight = FontWeight.Bold, fontSize = 18.sp) },
                navigationIcon = {
                    IconButton(onClick = onVoltar) {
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
                    SquareMenuButton(Icons.AutoMirrored.Filled.ExitToApp, "Sair", onVoltar)
                }
            }
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceContainerLowest)
        ) {
            // The summary arrives with the menu's GET_RESUMO_VENDAS; until then it is null.
            if (resumo == null) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                // Returning from the Box lambda here stops the rest of the content from being
                // composed while loading, and it lets resumo be smart-cast to non-null below.
                return@Box
            }

            // The list order is the display order. Adding a payment form means adding a pair here,
            // and every pair gets the same row layout.
            val formas = listOf(
                "Dinheiro" to resumo.totalDinheiro,
                "Cheque" to resumo.totalCheque,
                "Crediário" to resumo.totalCrediario,
                "Cartão de Débito" to resumo.cartaoDebito,
                "Cartão de Crédito" to resumo.cartaoCredito,
                "Convênio" to resumo.convenio,
                "PIX" to resumo.pix,
                "Conta Corrente" to resumo.contaCorrente,
                "Vale" to resumo.vale
            )

            // Both cards share one scrolling Column, so the list of forms scrolls together with
            // the headline card.
            Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                Card(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        // The date in this label comes from DataUtils when the screen composes,
                        // not from resumo.
                        Text("Total vendido em ${DataUtils.getHojeParaExibicao()}", color = Color.Gray, fontSize = 12.sp)
                        // totalVenda is shown as received and is not computed from the payment
                        // forms listed below.
                        Text(
                            "R$ ${resumo.totalVenda.formatarMoeda()}",
                            color = Color(0xFF2E7D32),
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 28.sp
                        )
                    }
                }

                Card(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                ) {
                    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                        Text("FORMAS DE PAGAMENTO", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                        // Destructuring splits each pair into label and value. The divider is
                        // drawn only from the second row on, so none sits above the first form.
                        formas.forEachIndexed { indice, (forma, valor) ->
                            if (indice > 0) {
                                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
                            }
                            // One node per form, so its name and value are read together.
                            Row(
                                modifier = Modifier.fillMaxWidth().semantics(mergeDescendants = true) { }.padding(vertical = 10.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Labels are uppercased for display; for example, "Cartão de
                                // Débito" becomes "CARTÃO DE DÉBITO".
                                Text(forma.uppercase(), fontWeight = FontWeight.Bold, fontSize = 14.sp)
                                // Only a negative amount gets the alternate colour; zero and
                                // positive amounts share the normal one.
                                Text(
                                    "R$ ${valor.formatarMoeda()}",
                                    color = if (valor < 0) Color(0xFFD32F2F) else Color(0xFF2E7D32),
                                    fontWeight = FontWeight.ExtraBold,
                                    fontSize = 14.sp
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
