/*
 * Supplies fixed label, icon and button-content lambdas for the installment dialog as properties
 * of a singleton object. Each val is built once, when the object is first used, so every caller
 * gets the same lambda instance rather than a new one each time it composes. The values with a
 * RowScope receiver match the content slot of Material 3 buttons. The others take no receiver and
 * fit any composable slot that takes no arguments.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Cached composable lambdas used by the installment (parcelamento) dialog.
 */
public object DialogParcelamentoSlots {

  internal val emissaoLabel: @Composable () -> Unit = @Composable {
    Text(text = "Emissão")
  }

  internal val diasLabel: @Composable () -> Unit = @Composable {
    Text(text = "Dias")
  }

  /**
   * Lays out an icon, an 8 dp gap, then the text, left to right in the enclosing row. The icon has
   * no content description, so only the text names the button to accessibility services.
   */
  internal val gerarParcelasButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = null,
    )
    Spacer(Modifier.width(8.dp))
    Text(text = "Gerar parcelas")
  }

  internal val addIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Add,
      contentDescription = null,
    )
  }

  internal val primeiroVencimentoLabel: @Composable () -> Unit = @Composable {
    Text(text = "1º vencimento")
  }

  internal val okButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "OK")
  }

  /**
   * Differs from cancelButtonContent only by maxLines = 1, which keeps the label on a single line
   * instead of wrapping.
   */
  internal val cancelSingleLineButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text("Cancelar", maxLines = 1)
  }

  internal val valorTotalLabel: @Composable () -> Unit = @Composable {
    Text(text = "Valor total")
  }

  internal val cancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Cancelar")
  }

  internal val confirmButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Check,
      contentDescription = null,
    )
    // The gap is 6 dp here, against 8 dp in gerarParcelasButtonContent.
    Spacer(Modifier.width(6.dp))
    Text("Confirmar", maxLines = 1)
  }

  /**
   * The trailing space keeps the amount from touching the currency symbol.
   */
  internal val currencyPrefix: @Composable () -> Unit = @Composable {
    Text(text = "R$ ")
  }

  internal val dateRangeIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.DateRange,
      contentDescription = null,
    )
  }

  internal val removeIcon: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Remove,
      contentDescription = null,
    )
  }
}
