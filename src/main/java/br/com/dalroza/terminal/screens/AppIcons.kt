/*
 * Wraps Material default icons in composables with fixed Portuguese content descriptions. Callers
 * can then drop AppIcons.IconSearch() and similar into a button slot without repeating the
 * description. There is no state. Every function draws a single Icon, and all but IconDelete take
 * their tint from the surrounding content color.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Icons shared by the orçamento screens; each is drawn inside the caller's button.
 */
object AppIcons {
    @Composable
    fun IconAdd() {
        Icon(Icons.Default.Add, contentDescription = "Novo")
    }

    @Composable
    fun IconClear() {
        Icon(Icons.Default.Clear, contentDescription = "Limpar")
    }

    @Composable
    fun IconSearch() {
        Icon(Icons.Default.Search, contentDescription = "Pesquisar")
    }

    /**
     * The filter glyph is used for the setup action and is described as "Filtros".
     */
    @Composable
    fun IconSetup() {
        Icon(Icons.Default.FilterList, contentDescription = "Filtros")
    }

    @Composable
    fun IconVisualizeFile() {
        Icon(Icons.Default.PictureAsPdf, contentDescription = "Visualizar PDF")
    }

    @Composable
    fun IconShareFile() {
        Icon(Icons.Default.Share, contentDescription = "Compartilhar")
    }

    @Composable
    fun IconDelete() {
        // This is the only icon with a fixed tint, so it keeps its color whatever content color
        // the enclosing button provides.
        Icon(Icons.Default.Delete, contentDescription = "Excluir", tint = Color(0xFFD32F2F))
    }

    @Composable
    fun IconEdit() {
        Icon(Icons.Default.Edit, contentDescription = "Editar")
    }
}
