/*
 * A 64 dp square outlined card that works as a button, with a primary-tinted icon stacked over a
 * small label. Both caixa screens place it in their bottom bars.
 */
package br.com.dalroza.terminal.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SquareMenuButton(icon: ImageVector, label: String, onClick: () -> Unit) {
    // The card and the inner column have the same size, so the content is centered in the whole
    // tappable square.
    OutlinedCard(onClick = onClick, modifier = Modifier.size(64.dp)) {
        Column(
            modifier = Modifier.size(64.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The visible label is reused as the icon's content description.
            Icon(icon, contentDescription = label, tint = MaterialTheme.colorScheme.primary)
            Text(label, fontSize = 11.sp)
        }
    }
}
