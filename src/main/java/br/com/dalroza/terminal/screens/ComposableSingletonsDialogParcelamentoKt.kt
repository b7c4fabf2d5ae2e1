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
public object `ComposableSingletons$DialogParcelamento` {

  /**
   * These lambdas read no outer state, so each instance is built once and reused on every
   * recomposition.
   */
  internal val `lambda$-1130351038`: @Composable () -> Unit = @Composable {
    Text(text = "Emissão")
  }

  internal val `lambda$-197765758`: @Composable () -> Unit = @Composable {
    Text(text = "Dias")
  }

  /**
   * The RowScope receiver lets this content fill a Row-based slot, placing icon, gap and label
   * side by side.
   */
  internal val `lambda$-1520095553`: @Composable RowScope.() -> Unit = @Composable {
    // A null contentDescription marks the icon as decorative; the label after it carries the
    // meaning.
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = null,
    )
    // Gap between icon and label; the confirm content uses 6 dp instead.
    Spacer(Modifier.width(8.dp))
    Text(text = "Gerar parcelas")
  }

  internal val `lambda$-266279681`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Add,
      contentDescription = null,
    )
  }

  internal val `lambda$-490836551`: @Composable () -> Unit = @Composable {
    Text(text = "1º vencimento")
  }

  internal val `lambda$148680777`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "OK")
  }

  internal val `lambda$662225361`: @Composable RowScope.() -> Unit = @Composable {
    // maxLines = 1 keeps the label from wrapping in a narrow button; excess text is clipped.
    Text("Cancelar", maxLines = 1)
  }

  internal val `lambda$894532683`: @Composable () -> Unit = @Composable {
    Text(text = "Valor total")
  }

  internal val `lambda$1129635591`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Cancelar")
  }

  internal val `lambda$1222299906`: @Composable RowScope.() -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Check,
      contentDescription = null,
    )
    Spacer(Modifier.width(6.dp))
    Text("Confirmar", maxLines = 1)
  }

  internal val `lambda$1526518234`: @Composable () -> Unit = @Composable {
    // The trailing space keeps the currency symbol apart from what follows it.
    Text(text = "R$ ")
  }

  internal val `lambda$1691249561`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.DateRange,
      contentDescription = null,
    )
  }

  internal val `lambda$1968713288`: @Composable () -> Unit = @Composable {
    Icon(
      imageVector = Icons.Default.Remove,
      contentDescription = null,
    )
  }
}
