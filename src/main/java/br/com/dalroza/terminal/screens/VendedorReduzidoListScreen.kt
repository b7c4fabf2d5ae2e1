/*
 * Draws a searchable, paged list of sellers from state kept in VendedorReduzidoViewModel. The
 * screen reads filtro, tipoPesquisa, listaVendedores, loading and temMais, and it asks for data
 * only by calling consultar. It never fetches anything itself. Typing or picking a chip writes
 * back into the view model, which re-keys the effect that starts a new search. Reaching the
 * trailing list item asks for the next page instead. Tapping a row passes that seller to onSelect,
 * and the back arrow calls onBack.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp

import br.com.dalroza.terminal.models.VendedorReduzido
import br.com.dalroza.terminal.ui.viewmodels.VendedorReduzidoViewModel

/**
 * Seller picker for the quote form: searches by name or code, pages on scroll, and hands the tapped
 * seller to onSelect.
 */
@Composable
fun VendedorReduzidoListScreen(
    viewModel: VendedorReduzidoViewModel,
    onSelect: (VendedorReduzido) -> Unit,
    onBack: () -> Unit
) {
    // Remembered so the scroll position survives recomposition; only the LazyColumn below uses it.
    val listState = rememberLazyListState()

    // Runs once on first composition, so opening the screen searches with whatever filtro the view
    // model already holds, then again whenever either key holds a different value at
    // recomposition; an unchanged value starts nothing.
    LaunchedEffect(viewModel.filtro, viewModel.tipoPesquisa) {
        viewModel.consultar(isNewSearch = true)
    }

    Scaffold(
        topBar = {
            Column(modifier = Modifier.background(MaterialTheme.colorScheme.surface)) {
                CenterAlignedTopAppBar(
                    title = {  },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                        }
                    }
                )
                Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    // Storing it.uppercase() keeps filtro in upper case even for pasted or
                    // autocorrected text, since the Characters capitalization option only asks the
                    // keyboard for capitals.
                    OutlinedTextField(
                        value = viewModel.filtro,
                        onValueChange = { viewModel.filtro = it.uppercase() },
                        placeholder = { Text("Pesquisar vendedor") },
                        trailingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                        singleLine = true
                    )
                    
                    Row(
                        modifier = Modifier.padding(top = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Tapping the chip that is already selected assigns the same value, so the
                        // effect key does not change and no new search runs; a tipoPesquisa other
                        // than these two strings leaves both chips unselected.
                        FilterChip(
                            selected = viewModel.tipoPesquisa == "NOME",
                            onClick = { viewModel.tipoPesquisa = "NOME" },
                            label = { Text("Nome") }
                        )
                        FilterChip(
                            selected = viewModel.tipoPesquisa == "CODIGO",
                            onClick = { viewModel.tipoPesquisa = "CODIGO" },
                            label = { Text("Código") }
                        )
                    }
                }
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
            }
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceContainerLowest)
        ) {
            // The message only shows when nothing is loading, and it sits under the LazyColumn in
            // the same Box, so the list, including its trailing paging item, is still composed
            // while it shows.
            if (viewModel.listaVendedores.isEmpty() && !viewModel.loading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Nenhum vendedor encontrado", color = Color.Gray)
                }
            }
            
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState
            ) {
                // No item keys are given, so rows are told apart by their position in
                // listaVendedores.
                items(viewModel.listaVendedores) { vendedor ->
                    Text(
                        text = vendedor.nome,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(vendedor) }
                            .padding(12.dp)
                    )
                }

                // Last item: when more pages exist, loads the next one as soon as it is shown
                item {
                    if (viewModel.temMais) {
                        // Keyed on Unit, this runs when the item enters composition, not on every
                        // recomposition; if temMais turns false and back to true, the if removes
                        // and re-adds it, so it runs again.
                        LaunchedEffect(Unit) {
                            viewModel.consultar(isNewSearch = false)
                        }
                        // The only spinner on the screen is inside this trailing item, so a load
                        // that runs while temMais is false shows no indicator; at that point the
                        // empty-list message is simply hidden.
                        if (viewModel.loading) {
                            Box(
                                modifier = Modifier.fillMaxWidth().padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(modifier = Modifier.size(24.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}
