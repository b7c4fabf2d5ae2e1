/*
 * Shows a paged, filterable list of Orcamento entries with Jetpack Compose, reading rows, search
 * state and filters from OrcamentoListViewModel and writing filter changes back through its
 * updateUiState. OrcamentoListScreen starts a search when it enters composition, then asks for
 * another page whenever the last laid-out row is visible and no search is running. The client
 * filter is picked through ClienteReduzidoViewModel's search, whose callback moves the start date
 * back a year, stores the client and reruns the query. The filter dialog and MyDatePickerDialog
 * write dates and situation straight into the UI state, but only the dialog's search button reruns
 * the query. OrcamentoItem renders one entry as a card whose PDF buttons set
 * MainVm.acaoPdfPendente before requesting the detailed record.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import br.com.dalroza.terminal.components.SquareMenuButton
import br.com.dalroza.terminal.models.Orcamento
import br.com.dalroza.terminal.ui.viewmodels.ClienteReduzidoViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.OrcamentoFormViewModel
import br.com.dalroza.terminal.ui.viewmodels.OrcamentoListViewModel
import br.com.dalroza.terminal.utils.pdf.PdfAction
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Screen entry point. Navigation is left to the caller through onBack, onNovo and onEdit, and all
 * list data lives in listVM, so this composable holds only dialog visibility flags and scroll
 * state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrcamentoListScreen(
    mainVm: MainVm,
    listVM: OrcamentoListViewModel,
    formVM: OrcamentoFormViewModel,
    clienteReduzidoVM: ClienteReduzidoViewModel,
    onBack: () -> Unit,
    onNovo: () -> Unit,
    onEdit: (String, String) -> Unit
) {
    // Read again on every recomposition, so the text fields below always show the view model's
    // current filter values rather than a local copy.
    val uiState = listVM.uiState
    // The same state object must drive both the LazyColumn and shouldLoadMore; a separate instance
    // would report the layout of a list that is never shown.
    val lazyListState = rememberLazyListState()
    // Dialog flags use remember, not rememberSaveable, so an open dialog closes if the activity is
    // recreated, for example on rotation.
    var mostrarFiltroDestinatario by remember { mutableStateOf(false) }
    var mostrarDataInicio by remember { mutableStateOf(false) }
    var mostrarDataFinal by remember { mutableStateOf(false) }

    val configuration = LocalConfiguration.current
    // Keyed on configuration so a locale change builds a new formatter. It has no time zone set,
    // so it formats in the device zone. A day 5 of month 3 prints with zero padding as 05/03
    // followed by a slash and the four-digit year.
    val dateFormatter = remember(configuration) { SimpleDateFormat("dd/MM/yyyy", configuration.locales[0]) }

    val opcoesSituacao = listOf("TODOS", "ABERTO", "GERADO", "IMPORTADO", "LIQUIDADO", "CANCELADO")

    // Monitora se chegou ao fim da lista para carregar mais
    val shouldLoadMore by remember {
        // derivedStateOf recomputes on every layout change, but readers only see a change when the
        // boolean flips, so scrolling within the list does not restart the paging effect.
        derivedStateOf {
            // With an empty list nothing is laid out, lastOrNull gives null and the result is
            // false, so an empty result never triggers paging.
            val lastVisibleItem = lazyListState.layoutInfo.visibleItemsInfo.lastOrNull()
            // Example: 20 loaded rows and no spinner give totalItemsCount 20; once row index 19 is
            // visible this is true. While a search runs the spinner item adds one, so the spinner
            // is the item that must be visible.
            lastVisibleItem != null && lastVisibleItem.index == lazyListState.layoutInfo.totalItemsCount - 1
        }
    }

    // Keyed on Unit, so it runs once each time the screen enters composition, not on
    // recomposition; returning to this screen starts the search again.
    LaunchedEffect(Unit) {
        listVM.iniciarBusca()
    }

    // Efeito para disparar a troca de página (scroll infinito)
    LaunchedEffect(shouldLoadMore, listVM.buscando, listVM.fimDaLista) {
        // Rerun when a search ends too, so a page that leaves the end in view asks for the next one.
        // These guards stop a second page request while one is still running, and stop requests
        // once the view model reports the end of the list.
        if (shouldLoadMore && !listVM.buscando && !listVM.fimDaLista) {
            listVM.carregarMais()
        }
    }

    // The content padding from Scaffold is applied to the Column below so the filter field and
    // list are not drawn under the top and bottom bars.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Orçamentos", fontWeight = FontWeight.Bold, fontSize = 18.sp) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Voltar") } },
                actions = { IconButton(onClick = onNovo) { AppIcons.IconAdd() } }
            )
        },
        bottomBar = {
            BottomAppBar(containerColor = MaterialTheme.colorScheme.surfaceVariant) {
                // The bottom bar holds one centred button that calls onBack, the same action as
                // the back arrow in the top bar.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center
                ) {
                    SquareMenuButton(Icons.Default.ExitToApp, "Sair", onBack)
                }
            }
        }
    ) { padding ->
        Column(modifier = Modifier
            .padding(padding)
            .background(MaterialTheme.colorScheme.surfaceContainerLowest)
        ) {
            /*********************************************************************************************************/
            /* Filtro de Pesquisa                                                                                    */
            /*********************************************************************************************************/
            Box(modifier = Modifier.padding(16.dp)) {
                // Filtro por Cliente
                OutlinedTextField(
                    value = uiState.filtroDestinatario,
                    onValueChange = { },
                    readOnly = true,
                    label = { Label("Cliente") },
                    leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.fillMaxWidth()
                    .clickable {
                        // Tapping anywhere on the read-only client field opens the client search.
                        // When a client is chosen, the start date moves one year back, the end
                        // date is left as it is, the name and code are stored, and the search
                        // reruns with true.
                        clienteReduzidoVM.abrirPesquisa("ORCAMENTOS_LIST", ClienteReduzidoViewModel.ModoSelecao.REDUZIDO, { cliente ->
                            ajustarDataUmAnoAtras(listVM,dateFormatter)
                            // The client code is stored as text with toString, matching the String
                            // type of the other filter fields.
                            listVM.updateUiState { it.copy(filtroDestinatario = cliente.nome,
                                filtroCodCliente = cliente.codigo.toString()) }
                            // Called after both filter updates have been requested, so the search
                            // is started with the client and the widened start date.
                            listVM.executarPesquisa(true)
                        })
                    },
                    trailingIcon = {
                        Row(
                            modifier = Modifier.padding(end = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The clear button appears only while a client name is set. Clearing
                            // resets both dates to today, so the list then shows a single-day
                            // range for all clients.
                            if (uiState.filtroDestinatario.isNotEmpty()) {
                                IconButton(onClick = {
                                    resetarDatasParaHoje(dateFormatter,listVM)
                                    listVM.updateUiState { it.copy(
                                        filtroDestinatario = "",
                                        filtroCodCliente = "",
                                    ) }
                                    listVM.executarPesquisa(true)
                                }) {
                                    AppIcons.IconClear()
                                }
                            }

                            // Botão de ação para abrir a pesquisa de Cliente
                            IconButton(
                                onClick = { mainVm.telaAtual = (clienteReduzidoVM.abrirPesquisa("ORCAMENTOS_LIST", ClienteReduzidoViewModel.ModoSelecao.REDUZIDO, { cliente ->
                                    ajustarDataUmAnoAtras(listVM,dateFormatter)
                                    // Same selection handling as a tap on the field, except this
                                    // path also stores the return value of abrirPesquisa in
                                    // mainVm.telaAtual.
                                    listVM.updateUiState { it.copy(
                                        filtroDestinatario = cliente.nome,
                                        filtroCodCliente = cliente.codigo.toString()) }
                                    listVM.executarPesquisa(true)
                                }))
                                }
                            ) {
                                // Search icon that opens the same client picker as tapping the
                                // field.
                                AppIcons.IconSearch()
                            }

                            // Separação visual
                            VerticalDivider(modifier = Modifier
                                .height(24.dp)
                                .padding(horizontal = 4.dp)
                            )

                            // Opens the dates and situation dialog; changes made there are written
                            // immediately but only searched on PESQUISAR.
                            IconButton(onClick = { mostrarFiltroDestinatario = true }) {
                                AppIcons.IconSetup()
                            }
                        }
                    }
                )
            }

            /*********************************************************************************************************/
            /* Lista de Orçamentos                                                                                   */
            /*********************************************************************************************************/
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = lazyListState
            ) {

                // Items are addressed by position with no key, so inserting or removing rows
                // shifts which data each slot shows. The value returned by
                // OrcamentoListItemContent is invoked with this item scope and the index to draw
                // each row.
                items(listVM.listaOrcamentos.size) { index ->
                    OrcamentoListItemContent(listVM.listaOrcamentos, mainVm, listVM, onEdit)(this, index)
                }

                // The spinner is added as an extra list item, so it appears at the bottom below
                // loaded rows and also counts in totalItemsCount used by shouldLoadMore.
                if (listVM.buscando) {
                    item {
                        Box(Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator()
                        }
                    }
                }
            }
        }

        /*********************************************************************************************************/
        /* Popup de filtros                                                                                      */
        /*********************************************************************************************************/
        if (mostrarFiltroDestinatario) {
            // Dismissing or pressing CANCELAR only hides the dialog. Dates and situation already
            // picked stay in the UI state and apply to the next search from any path.
            AlertDialog(
                onDismissRequest = { mostrarFiltroDestinatario = false },
                modifier = Modifier.fillMaxWidth(0.92f),
                confirmButton = {
                    Button(
                        onClick = { mostrarFiltroDestinatario = false
                                  listVM.executarPesquisa(true)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                    ) { Text("PESQUISAR") }
                },
                dismissButton = {
                    TextButton(
                        onClick = { mostrarFiltroDestinatario = false },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(
                            text = "CANCELAR",
                            style = MaterialTheme.typography.labelLarge,
                            color = MaterialTheme.colorScheme.primary
                        )
                    }
                },
                title = { Text("Filtros") },
                text = {
                    /*************************************************************************************************/
                    /* Filtros avançados                                                                             */
                    /*************************************************************************************************/
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Read-only so the keyboard never opens; both the field click and the edit
                        // icon open the start-date picker, which is the only way to change this
                        // value.
                        OutlinedTextField(
                            value = uiState.filtroDataInicio,
                            onValueChange = { },
                            readOnly = true,
                            label = { Label("Data Inicial") },
                            leadingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) },
                            trailingIcon = {
                                IconButton(onClick = { mostrarDataInicio = true }) {
                                    Icon(Icons.Default.Edit, contentDescription = null)
                                }
                            },
                            modifier = Modifier.fillMaxWidth().clickable { mostrarDataInicio = true },
                            shape = RoundedCornerShape(8.dp),
                        )
                        // End-date field, which works the same way as the start-date field but
                        // writes filtroDataFinal.
                        OutlinedTextField(
                            value = uiState.filtroDataFinal,
                            onValueChange = { },
                            readOnly = true,
                            label = { Label("Data Final") },
                            leadingIcon = { Icon(Icons.Default.DateRange, contentDescription = null) },
                            trailingIcon = {
                                IconButton(onClick = { mostrarDataFinal = true }) {
                                    Icon(Icons.Default.Edit, contentDescription = null)
                                }
                            },
                            modifier = Modifier.fillMaxWidth().clickable { mostrarDataFinal = true },
                            shape = RoundedCornerShape(8.dp),
                        )
                        Spacer(modifier = Modifier.height(4.dp))

                        // Declared inside the dialog content, so the menu starts closed each time
                        // the dialog opens, because this state leaves composition when the dialog
                        // is hidden.
                        var mostrarMenu by remember { mutableStateOf(false) }
                        // onExpandedChange toggles the flag instead of using its argument, so each
                        // tap on the anchor opens or closes the menu.
                        ExposedDropdownMenuBox(
                            expanded = mostrarMenu,
                            onExpandedChange = { mostrarMenu = !mostrarMenu }
                        ) {
                            // menuAnchor marks this field as the anchor that the dropdown is
                            // positioned against and that receives taps to expand it.
                            OutlinedTextField(
                                value = uiState.filtroSituacao,
                                onValueChange = {},
                                readOnly = true,
                                label = { Label("Situação") },
                                leadingIcon = { Icon(Icons.Default.Info, contentDescription = null) },
                                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = mostrarMenu) },
                                modifier = Modifier.menuAnchor().fillMaxWidth(),
                                shape = RoundedCornerShape(8.dp),
                            )
                            // Picking an option writes that exact string into filtroSituacao and
                            // closes the menu; no search runs until PESQUISAR.
                            ExposedDropdownMenu(
                                expanded = mostrarMenu,
                                onDismissRequest = { mostrarMenu = false }
                            ) {
                                opcoesSituacao.forEach { opcao ->
                                    DropdownMenuItem(
                                        text = { Text(opcao) },
                                        onClick = {
                                            listVM.updateUiState { s -> s.copy(filtroSituacao = opcao) }
                                            mostrarMenu = false
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            )
        }

        /*********************************************************************************************************/
        /* Calendário de orçamentos                                                                              */
        /*********************************************************************************************************/
        if (mostrarDataInicio) {
            // Start-date picker; the chosen day arrives already formatted as dd/MM/yyyy, and the
            // dialog flag is cleared through onDismiss on OK, Cancelar or outside dismiss.
            MyDatePickerDialog(
                onDateSelected = { date -> listVM.updateUiState { it.copy(filtroDataInicio = date) } },
                onDismiss = { mostrarDataInicio = false }
            )
        }
        // End-date picker with the same flow, writing filtroDataFinal; nothing here checks it
        // against the start date.
        if (mostrarDataFinal) {
            MyDatePickerDialog(
                onDateSelected = { date -> listVM.updateUiState { it.copy(filtroDataFinal = date) } },
                onDismiss = { mostrarDataFinal = false }
            )
        }
    }
}



// --- Funções Auxiliares ---
private fun ajustarDataUmAnoAtras(model: OrcamentoListViewModel,dateFormatter: SimpleDateFormat) {
    // Takes the current date and time, subtracts one calendar year and writes only the start date.
    // Calendar.add clamps the day, so a leap day becomes the last day of that month in the
    // previous year.
    try {
        val c = Calendar.getInstance()
        c.add(Calendar.YEAR, -1)
        // Any exception is printed and swallowed, leaving the previous start date in place so the
        // caller still goes on to set the client and search.
        model.updateUiState { it.copy(filtroDataInicio = dateFormatter.format(c.time)) }
    } catch (e: Exception) { e.printStackTrace() }
}

/**
 * Both ends get the same string for the current device-local day, giving a one-day range.
 */
private fun resetarDatasParaHoje(dateFormatter: SimpleDateFormat,model: OrcamentoListViewModel) {
    val hoje = dateFormatter.format(Date())
    model.updateUiState { it.copy(filtroDataInicio = hoje, filtroDataFinal = hoje) }
}

/**
 * Reusable picker dialog that reports the selection as dd/MM/yyyy text, not as a timestamp, so
 * callers can store it directly in string filters.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyDatePickerDialog(onDateSelected: (String) -> Unit, onDismiss: () -> Unit) {
    // Created without an initial selection, so the picker never preselects the date already in the
    // filter; the state is remembered only while the dialog is shown.
    val datePickerState = rememberDatePickerState()
    val configuration = LocalConfiguration.current
    // Material3 reports selectedDateMillis as midnight UTC of the picked day, so the formatter
    // must use UTC. Example: in a UTC-3 zone, midnight UTC of day 10 is 21:00 of day 9 locally,
    // and a device-zone formatter would print day 9.
    val dateFormatter = remember(configuration) { SimpleDateFormat("dd/MM/yyyy", configuration.locales[0]).apply { timeZone = TimeZone.getTimeZone("UTC") } }

    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                datePickerState.selectedDateMillis?.let {
                    // Skipped when no day was selected, so OK with nothing chosen closes the
                    // dialog without changing the filter.
                    onDateSelected(dateFormatter.format(Date(it)))
                }
                onDismiss()
            }) { Text("OK") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    ) { DatePicker(state = datePickerState) }
}

/**
 * Renders one entry as a card. Delete and edit call the given lambdas, while view and share route
 * through mainVm and listVM directly.
 */
@Composable
fun OrcamentoItem(
    o: Orcamento,
    mainVm: MainVm,
    listVM: OrcamentoListViewModel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onShare: () -> Unit
) {
    // Uses Brazilian Portuguese number rules: a total of 1234.5 gives "R$ 1234,50", with a comma
    // decimal separator, two decimals and no thousands grouping, since the pattern has no grouping
    // flag.
    val totalFormatado = String.format(Locale("pt", "BR"), "R$ %.2f", o.total)
    // Card with horizontal and vertical margins, so consecutive items are spaced by twice the
    // vertical value.
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Número e Data
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Number on the left and date on the right, pushed apart by SpaceBetween.
                Text(
                    "Nº: ${o.numero}",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp
                )
                // The date is shown as the string the model holds, with no reformatting.
                Text(o.data, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }

            // Cliente
            Text(o.cliente.uppercase(), fontWeight = FontWeight.ExtraBold, fontSize = 14.sp, modifier = Modifier.padding(vertical = 4.dp))

            // Situação e Valor
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val (corFundo, corTexto) = when (o.situacao.uppercase()) {
                    "IMPORTADO" -> Pair(Color(0xFFF3E5F5), Color(0xFF7B1FA2))
                    "CANCELADO" -> Pair(Color(0xFFFFEBEE), Color(0xFFD32F2F))
                    "LIQUIDADO" -> Pair(Color(0xFFF1F8E9), Color(0xFF388E3C))
                    "ABERTO" -> Pair(Color(0xFFE3F2FD), Color(0xFF1976D2))
                    "GERADO" -> Pair(Color(0xFFFFF3E0), Color(0xFFF57C00))
                    else -> Pair(Color(0xFFF5F5F5), Color(0xFF616161))
                }
                // The badge shows the uppercased situation on its own background colour.
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = corFundo
                ) {
                    Text(
                        text = o.situacao.uppercase(),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Black,
                        color = corTexto,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                    )
                }
                // The weighted spacer takes all free width, pushing the total to the right edge
                // whatever the badge length.
                Spacer(modifier = Modifier.weight(1f))
                // Fixed colour that does not follow the theme.
                Text(
                    text = totalFormatado,
                    fontWeight = FontWeight.Black,
                    fontSize = 16.sp,
                    color = Color(0xFF2E7D32)
                )
            }

            // Barra de Ações (Ícones)
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.Top
            ) {
                // PDF Visualizar
                OutlinedIconButton(
                    onClick = {
                        mainVm.acaoPdfPendente = PdfAction.VISUALIZAR
                        listVM.solicitarOrcamentoDetalhado(o.numero, o.data)
                    },
                    modifier = Modifier.size(34.dp)
                ) { AppIcons.IconVisualizeFile() }

                // Compartilhar
                OutlinedIconButton(
                    onClick = {
                        mainVm.acaoPdfPendente = PdfAction.COMPARTILHAR
                        listVM.solicitarOrcamentoDetalhado(o.numero, o.data)
                    },
                    modifier = Modifier.size(34.dp)
                ) { AppIcons.IconShareFile() }

                // Excluir
                OutlinedIconButton(onClick = onDelete, modifier = Modifier.size(34.dp)) { AppIcons.IconDelete() }

                // Editar
                Button(
                    onClick = onEdit,
                    modifier = Modifier.height(34.dp),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp)
                ) { AppIcons.IconEdit() }
            }
        }
    }
}
