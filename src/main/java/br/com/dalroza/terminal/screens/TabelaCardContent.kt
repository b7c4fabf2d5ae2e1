/*
 * Lays out the body of one table card. The first row puts TabelaCodigoLabel's output on a small
 * rounded chip, followed by TabelaExcessaoBadge, and the description goes under it in capitals.
 * This function only arranges those pieces; what they render comes from the two helpers and the
 * view model passed through.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.dalroza.terminal.models.TabelaGeral
import br.com.dalroza.terminal.ui.viewmodels.TabelaViewModel

@Composable
internal fun TabelaCardContent(item: TabelaGeral, viewModel: TabelaViewModel) {
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(
                shape = RoundedCornerShape(4.dp),
                color = MaterialTheme.colorScheme.secondaryContainer,
            ) {
                TabelaCodigoLabel(item)
            }
            // The view model is passed only to the badge, not to the label.
            TabelaExcessaoBadge(item, viewModel)
        }
        Text(
            item.descricao.uppercase(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(top = 6.dp)
        )
    }
}
