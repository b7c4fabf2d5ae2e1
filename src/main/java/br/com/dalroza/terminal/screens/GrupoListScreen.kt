/*
 * Lists product groups held by GrupoViewModel and lets the user filter them. The screen writes
 * filtroGrupo and tipoPesquisaGrupo, reads listaGrupo, loadingGrupo and temMaisGrupo, and asks for
 * data only through consultarGrupo. A keyed effect asks again whenever the filter text or the
 * search type changes, and a trailing list item asks for further pages while temMaisGrupo is true.
 * The same loadingGrupo flag decides between the empty message and the footer spinner.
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

import br.com.dalroza.terminal.models.Grupo
import br.com.dalroza.terminal.ui.viewmodels.GrupoViewModel

/**
 * Searchable list of product groups, in the pattern of CentroCustoListScreen: the filter or its
 * type restarts the query, the footer loads the next page, and tapping a card passes that group
 * to onSelecionar.
 */
@Composable
fun GrupoListScreen(viewModel: GrupoViewModel, onSelecionar: (Grupo) -> Unit, onVoltar: () -> Unit) {
    // Keyed on both fields, this effect runs once on entry and is cancelled and restarted on every
    // change to either, so each keystroke starts a new consultarGrupo(true); the footer below is
    // the only caller that passes false.
    LaunchedEffect(viewModel.filtroGrupo, viewModel.tipoPesquisaGrupo) {
        viewModel.consultarGrupo(true)
    }

    Scaffold(
        topBar = {
            Column(modifier = Modifier.background(MaterialTheme.colorScheme.surface)) {
                CenterAlignedTopAppBar(
                    title = {},
                    navigationIcon = {
                        IconButton(onClick = onVoltar) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Voltar")
                        }
                    }
                )
                Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    // Input is uppercased in code as well as through the keyboard option, so
                    // pasted or lowercase text still reaches filtroGrupo in capitals.
                    OutlinedTextField(
                        value = viewModel.filtroGrupo,
                        onValueChange = { viewModel.filtroGrupo = it.uppercase() },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Pesquisar grupo...") },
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
                        // The search type is a plain string compared literally; if the view model
                        // holds any value other than these two, neither chip shows as selected.
                        FilterChip(
                            selected = viewModel.tipoPesquisaGrupo == "DESCRICAO",
                            onClick = { viewModel.tipoPesquisaGrupo = "DESCRICAO" },
                            label = { Text("Descrição") }
                        )
                        FilterChip(
                            selected = viewModel.tipoPesquisaGrupo == "CODIGO",
                            onClick = { viewModel.tipoPesquisaGrupo = "CODIGO" },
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
            // The message waits for loadingGrupo to be false, so it does not appear during the
            // first query while the list is still empty.
            if (viewModel.listaGrupo.isEmpty() && !viewModel.loadingGrupo) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Nenhum registro encontrado", color = Color.Gray)
                }
            }

            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The codigo serves as the item key, so codes must be unique within listaGrupo;
                // Compose rejects duplicate keys at runtime.
                items(viewModel.listaGrupo, key = { it.codigo }) { grupo ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                            .clickable { onSelecionar(grupo) },
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                    ) {
                        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                            Text("CÓDIGO: ${grupo.codigo}", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                            Text(grupo.descricao.uppercase(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }

                // Fim da lista: carrega a próxima página
                item {
                    // This footer is composed only when the list brings it into view. With a Unit
                    // key the effect fires once each time this branch enters composition: when the
                    // footer comes into view while more pages exist, or when temMaisGrupo turns
                    // true again while it is shown.
                    if (viewModel.temMaisGrupo) {
                        LaunchedEffect(Unit) { viewModel.consultarGrupo(false) }
                        // The spinner sits under the last card only while a page is loading; with
                        // no more pages the footer draws nothing.
                        if (viewModel.loadingGrupo) {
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
