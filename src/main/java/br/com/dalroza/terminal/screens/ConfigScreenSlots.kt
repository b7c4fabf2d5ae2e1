/*
 * Holds the fixed pieces of a Portuguese-language access-management config screen as top-level
 * composable lambdas: a title and top bar, button contents, icons and text-field labels. Callers
 * pass these values into Material 3 slot parameters instead of writing inline lambdas. Each value
 * is one object, so every use shares the same instance. The files share no state and need no call
 * order; configTopAppBar reuses manageAccessTitle as its title slot.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Login
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val manageAccessTitle: @Composable () -> Unit = @Composable {
    Text("GERENCIAR ACESSOS", fontWeight = FontWeight.Black, fontSize = 18.sp)
}

/**
 * With a transparent container color, the bar paints no background of its own, so whatever sits
 * behind it shows through.
 */
internal val configTopAppBar: @Composable () -> Unit = @Composable {
    CenterAlignedTopAppBar(
        title = manageAccessTitle,
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color.Transparent)
    )
}

/**
 * The RowScope receiver lets this fill a content slot that takes a RowScope lambda; it lays out
 * the text, an 8 dp gap, then the login icon to its right.
 */
internal val accessTerminalButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text("ACESSAR TERMINAL", fontWeight = FontWeight.ExtraBold, fontSize = 16.sp)
    Spacer(Modifier.width(8.dp))
    // A null contentDescription marks the icon as decorative, so accessibility services read only
    // the button text.
    Icon(Icons.Default.Login, contentDescription = null)
}

internal val addIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.Default.Add, contentDescription = null)
}

internal val editIcon: @Composable () -> Unit = @Composable {
    Icon(
        Icons.Default.Edit,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = Color.Gray
    )
}

/**
 * Same 20 dp size as editIcon, but tinted red at alpha 0.5.
 */
internal val deleteIcon: @Composable () -> Unit = @Composable {
    Icon(
        Icons.Default.DeleteOutline,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = Color.Red.copy(alpha = 0.5f)
    )
}

internal val saveButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text("Salvar")
}

internal val cancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
    Text("Cancelar")
}

internal val cnpjLabel: @Composable () -> Unit = @Composable {
    Text("CNPJ")
}

/**
 * Unlike the other icons here, the paste icons carry a content description, so a screen reader can
 * announce the icon on its own.
 */
internal val pasteCnpjIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.Default.ContentPaste, contentDescription = "Colar CNPJ")
}

internal val companyNameLabel: @Composable () -> Unit = @Composable {
    Text("Nome da Empresa")
}

internal val accessTokenLabel: @Composable () -> Unit = @Composable {
    Text("Token de Acesso")
}

internal val pasteTokenIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.Default.ContentPaste, contentDescription = "Colar Token")
}
