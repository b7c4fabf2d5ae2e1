/*
 * Renders the quote form: a scaffold whose bottom bar shows the total and the remaining balance,
 * three tabs chosen by the view model's abaSelecionada, and dialogs layered after the scaffold.
 * Reads always come from vm.formUiState, and edits go back through view-model calls, so every tab
 * draws the same quote. Three remembered locals drive the dialogs: an item index for editing, a
 * flag for the payment-kind picker, and the picked kind, which decides between the installment
 * dialog and the single-amount dialog. When podeEditar is false, saving and adding are disabled
 * and the text fields become read-only.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.dalroza.terminal.models.ItemOrcamento
import br.com.dalroza.terminal.models.PagamentoOrcamento
import br.com.dalroza.terminal.session.SessionManager
import br.com.dalroza.terminal.ui.viewmodels.OrcamentoFormViewModel
import br.com.dalroza.terminal.utils.formatarMoeda
import br.com.dalroza.terminal.utils.toMoedaDouble
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** Kinds of payment paid in installments; every other kind is one amount. */
private val formasParceladas = listOf("A PRAZO", "CONVÊNIO")

/**
 * Quote form in three tabs (data, items, payments) with the totals and the remaining balance always
 * in view. A quote that may not be edited (podeEditar false) is shown read-only.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrcamentoFormScreen(
    vm: OrcamentoFormViewModel,
    onVoltar: () -> Unit,
    onBuscarVendedor: () -> Unit,
    onBuscarCliente: () -> Unit,
    onAbrirSelecaoProdutos: () -> Unit,
    onSalvarOrcamento: () -> Unit
) {
    // One snapshot is read per composition; the tabs re-read vm.formUiState themselves rather than
    // receiving this copy.
    val state = vm.formUiState
    val orc = state.orcamento
    val podeEditar = state.podeEditar

    // Index into orc.itens of the item being edited; null means no edit dialog. Because plain
    // remember is used, this and the two flags below survive recomposition but not recreation of
    // the activity.
    var itemEmEdicao by remember { mutableStateOf<Int?>(null) }
    // The payment flow takes two steps: this flag shows the kind picker, and choosing a kind
    // clears it and sets tipoPagamento, so only one of the two dialogs is open at a time.
    var mostrarSelecaoPagamento by remember { mutableStateOf(false) }
    var tipoPagamento by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = OrcamentoFormSlots.emptyTitle,
                navigationIcon = {
                    IconButton(onClick = onVoltar, modifier = Modifier.semantics { contentDescription = "Voltar" },
                        content = OrcamentoFormSlots.backIcon)
                }
            )
        },
        bottomBar = {
            Surface(color = MaterialTheme.colorScheme.surfaceVariant) {
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text("Total: R$ ${orc.valorTotalOrcamento.formatarMoeda()}", fontWeight = FontWeight.ExtraBold, fontSize = 16.sp, color = Color(0xFF2E7D32))
                        // The balance is asked of the view model on every recomposition of the
                        // bar, so it follows item and payment changes without being stored here.
                        Text("Saldo restante: R$ ${vm.calcularSaldoRestante().formatarMoeda()}", fontWeight = FontWeight.Bold, fontSize = 14.sp, color = Color(0xFFD32F2F))
                    }
                    Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Cancel does the same as the back arrow and stays enabled on a read-only
                        // quote, so the user can always leave.
                        OutlinedButton(onClick = onVoltar, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp), content = OrcamentoFormSlots.cancelButtonContent)
                        // Save is the only bottom action that podeEditar gates; a read-only quote
                        // can still be viewed in every tab.
                        Button(onClick = onSalvarOrcamento, enabled = podeEditar, modifier = Modifier.weight(1f), shape = RoundedCornerShape(8.dp), content = OrcamentoFormSlots.saveButtonContent)
                    }
                }
            }
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize().background(MaterialTheme.colorScheme.surfaceContainerLowest)) {
            // The tab index lives in the view-model state, not in a local, so the chosen tab
            // outlasts this composable leaving composition; the titles' order must match the
            // branches of the when below.
            TabRow(selectedTabIndex = state.abaSelecionada) {
                // Index 0 is DADOS, 1 is ITENS and 2 is PAGAMENTOS.
                listOf("DADOS", "ITENS", "PAGAMENTOS").forEachIndexed { i, titulo ->
                    Tab(
                        selected = state.abaSelecionada == i,
                        onClick = { vm.updateFormState { it.copy(abaSelecionada = i) } },
                        text = { Text(titulo, fontWeight = FontWeight.Bold, fontSize = 12.sp) }
                    )
                }
            }
            // The banner appears only on read-only quotes and names the situation in upper case.
            if (!podeEditar) {
                Text(
                    "Orçamento ${orc.situacaoOrcamento.uppercase()}: somente consulta",
                    color = Color(0xFFD32F2F),
                    fontWeight = FontWeight.Bold,
                    fontSize = 12.sp,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
                )
            }
            // Through the else branch, index 2 or any index out of range shows the payments tab.
            when (state.abaSelecionada) {
                0 -> AbaDados(vm, podeEditar, onBuscarCliente, onBuscarVendedor)
                // The items tab reports a row index, and setting itemEmEdicao opens
                // DialogEditarItem below.
                1 -> AbaItens(vm, podeEditar, onAbrirSelecaoProdutos) { itemEmEdicao = it }
                else -> AbaPagamentos(vm, podeEditar) { mostrarSelecaoPagamento = true }
            }
        }
    }

    // getOrNull means that an index no longer in the list draws nothing, instead of throwing.
    itemEmEdicao?.let { index ->
        orc.itens.getOrNull(index)?.let { item ->
            DialogEditarItem(item, onDismiss = { itemEmEdicao = null }) { editado ->
                vm.adicionarOuAtualizarItem(editado, index)
                // Clearing the index after the update closes the dialog.
                itemEmEdicao = null
            }
        }
    }

    if (mostrarSelecaoPagamento) {
        // The kinds already on the quote go to the picker, so it can treat them differently from
        // new ones.
        DialogSelecaoTipoPagamento(
            formasJaAdicionadas = vm.getFormasJaAdicionadas(),
            onDismiss = { mostrarSelecaoPagamento = false },
            onSelect = { tipo ->
                mostrarSelecaoPagamento = false
                tipoPagamento = tipo
            }
        )
    }

    // The picked kind chooses the dialog: "A PRAZO" or "CONVÊNIO" opens installments, any other
    // kind opens a single amount. Each dialog gets the balance as it stands when it is composed.
    tipoPagamento?.let { tipo ->
        if (tipo in formasParceladas) {
            DialogParcelamento(tipo, vm.calcularSaldoRestante(), onDismiss = { tipoPagamento = null }) { parcelas ->
                vm.adicionarPagamentosEmLote(parcelas)
                tipoPagamento = null
            }
        } else {
            DialogPagamentoSimples(tipo, vm.calcularSaldoRestante(), onDismiss = { tipoPagamento = null }) { valor ->
                vm.adicionarPagamento(PagamentoOrcamento(tipo, valor, LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))))
                tipoPagamento = null
            }
        }
    }

    // The server's refusal (or a reply that could not be read) stays until the user closes it.
    vm.mensagemErro?.let { erro ->
        AlertDialog(
            onDismissRequest = { vm.mensagemErro = null },
            confirmButton = { Button(onClick = { vm.mensagemErro = null }) { Text("OK") } },
            title = { Text("Orçamento não salvo", fontWeight = FontWeight.Bold) },
            text = { Text(erro) }
        )
    }
}

/**
 * Data tab: quote number and date are shown only, the client name can be typed or searched, and
 * the seller can be set only through search or clear.
 */
@Composable
private fun AbaDados(vm: OrcamentoFormViewModel, podeEditar: Boolean, onBuscarCliente: () -> Unit, onBuscarVendedor: () -> Unit) {
    val state = vm.formUiState
    val orc = state.orcamento
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // With an empty onValueChange and readOnly, the number and the date can never be
            // changed from this screen.
            OutlinedTextField(value = orc.numeroOrcamento, onValueChange = {}, readOnly = true, label = OrcamentoFormSlots.numeroOrcamentoLabel,
                modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp), singleLine = true)
            OutlinedTextField(value = orc.data, onValueChange = {}, readOnly = true, label = OrcamentoFormSlots.dataLabel,
                modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp), singleLine = true)
        }

        // The name may be typed for a client without a register; the search fills it from one.
        OutlinedTextField(
            value = orc.clienteNome,
            onValueChange = { vm.updateClienteNome(it.uppercase()) },
            readOnly = !podeEditar,
            label = OrcamentoFormSlots.clienteLabel,
            leadingIcon = OrcamentoFormSlots.clienteIcon,
            trailingIcon = {
                if (podeEditar) Row(verticalAlignment = Alignment.CenterVertically) {
                    // The trailing row shows up only when editing is allowed, and its clear button
                    // only once a name is present.
                    if (orc.clienteNome.isNotEmpty()) IconButton(onClick = { vm.limparCliente() }, content = OrcamentoFormSlots.clearClienteIcon)
                    IconButton(onClick = onBuscarCliente, modifier = Modifier.semantics { contentDescription = "Pesquisar cliente" },
                        content = OrcamentoFormSlots.searchClienteIcon)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            singleLine = true
        )

        // The show/hide flag sits in the view-model state, so the extra fields stay open after
        // switching tabs and coming back.
        TextButton(onClick = { vm.updateFormState { it.copy(mostrarDadosDetalhados = !it.mostrarDadosDetalhados) } }) {
            Text(if (state.mostrarDadosDetalhados) "OCULTAR DADOS DO CLIENTE" else "MAIS DADOS DO CLIENTE")
        }
        if (state.mostrarDadosDetalhados) {
            // The text goes to the view model exactly as typed; KeyboardType.Number only picks the
            // keyboard and filters nothing.
            OutlinedTextField(value = orc.clienteCnpjCpf, onValueChange = { vm.updateClienteCpf(it) }, readOnly = !podeEditar,
                label = { Label("CPF / CNPJ") }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            OutlinedTextField(value = orc.clienteTelefone, onValueChange = { vm.updateClienteFone(it) }, readOnly = !podeEditar,
                label = { Label("Telefone") }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
            OutlinedTextField(value = orc.cep, onValueChange = { vm.updateCep(it) }, readOnly = !podeEditar,
                label = { Label("CEP") }, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        }

        // The seller field never takes typed input, even when editing is allowed; only the search
        // and clear buttons change it.
        OutlinedTextField(
            value = orc.nomeVendedor,
            onValueChange = {},
            readOnly = true,
            label = OrcamentoFormSlots.vendedorLabel,
            trailingIcon = {
                if (podeEditar) Row(verticalAlignment = Alignment.CenterVertically) {
                    if (orc.nomeVendedor.isNotEmpty()) IconButton(onClick = { vm.limparVendedor() }, content = OrcamentoFormSlots.clearVendedorIcon)
                    IconButton(onClick = onBuscarVendedor, modifier = Modifier.semantics { contentDescription = "Pesquisar vendedor" },
                        content = OrcamentoFormSlots.searchVendedorIcon)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            singleLine = true
        )

        // Unlike the other fields this one is not singleLine, so it grows from three lines for
        // longer notes.
        OutlinedTextField(
            value = orc.informacoesAdicionais,
            onValueChange = { vm.updateObs(it) },
            readOnly = !podeEditar,
            label = OrcamentoFormSlots.observacoesLabel,
            placeholder = OrcamentoFormSlots.observacoesPlaceholder,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            minLines = 3
        )
    }
}

/**
 * Items tab: an add button that podeEditar gates, an empty-list message, and one row per item;
 * onEditar receives the row's index into orc.itens.
 */
@Composable
private fun AbaItens(vm: OrcamentoFormViewModel, podeEditar: Boolean, onAbrirSelecaoProdutos: () -> Unit, onEditar: (Int) -> Unit) {
    val itens = vm.formUiState.orcamento.itens
    Column(modifier = Modifier.fillMaxSize()) {
        Button(
            onClick = onAbrirSelecaoProdutos,
            enabled = podeEditar,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            shape = RoundedCornerShape(8.dp),
            content = OrcamentoFormSlots.addProductButtonContent
        )
        // The message is drawn above the list rather than in its place, and the list below is
        // still composed with no rows.
        if (itens.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Nenhum produto adicionado", color = Color.Gray)
            }
        }
        // Editable rows are drawn by this content, which receives the list scope and a row index
        // along with the items, the edit callback and the view model.
        val itemContent = OrcamentoItemContent(itens, onEditar, vm)
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            if (podeEditar) {
                // Rows are keyed by position, so the index given to onEditar is the item's place
                // in orc.itens.
                items(itens.size) { index -> itemContent(this, index) }
            } else {
                // Read-only rows get no-op edit and remove actions and podeEditar false.
                items(itens) { item -> CardItemOrcamento(item, {}, {}, podeEditar = false) }
            }
        }
    }
}

/**
 * Payments tab: one card for each payment kind, with its total, a remove button when editable, and
 * the installment rows for installment kinds.
 */
@Composable
private fun AbaPagamentos(vm: OrcamentoFormViewModel, podeEditar: Boolean, onAdicionar: () -> Unit) {
    val pagamentos = vm.formUiState.orcamento.pagamentos
    Column(modifier = Modifier.fillMaxSize()) {
        Button(
            onClick = onAdicionar,
            enabled = podeEditar,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            shape = RoundedCornerShape(8.dp),
            content = OrcamentoFormSlots.addPaymentButtonContent
        )
        if (pagamentos.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Nenhuma forma de pagamento", color = Color.Gray)
            }
        }
        // Each kind is added once (alone or as one batch of installments), so it is shown and
        // removed as a group.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // groupBy keeps the order in which each kind first appears, and the order within it;
            // for example [A PRAZO 1/2, CONVÊNIO 1/1, A PRAZO 2/2] gives an A PRAZO card holding
            // both installments, then a CONVÊNIO card.
            items(pagamentos.groupBy { it.tipo }.toList()) { (tipo, lista) ->
                Card(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                ) {
                    Column(modifier = Modifier.padding(start = 12.dp, top = 4.dp, bottom = 8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(tipo, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary, modifier = Modifier.weight(1f))
                            // The header shows the group's sum, so two installments of 50.00 show
                            // R$ 100.00.
                            Text("R$ ${lista.sumOf { it.valor }.formatarMoeda()}", fontWeight = FontWeight.ExtraBold, color = Color(0xFF2E7D32))
                            if (podeEditar) {
                                // Removal is by kind, so every installment of that kind goes at
                                // once.
                                IconButton(onClick = { vm.removerGrupoPagamento(tipo) }, modifier = Modifier.semantics { contentDescription = "Remover $tipo" },
                                    content = OrcamentoFormSlots.removePaymentIcon)
                            }
                        }
                        // Only installment kinds list their rows; any other kind shows only the
                        // header total.
                        if (tipo in formasParceladas) {
                            lista.forEach { p ->
                                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
                                Row(modifier = Modifier.fillMaxWidth().padding(end = 12.dp, top = 4.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                                    // Number and count of the installment, such as 2/3.
                                    Text("${p.parcela}/${p.totalParcelas}", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                    Text(p.vencimento, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    Text("R$ ${p.valor.formatarMoeda()}", fontSize = 12.sp)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Changes an item's quantity and, when the user may change sale prices, its unit price. The line
 * total is the quantity times the price less the item's discount.
 */
@Composable
private fun DialogEditarItem(item: ItemOrcamento, onDismiss: () -> Unit, onConfirmar: (ItemOrcamento) -> Unit) {
    // Whole quantities show no decimals and fractions use a comma: 3.0 becomes "3" and 2.5 becomes
    // "2,5".
    fun textoQtd(q: Double) = if (q % 1.0 == 0.0) q.toLong().toString() else q.toString().replace('.', ',')
    var qtdTexto by remember { mutableStateOf(textoQtd(item.quantidade)) }
    // The price is kept as a TextFieldValue so that the cursor can be put at the end; remember
    // keeps the typed values across recompositions while the dialog is open.
    var preco by remember {
        val inicial = item.valorUnitario.formatarMoeda(2)
        mutableStateOf(TextFieldValue(inicial, TextRange(inicial.length)))
    }
    // The comma becomes a dot again for parsing; empty or unparseable text such as "1,2,3" gives
    // 0.0, which disables confirm.
    val quantidade = qtdTexto.replace(',', '.').toDoubleOrNull() ?: 0.0
    // Price editing depends on the session user's flag; with no user in session it stays disabled.
    val podeAlterarPreco = SessionManager.getUsuario()?.alteraPrecoVenda == true

    // Confirm parses the price text again rather than keeping a number; for example quantity 3,
    // price 10.00 and a discount of 5 give a line total of 25.0.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = OrcamentoFormSlots.editItemTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(item.descricao.uppercase(), fontWeight = FontWeight.Bold, fontSize = 14.sp)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Minus acts only above 1, so a whole quantity stops at 1, but a fraction can
                    // drop below it: 1,5 becomes 0,5, after which minus does nothing.
                    IconButton(onClick = { if (quantidade > 1) qtdTexto = textoQtd(quantidade - 1) }, content = OrcamentoFormSlots.decreaseQuantityIcon)
                    // Typed input keeps only digits and commas, so dots and minus signs are
                    // dropped as they are typed.
                    OutlinedTextField(
                        value = qtdTexto,
                        onValueChange = { qtdTexto = it.filter { c -> c.isDigit() || c == ',' } },
                        label = OrcamentoFormSlots.quantidadeLabel,
                        modifier = Modifier.weight(1f),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true
                    )
                    // Plus works from the parsed value, so an empty or unparseable field becomes
                    // 1.
                    IconButton(onClick = { qtdTexto = textoQtd(quantidade + 1) }, content = OrcamentoFormSlots.increaseQuantityIcon)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The unit comes from the item and cannot be edited here.
                    OutlinedTextField(value = item.unidade, onValueChange = {}, readOnly = true, label = OrcamentoFormSlots.unidadeLabel,
                        modifier = Modifier.weight(0.35f), singleLine = true)
                    // Each keystroke is parsed as money with two decimals and formatted again, and
                    // the cursor is forced to the end so that typing keeps going on the right.
                    OutlinedTextField(
                        value = preco,
                        onValueChange = { novo ->
                            val formatado = novo.text.toMoedaDouble(2).formatarMoeda(2)
                            preco = TextFieldValue(formatado, TextRange(formatado.length))
                        },
                        enabled = podeAlterarPreco,
                        label = OrcamentoFormSlots.valorUnitarioLabel,
                        prefix = OrcamentoFormSlots.currencyPrefix,
                        modifier = Modifier.weight(0.65f),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    val valorUnitario = preco.text.toMoedaDouble(2)
                    onConfirmar(item.copy(quantidade = quantidade, valorUnitario = valorUnitario, valorTotal = quantidade * valorUnitario - item.desconto))
                },
                enabled = quantidade > 0,
                content = OrcamentoFormSlots.saveButtonContent
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = OrcamentoFormSlots.cancelButtonContent) }
    )
}
