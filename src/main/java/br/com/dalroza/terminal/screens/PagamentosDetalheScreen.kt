package br.com.dalroza.terminal.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.dalroza.terminal.models.PagamentoDetalhe
import br.com.dalroza.terminal.utils.formatarDataBr
import br.com.dalroza.terminal.utils.formatarMoeda

/**
 * The payable títulos of one kind (tipoDetalhe), paged like RecebimentosDetalheScreen.
 */
@Composable
fun PagamentosDetalheScreen(titulo: String, tipoDetalhe: String, pagamentos: List<PagamentoDetalhe>, loading: Boolean, temMaisRegistros: Boolean, onVoltar: () -> Unit, onCarregarMais: () -> Unit) {
    DetalheTitulosScaffold(titulo, tipoDetalhe, pagamentos.isEmpty(), loading, temMaisRegistros, onVoltar, onCarregarMais) {
        itemsIndexed(pagamentos, key = { i, p -> "$i-${p.idFornecedor}-${p.titulo}-${p.parcela}" }) { _, pagamento ->
            PagamentoDetalheCard(pagamento)
        }
    }
}

@Composable
private fun PagamentoDetalheCard(item: PagamentoDetalhe) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("TÍTULO: ${item.titulo}/${item.parcela}", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                if (item.diasAtraso > 0) {
                    Text("${item.diasAtraso} dias em atraso", fontSize = 11.sp, fontWeight = FontWeight.Bold, color = Color(0xFFD32F2F))
                }
            }
            Text(item.fornecedor.uppercase(), fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2, modifier = Modifier.padding(vertical = 4.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                PagamentoCampo("EMISSÃO", item.emissao.formatarDataBr())
                PagamentoCampo("VENCIMENTO", item.vencimento.formatarDataBr())
                PagamentoCampo("PAGAMENTO", item.pagamento.formatarDataBr())
            }
            Row(modifier = Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                PagamentoCampo("BRUTO", "R$ ${item.valorBruto.formatarMoeda()}")
                PagamentoCampo("ACRÉSC.", "R$ ${item.acrescimo.formatarMoeda()}")
                PagamentoCampo("DESC.", "R$ ${item.desconto.formatarMoeda()}")
            }
            Row(modifier = Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                PagamentoCampo("PAGO", "R$ ${item.valorPago.formatarMoeda()}")
                Column(horizontalAlignment = Alignment.End) {
                    Text("SALDO", fontSize = 10.sp, fontWeight = FontWeight.Light)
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

@Composable
private fun PagamentoCampo(rotulo: String, valor: String) {
    Column {
        Text(rotulo, fontSize = 10.sp, fontWeight = FontWeight.Light)
        Text(valor, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}
