/*
 * Draws the inside of one cost-centre card: a small bold code line in the theme's primary colour
 * above the description in upper case, in a padded column. It adds no card, border or click
 * handling of its own.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.dalroza.terminal.models.CentroCusto

@Composable
internal fun CentroCustoCardContent(custo: CentroCusto) {
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(
            "CÓDIGO: ${custo.codigo}",
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary
        )
        Text(custo.descricao.uppercase(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
