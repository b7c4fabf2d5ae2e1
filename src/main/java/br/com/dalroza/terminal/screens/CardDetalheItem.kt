/*
 * Draws one RecebimentoDetalhe as a card. The header holds título/parcela and an overdue count,
 * followed by the client name, a row of three dates, a row of gross, addition and discount, and a
 * row with the paid amount and a highlighted saldo. Amounts are only formatted; saldo and the day
 * count are shown as received, never recomputed here.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.dalroza.terminal.models.RecebimentoDetalhe
import br.com.dalroza.terminal.utils.formatarMoeda
import br.com.dalroza.terminal.utils.formatarDataBr

/**
 * One título of the recebimentos detail. The dates are shown as the server sent them.
 * tipoBusca is the type the list was searched by; every type shows the same fields.
 */
@Composable
internal fun CardDetalheItem(item: RecebimentoDetalhe, tipoBusca: String) {
    // Uses the same card frame, padding and elevation as the caixa cards, so lists from both
    // screens look alike.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            // Top alignment keeps the overdue text level with the first line of the título if the
            // título wraps.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // For example, titulo 123 and parcela 2 give "TÍTULO: 123/2".
                Text(
                    "TÍTULO: ${item.titulo}/${item.parcela}",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )
                // Only overdue títulos show the day count.
                if (item.diasAtraso > 0) {
                    Text(
                        "${item.diasAtraso} dias em atraso",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFFD32F2F)
                    )
                }
            }
            // Two lines at most, so a long client name cannot grow the card without limit.
            Text(
                item.cliente.uppercase(),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                modifier = Modifier.padding(vertical = 4.dp)
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // SpaceBetween puts the first date at the left edge, the last at the right edge
                // and the middle one between them.
                DetalheCampo("EMISSÃO", item.emissao.formatarDataBr())
                DetalheCampo("VENCIMENTO", item.vencimento.formatarDataBr())
                DetalheCampo("PAGAMENTO", item.pagamento.formatarDataBr())
            }
            Spacer(Modifier.height(6.dp))
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
            Spacer(Modifier.height(6.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Money fields use formatarMoeda with its default precision, prefixed by "R$ ".
                DetalheCampo("BRUTO", "R$ ${item.valorBruto.formatarMoeda()}")
                DetalheCampo("ACRÉSC.", "R$ ${item.acrescimo.formatarMoeda()}")
                DetalheCampo("DESC.", "R$ ${item.desconto.formatarMoeda()}")
            }
            Spacer(Modifier.height(6.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                DetalheCampo("PAGO", "R$ ${item.valorPago.formatarMoeda()}")
                // The saldo column is end-aligned so its label and value sit flush with the card's
                // right edge.
                Column(horizontalAlignment = Alignment.End) {
                    Text("SALDO", fontSize = 10.sp, fontWeight = FontWeight.Light)
                    // A negative saldo gets the first color, and zero or positive the second. For
                    // example, -10.0 takes the first and 0.0 the second.
                    Text(
                        "R$ ${item.saldo.formatarMoeda()}",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                        color = if (item.saldo < 0) Color(0xFFD32F2F) else Color(0xFF2E7D32)
                    )
                }
            }
        }
    }
}

/**
 * A label-over-value pair, with a light 10 sp label above a semi-bold 12 sp value.
 */
@Composable
private fun DetalheCampo(rotulo: String, valor: String) {
    Column {
        Text(rotulo, fontSize = 10.sp, fontWeight = FontWeight.Light)
        Text(valor, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}
