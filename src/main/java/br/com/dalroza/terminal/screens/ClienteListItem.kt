/*
 * Draws one row of the client list as a card with the client's code, the upper-cased name and an
 * edit icon. A tap anywhere on the card and a tap on the icon both call onEditCliente with the
 * same code, so the row has only one way out.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.dalroza.terminal.models.ClienteReduzido

/**
 * The edit callback gets the cliente's codigo as text, not the whole ClienteReduzido.
 */
@Composable
internal fun ClienteListItem(cliente: ClienteReduzido, onEditCliente: (String) -> Unit) {
    // clickable comes after padding, so the touch area is the card itself and not the 12 dp gap
    // around it.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .clickable { onEditCliente(cliente.codigo.toString()) },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text the remaining width, so the edit icon stays on the row
            // however long the name is.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "CÓD: ${cliente.codigo}",
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )
                // Long names wrap to at most two lines.
                Text(cliente.nome.uppercase(), fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2)
            }
            IconButton(onClick = { onEditCliente(cliente.codigo.toString()) }) {
                Icon(Icons.Default.Edit, contentDescription = "Editar")
            }
        }
    }
}
