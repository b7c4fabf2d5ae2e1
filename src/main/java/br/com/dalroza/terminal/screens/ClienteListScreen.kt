/*
 * Shows a searchable, sortable list of clients that loads further pages as the user scrolls to the
 * bottom. The caller owns the list, the loading flag and the end-of-data flag, while the screen
 * keeps only the typed text and the chosen sort field. Searches go out through onSearch, but the
 * first load and later pages are requested straight from the view model. One LazyListState is
 * shared by the list and by the derived end-of-list check, which drives the paging effect.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AssistChip
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp

import br.com.dalroza.terminal.components.SquareMenuButton
import br.com.dalroza.terminal.models.ClienteReduzido
import br.com.dalroza.terminal.ui.viewmodels.ClienteDetalhadoViewModel

/**
 * Renders whatever clientes it is given and never filters or sorts them itself; the order comes
 * from the caller's search, and the tap on a row is handed on through onEditCliente.
 */
@Composable
fun ClienteListScreen(
    viewModel: ClienteDetalhadoViewModel,
    onBack: () -> Unit,
    onSearch: (String, String) -> Unit,
    onEditCliente: (String) -> Unit,
    onAddCliente: () -> Unit,
    clientes: List<ClienteReduzido>,
    isSearching: Boolean,
    chegouAoFim: Boolean
) {
    // Estados locais para o texto digitado e o campo selecionado para ordenação
    var searchText by remember { mutableStateOf("") }
    // Only "NOME" and "CODIGO" are ever assigned. Both locals use remember, so they persist across
    // recompositions but reset if the screen leaves composition.
    var sortField by remember { mutableStateOf("NOME") }

    // Passing this same state to the LazyColumn lets the derived check below read the live layout
    // of the list.
    val listState = rememberLazyListState()

    // Detecta se o usuário chegou ao fim da lista (Scroll Infinito)
    val deveCarregarMais by remember {
        // derivedStateOf keeps readers from being notified on every scroll frame and only notifies
        // them when the boolean flips. The count includes the spinner row: with 20 clients
        // loading, totalItemsCount is 21 and reaching the spinner at index 20 gives true. An empty
        // list with no spinner has no visible items, so lastOrNull is null and the result is
        // false.
        derivedStateOf {
            val info = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            info != null && info.index == listState.layoutInfo.totalItemsCount - 1
        }
    }

    // 1. Inicialização: faz a busca inicial se ainda não foi feita
    LaunchedEffect(viewModel.jaInicializouBusca) {
        // The flag is also the effect key, so this check runs on first composition and again if
        // the key changes. The initial search is started only while the flag reads false.
        if (!viewModel.jaInicializouBusca) {
            viewModel.iniciarBuscaInicial()
        }
    }

    // 2. Scroll: Se chegou embaixo e não está carregando, pede mais dados
    LaunchedEffect(deveCarregarMais, isSearching, chegouAoFim) {
        // This effect restarts when any of its keys changes, so a search that ends with the last
        // row still visible asks for the next page. The guard keeps a page from being requested
        // while one is loading or after the last page.
        if (deveCarregarMais && !isSearching && !chegouAoFim) {
            viewModel.carregarMais()
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The home icon has no content description and calls the same onBack as
                        // the bottom Sair button.
                        Icon(Icons.Default.Home, null, Modifier.size(35.dp))
                    }
                },
                actions = {
                    IconButton(onClick = onAddCliente) {
                        Icon(Icons.Default.Add, "Novo cliente", Modifier.size(30.dp))
                    }
                }
            )
        },
        bottomBar = {
            BottomAppBar(
                containerColor = MaterialTheme.colorScheme.surfaceVariant
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    // A single button in the bar. It leaves through onBack, as the top-left icon
                    // does.
                    SquareMenuButton(Icons.Default.ExitToApp, "Sair", onBack)
                }
            }
        }
    ) { innerPadding ->
        Column(modifier = Modifier.padding(innerPadding)) {

            // --- ÁREA DE BUSCA E ORDENAÇÃO ---
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)) {

                // Every edit is stored in upper case, because the keyboard capitalization option
                // is only a hint to the input method. Typing never searches by itself. A search
                // starts only from the icon or a sort chip.
                OutlinedTextField(
                    value = searchText,
                    onValueChange = { searchText = it.uppercase() },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Digite para pesquisar...") },
                    shape = RoundedCornerShape(12.dp),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                    singleLine = true,
                    trailingIcon = {
                        IconButton(onClick = { onSearch(searchText, sortField) }) {
                            Icon(Icons.Default.Search, "Pesquisar")
                        }
                    }
                )

                // Each chip records its sort field and immediately re-runs the search with the
                // current text, passing its own literal. The check icon marks the chip whose value
                // matches sortField.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Chip para ordenar por Nome
                    AssistChip(
                        onClick = {
                            sortField = "NOME"
                            onSearch(searchText, "NOME")
                        },
                        label = { Text("Nome") },
                        leadingIcon = if (sortField == "NOME") {
                            { Icon(Icons.Default.Check, null) }
                        } else null
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    // Chip para ordenar por Código
                    AssistChip(
                        onClick = {
                            sortField = "CODIGO"
                            onSearch(searchText, "CODIGO")
                        },
                        label = { Text("Código") },
                        leadingIcon = if (sortField == "CODIGO") {
                            { Icon(Icons.Default.Check, null) }
                        } else null
                    )
                }
            }

            // --- LISTA DE CLIENTES (ORDENADOS PELA BUSCA) ---
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceContainerLowest),
                state = listState
            ) {
                // Each client becomes one row. No item key is given, so rows are identified by
                // position.
                items(clientes) { cliente ->
                    ClienteListItem(cliente, onEditCliente)
                }

                // --- INDICADOR DE SCROLL INFINITO ---
                if (isSearching) {
                    // While isSearching is true the spinner is added as the last list item, so it
                    // counts toward totalItemsCount. The isSearching guard in the paging effect
                    // stops it from requesting another page while this one loads.
                    item {
                        CircularProgressIndicator(Modifier.padding(16.dp))
                    }
                }
            }
        }
    }
}
