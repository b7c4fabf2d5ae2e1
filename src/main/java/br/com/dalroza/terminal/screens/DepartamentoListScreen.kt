/*
 * Shows departments held by DepartamentoViewModel, which owns the filter text, the search type,
 * the loaded list, the loading flag and whether more pages exist. The screen only reads and writes
 * those fields and never keeps its own copy. Both queries go through consultarDepartamento, with
 * true from the filter effect and false from the list footer, and back navigation is left to
 * onBack.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.dalroza.terminal.models.Departamento
import br.com.dalroza.terminal.ui.viewmodels.DepartamentoViewModel

/**
 * Searchable list of product departments, in the pattern of CentroCustoListScreen: the filter or
 * its type restarts the query, the footer loads the next page, and tapping a card passes that
 * department to onSelect.
 */
@Composable
fun DepartamentoListScreen(viewModel: DepartamentoViewModel, onSelect: (Departamento) -> Unit, onBack: () -> Unit) {
    // Keyed on both values, so it runs once on entry and again after every keystroke or chip
    // change. If an earlier run is still going in the effect's coroutine, a key change cancels it.
    LaunchedEffect(viewModel.filtroDepartamento, viewModel.tipoPesquisaDepartamento) {
        viewModel.consultarDepartamento(true)
    }

    Scaffold(
        topBar = {
            Column(modifier = Modifier.background(MaterialTheme.colorScheme.surface)) {
                CenterAlignedTopAppBar(
                    title = {},
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                        }
                    }
                )
                Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    // Input is upper-cased before it is stored, matching the Characters
                    // capitalisation asked of the keyboard, so the filter reaches the view model
                    // in upper case even if the keyboard ignores that option.
                    OutlinedTextField(
                        value = viewModel.filtroDepartamento,
                        onValueChange = { viewModel.filtroDepartamento = it.uppercase() },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Pesquisar departamento...") },
                        trailingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                        shape = RoundedCornerShape(12.dp)
                    )
                    Row(
                        modifier = Modifier.padding(top = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The chips set tipoPesquisaDepartamento to the literal "DESCRICAO" or
                        // "CODIGO"; any other value leaves both chips unselected.
                        FilterChip(
                            selected = viewModel.tipoPesquisaDepartamento == "DESCRICAO",
                            onClick = { viewModel.tipoPesquisaDepartamento = "DESCRICAO" },
                            label = { Text("Descrição") }
                        )
                        FilterChip(
                            selected = viewModel.tipoPesquisaDepartamento == "CODIGO",
                            onClick = { viewModel.tipoPesquisaDepartamento = "CODIGO" },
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
            // Shown only when nothing is loaded and no request is running, so it does not flash
            // during a search. It is drawn behind the empty LazyColumn in the same Box.
            if (viewModel.listaDepartamento.isEmpty() && !viewModel.loadingDepartamento) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Nenhum registro encontrado", color = Color.Gray)
                }
            }

            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // codigo must be unique within the list, since LazyColumn rejects duplicate keys.
                items(viewModel.listaDepartamento, key = { it.codigo }) { departamento ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                            .clickable { onSelect(departamento) },
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                    ) {
                        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                            Text("CÓDIGO: ${departamento.codigo}", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                            Text(departamento.descricao.uppercase(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }

                // Fim da lista: carrega a próxima página
                item {
                    // The footer asks for a page only while the view model reports more, and shows
                    // its spinner only during loading.
                    if (viewModel.temMaisDepartamento) {
                        // Keyed on Unit, so it fires once each time the footer item enters
                        // composition, for example when it is scrolled into view, and not on every
                        // recomposition.
                        LaunchedEffect(Unit) { viewModel.consultarDepartamento(false) }
                        if (viewModel.loadingDepartamento) {
                            Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(modifier = Modifier.size(24.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}
