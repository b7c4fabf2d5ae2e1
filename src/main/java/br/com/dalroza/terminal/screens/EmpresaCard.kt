/*
 * Draws one company entry as a card row that keeps no state of its own. The selecionada flag of
 * the given EmpresaConfig drives the border, the leading icon, its tint and its spoken
 * description. Three callbacks report a tap on the card, on the edit button and on the delete
 * button, so the look only changes when the caller passes a new config.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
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

import br.com.dalroza.terminal.models.EmpresaConfig

/**
 * Tapping the card selects the company; the selected one gets a primary border and a check mark.
 */
@Composable
internal fun EmpresaCard(
    config: EmpresaConfig,
    onSelect: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // Computed once so the icon tint follows the selection: primary when selected, gray otherwise.
    val corDestaque = if (config.selecionada) MaterialTheme.colorScheme.primary else Color.Gray
    // The clickable covers the whole card, but the two trailing icon buttons handle their own
    // taps, so pressing edit or delete does not also call onSelect.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp)
            .clickable(onClick = onSelect),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = if (config.selecionada) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 12.dp, bottom = 12.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the selected state gets a content description, so a screen reader announces it
            // there; the business icon is treated as decorative.
            Icon(
                if (config.selecionada) Icons.Default.CheckCircle else Icons.Default.Business,
                contentDescription = if (config.selecionada) "Selecionada" else null,
                tint = corDestaque
            )
            Spacer(Modifier.width(12.dp))
            // The weight gives this column all the width left after the icon, the gap and both
            // buttons, so a long name wraps onto its two lines instead of pushing the buttons out
            // of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(config.nomeEmpresa.uppercase(), fontWeight = FontWeight.Bold, fontSize = 14.sp, maxLines = 2)
                Text("CNPJ: ${config.cnpj}", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The spoken label is attached to the button through semantics rather than passed
            // along with the icon content.
            IconButton(onClick = onEdit, modifier = Modifier.semantics { contentDescription = "Editar" }, content = editIcon)
            IconButton(onClick = onDelete, modifier = Modifier.semantics { contentDescription = "Excluir" }, content = deleteIcon)
        }
    }
}
