/*
 * Draws one ItemOrcamento. A text column holds sequence and code, description, quantity times unit
 * price, discount and total. A button column for edit and remove appears only when podeEditar is
 * true. The buttons just forward to onEditar and onRemover, and their icons come from the
 * OrcamentoFormSlots lambdas, so the form decides what they draw. valorTotal is displayed as
 * stored, not derived from quantity, price and discount.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.dalroza.terminal.models.ItemOrcamento
import br.com.dalroza.terminal.utils.formatarMoeda

/**
 * One line of the orçamento: product, quantity times unit price, discount and the stored total.
 */
@Composable
internal fun CardItemOrcamento(item: ItemOrcamento, onEditar: () -> Unit, onRemover: () -> Unit, podeEditar: Boolean = true) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        // There is padding only at the start, top and bottom; the right side is left to the button
        // column.
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 12.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 gives the text column whatever width the buttons leave, so the buttons keep
            // their size and long text wraps instead.
            Column(modifier = Modifier.weight(1f)) {
                // For example, item 3 with codigo 1020 gives "3. CÓD: 1020".
                Text(
                    "${item.item}. CÓD: ${item.codigo}",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )
                Text(item.descricao.uppercase(), fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2)
                // Quantity is formatted with three decimal places through formatarMoeda(3), while
                // the unit price uses the default precision. For example, 1.5 units show three
                // decimals.
                Text(
                    "${item.quantidade.formatarMoeda(3)} ${item.unidade.uppercase()} x R$ ${item.valorUnitario.formatarMoeda()}",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // The discount Text is always composed, empty when there is no discount, so
                // SpaceBetween still keeps the total at the right end.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The discount line is left out when there is none.
                    Text(
                        if (item.desconto > 0.0) "Desc.: R$ ${item.desconto.formatarMoeda()}" else "",
                        fontSize = 11.sp,
                        color = Color(0xFFD32F2F)
                    )
                    // The total is the stored valorTotal, not recomputed from the line above.
                    Text(
                        "R$ ${item.valorTotal.formatarMoeda()}",
                        fontSize = 15.sp,
                        fontWeight = FontWeight.ExtraBold,
                        color = Color(0xFF2E7D32)
                    )
                }
            }
            // A read-only orçamento shows its lines without the edit and remove buttons.
            if (podeEditar) Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The description sits on the button itself, so it is announced as "Editar item"
                // whatever the slot icon draws.
                IconButton(onClick = onEditar, modifier = Modifier.semantics { contentDescription = "Editar item" },
                    content = OrcamentoFormSlots.editItemIcon)
                // Removal only calls onRemover; any confirmation or renumbering of items is left
                // to the caller.
                IconButton(onClick = onRemover, modifier = Modifier.semantics { contentDescription = "Remover item" },
                    content = OrcamentoFormSlots.removeItemIcon)
            }
        }
    }
}
