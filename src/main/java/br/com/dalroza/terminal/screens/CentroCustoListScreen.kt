/*
 * Shows a searchable, paged list of CentroCusto records held by CentroCustoViewModel and passes
 * the tapped record to onSelect. The screen reads and writes the view model's filter text and
 * search type directly, and any change to either triggers consultarCentroCusto(true). A footer
 * item at the end of the list calls consultarCentroCusto(false) while temMaisCentroCusto is true,
 * so more records load as the user scrolls down. loadingCentroCusto decides between the empty-list
 * message and the footer spinner.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp

import br.com.dalroza.terminal.models.CentroCusto
import br.com.dalroza.terminal.ui.viewmodels.CentroCustoViewModel

@Composable
fun CentroCustoListScreen(
    viewModel: CentroCustoViewModel,
    onSelect: (CentroCusto) -> Unit,
    onBack: () -> Unit
) {
    // Remembered so the scroll position survives recompositions, including those caused by new
    // pages being appended to listaCentroCusto.
    val listState = rememberLazyListState()

    // Roda quando os filtros mudam
    LaunchedEffect(viewModel.filtroCentroCusto, viewModel.tipoPesquisaCentroCusto) {
        // The effect is keyed on both values, so typing a character or switching chips cancels any
        // query still running from this effect and starts a new one with true; the footer's call
        // at the end of the list passes false instead.
        viewModel.consultarCentroCusto(true)
    }

    Scaffold(
        topBar = {
            Column(modifier = Modifier.background(MaterialTheme.colorScheme.surface)) {
                // The title is left empty, so the bar only carries the back button that calls
                // onBack.
                CenterAlignedTopAppBar(
                    title = {},
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                        }
                    },
                    colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                )
                // Busca: campo full e chips embaixo
                Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    // Each keystroke is uppercased before it is stored, so pasted or lowercase
                    // input still ends up uppercase; the Characters capitalization option only
                    // sets the keyboard's default. Each stored change also restarts the query
                    // effect above.
                    OutlinedTextField(
                        value = viewModel.filtroCentroCusto,
                        onValueChange = { novo ->
                            viewModel.filtroCentroCusto = novo.uppercase()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Pesquisar centro de custo...") },
                        trailingIcon = {
                            Icon(Icons.Default.Search, contentDescription = null)
                        },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                        shape = RoundedCornerShape(12.dp),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                            unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                        )
                    )

                    // Linha do seletor (embaixo, alinhado à esquerda)
                    Row(
                        modifier = Modifier.padding(top = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The selection test is an exact string match, so if
                        // tipoPesquisaCentroCusto holds any value other than DESCRICAO or CODIGO,
                        // neither chip appears selected.
                        FilterChip(
                            selected = viewModel.tipoPesquisaCentroCusto == "DESCRICAO",
                            onClick = { viewModel.tipoPesquisaCentroCusto = "DESCRICAO" },
                            label = { Text("Descrição") }
                        )
                        // Tapping the chip that is already selected stores the same string again,
                        // and LaunchedEffect keys that compare equal do not restart the query.
                        FilterChip(
                            selected = viewModel.tipoPesquisaCentroCusto == "CODIGO",
                            onClick = { viewModel.tipoPesquisaCentroCusto = "CODIGO" },
                            label = { Text("Código") }
                        )
                    }
                }

                // Separates the fixed search header from the scrolling results.
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
            }
        },
        content = { padding ->
            Box(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceContainerLowest)
            ) {
                // Both conditions are needed so the message does not flash while the first page is
                // still loading. It sits in the same Box as the LazyColumn, and the two are drawn
                // on top of each other.
                if (viewModel.listaCentroCusto.isEmpty() && !viewModel.loadingCentroCusto) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("Nenhum registro encontrado", color = Color.Gray)
                    }
                }

                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState
                ) {
                    // Each key is taken from the item's codigo, and LazyColumn requires keys to be
                    // unique. If two records share a codigo, the list fails when those items are
                    // laid out.
                    items(
                        viewModel.listaCentroCusto.size,
                        key = CentroCustoItemKey({ it.codigo }, viewModel.listaCentroCusto),
                        contentType = CentroCustoItemContentType({ null }, viewModel.listaCentroCusto)
                    ) { CentroCustoItem(viewModel.listaCentroCusto, onSelect)(this, it) }

                    // Fim da lista: carrega a próxima página
                    item {
                        // The footer only does work while the view model reports more pages. Once
                        // temMaisCentroCusto is false, it composes as an empty item.
                        if (viewModel.temMaisCentroCusto) {
                            // The effect launches when the footer is composed, which happens when
                            // it scrolls into view while more pages exist. Because it is keyed on
                            // Unit, later recompositions of the same footer do not launch it
                            // again.
                            LaunchedEffect(Unit) { viewModel.consultarCentroCusto(false) }
                            // The spinner only shows while a request is in progress, so the footer
                            // takes no space between page loads.
                            if (viewModel.loadingCentroCusto) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(16.dp),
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
    )
}
