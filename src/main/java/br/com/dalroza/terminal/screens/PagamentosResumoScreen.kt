package br.com.dalroza.terminal.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import br.com.dalroza.terminal.models.PagamentosResumoResponse

/**
 * Today's payables summary, in the shape of RecebimentosResumoScreen. Each card opens the títulos
 * of its kind (tipo).
 */
@Composable
fun PagamentosResumoScreen(listaResumo: PagamentosResumoResponse?, onVoltar: () -> Unit, onDetalhe: (String) -> Unit) {
    ResumoTitulosScaffold("Contas a Pagar", carregando = listaResumo == null, onVoltar = onVoltar) {
        if (listaResumo == null) return@ResumoTitulosScaffold
        ResumoCard("HOJE", onClick = { onDetalhe("HOJE") }) {
            ResumoLinha("Previsto", listaResumo.totalPrevistoDia)
            ResumoLinha("Pago", listaResumo.totalPagoDia)
            ResumoLinha("Pendente", listaResumo.totalPendenteDia)
        }
        ResumoCard("VENCIDOS", onClick = { onDetalhe("VENCIDOS") }) {
            ResumoLinha("Total vencido", listaResumo.totalVencido, Color(0xFFD32F2F))
        }
        ResumoCard("A VENCER", onClick = { onDetalhe("FUTUROS") }) {
            ResumoLinha("Total a vencer", listaResumo.totalFuturo)
            ResumoLinha("Até 7 dias", listaResumo.previsao7Dias)
            ResumoLinha("Até 14 dias", listaResumo.previsao14Dias)
            ResumoLinha("Até 21 dias", listaResumo.previsao21Dias)
            ResumoLinha("Até 28 dias", listaResumo.previsao28Dias)
            ResumoLinha("Restante", listaResumo.previsaoRestante)
        }
        ResumoCard("EM ABERTO", onClick = { onDetalhe("ABERTOS") }) {
            ResumoLinha("Total em aberto", listaResumo.totalAberto)
        }
    }
}
