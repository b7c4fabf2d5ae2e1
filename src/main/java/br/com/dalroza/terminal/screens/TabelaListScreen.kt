/*
 * Shows a searchable, paged list of TabelaGeral records whose state lives in TabelaViewModel. The
 * screen reads the list, the loading flag, the more-pages flag, the filter text and the search
 * type from the view model. It calls consultar(true) to restart a query and consultar(false) to
 * fetch the next page. A query restarts when the search-type chip changes or when a search is
 * submitted. A page is added when the list is scrolled near its end. Rows are drawn by
 * TabelaListItemContent, which receives onSelect to report the tapped record.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import br.com.dalroza.terminal.models.TabelaGeral
import br.com.dalroza.terminal.ui.viewmodels.TabelaViewModel

@Composable
fun TabelaListScreen(viewModel: TabelaViewModel, onBack: () -> Unit, onSelect: (TabelaGeral) -> Unit) {
    // shouldLoadMore reads this state and turns true when the last visible index is within the
    // final five items. With 30 items, index 25 gives 26 > 25, which is true; index 24 gives 25 >
    // 25, which is false. The total > 0 check keeps an empty list from asking, since 0 + 1 > -5
    // would hold. Because derivedStateOf sits inside remember, readers recompose only when the
    // flag flips, not on every scroll frame.
    val listState = rememberLazyListState()
    // The effect keyed on tipoPesquisaTabela runs on first composition and again on each chip
    // change, so the first page loads without a search tap.
    val focusManager = LocalFocusManager.current

    // Detector de Scroll (Paginação)
    val shouldLoadMore = remember { derivedStateOf { val l = listState.layoutInfo; val total = l.totalItemsCount; val last = l.visibleItemsInfo.lastOrNull()?.index ?: 0; last + 1 > total - 5 && total > 0 } }

    // Efeitos
    LaunchedEffect(viewModel.tipoPesquisaTabela) { viewModel.consultar(true) }
    // This effect reruns when the flag or the loading state changes, so a load that ends with the
    // end still in view asks for the next page; the checks stop a second request during a load.
    LaunchedEffect(shouldLoadMore.value, viewModel.loadingTabelaGeral) { if (shouldLoadMore.value && viewModel.temMaisTabelaGeral && !viewModel.loadingTabelaGeral) viewModel.consultar(false) }

    // The header stacks the app bar, the search field, the chips and a divider on one
    // surface-colored Column.
    Scaffold(
        topBar = {
            Column(Modifier.background(MaterialTheme.colorScheme.surface)) {
                CenterAlignedTopAppBar(
                    title = { Text(viewModel.tituloTabelaAtual, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) },
                    navigationIcon = { IconButton(onClick = onBack) { tabelaBackIcon() } }
                )
                Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    // Input is uppercased on every keystroke to match the Characters
                    // capitalization. Typing alone never queries. Only the trailing icon or the
                    // keyboard search action calls consultar(true), after clearing focus to close
                    // the keyboard.
                    OutlinedTextField(
                        value = viewModel.filtroTabelaGeral, onValueChange = { viewModel.filtroTabelaGeral = it.uppercase() },
                        modifier = Modifier.fillMaxWidth(), placeholder = { Text("Pesquisar em ${viewModel.tituloTabelaAtual}...") },
                        trailingIcon = { IconButton(onClick = { focusManager.clearFocus(); viewModel.consultar(true) }) { tabelaSearchIcon() } },
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters, imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus(); viewModel.consultar(true) }),
                        singleLine = true, shape = RoundedCornerShape(12.dp)
                    )
                    Row(Modifier.padding(top=8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Tapping the chip that is already selected assigns the same value, so the
                        // keyed effect's key is unchanged and it does not rerun.
                        FilterChip(selected = viewModel.tipoPesquisaTabela == "DESCRICAO", onClick = { viewModel.tipoPesquisaTabela = "DESCRICAO" }, label = { tabelaDescricaoChipLabel() })
                        FilterChip(selected = viewModel.tipoPesquisaTabela == "CODIGO", onClick = { viewModel.tipoPesquisaTabela = "CODIGO" }, label = { tabelaCodigoChipLabel() })
                    }
                }
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
            }
        }
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize().background(MaterialTheme.colorScheme.surfaceContainerLowest), contentAlignment = Alignment.TopStart) {
            // The empty message shows only when nothing is loading, so it does not flash during a
            // first load. It lies beneath the LazyColumn in the same Box, which has no rows to
            // cover it.
            if (viewModel.listaTabelaGeral.isEmpty() && !viewModel.loadingTabelaGeral) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Nenhum registro encontrado", color = Color.Gray) }
            LazyColumn(Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(bottom = 16.dp)) {
                // Items are keyed by position, and each row gets its index plus the whole list.
                items(viewModel.listaTabelaGeral.size) { index ->
                    TabelaListItemContent(index, viewModel.listaTabelaGeral, onSelect, viewModel)
                }
                // The spinner row is appended after the records, so it appears at the bottom
                // during a page load. It also counts in the totalItemsCount read by
                // shouldLoadMore.
                if (viewModel.loadingTabelaGeral) {
                    item { tabelaLoadingItem() }
                }
            }
        }
    }
}

/**
 * Fixed Portuguese texts are used for the icon descriptions and chip labels; the descriptions
 * serve accessibility readers.
 */
@Composable
private fun tabelaBackIcon() {
    Icon(Icons.Default.ArrowBack, contentDescription = "Voltar")
}

@Composable
private fun tabelaSearchIcon() {
    Icon(Icons.Default.Search, contentDescription = "Buscar")
}

@Composable
private fun tabelaDescricaoChipLabel() {
    Text("Descrição")
}

@Composable
private fun tabelaCodigoChipLabel() {
    Text("Código")
}

@Composable
private fun tabelaLoadingItem() {
    // Centers a small 20 dp progress indicator across the list width.
    Row(
        modifier = Modifier.fillMaxWidth().padding(8.dp),
        horizontalArrangement = Arrangement.Center
    ) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp))
    }
}
