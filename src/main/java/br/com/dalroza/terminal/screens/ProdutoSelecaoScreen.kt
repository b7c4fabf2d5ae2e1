/*
 * Shows a searchable, paged product list where the user builds a cart of budget items and confirms
 * it. Search text and sort field stay local until a search is started through
 * ProdutoSelecaoViewModel, which holds the product list, the loading flag, the selected items and
 * their total. Scrolling near the end asks the view model for the next page. A price-edit dialog
 * is driven by two MutableState holders that are also handed to ProdutoSelecaoItemContent, and it
 * is open while a product is held. ItemSelecaoCard draws one row from plain values and callbacks
 * and keeps no state of its own.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.dalroza.terminal.models.ItemOrcamento
import br.com.dalroza.terminal.models.Produto
import br.com.dalroza.terminal.models.UsuarioPersistido
import br.com.dalroza.terminal.ui.viewmodels.ProdutoSelecaoViewModel
import br.com.dalroza.terminal.utils.formatarMoeda
import br.com.dalroza.terminal.utils.toMoedaDouble

/**
 * usuarioLogado is only passed on to the row content, and onConfirmar is called only from the
 * bottom-bar button.
 */
@Composable
fun ProdutoSelecaoScreen(
    vm: ProdutoSelecaoViewModel,
    usuarioLogado: UsuarioPersistido?,
    onConfirmar: (List<ItemOrcamento>) -> Unit,
    onBack: () -> Unit
) {
    // Held with remember, so the text and sort choice survive recomposition but are lost when the
    // screen leaves composition; the view model sees them only when a search is started.
    var searchText by remember { mutableStateOf("") }
    // "DESCRICAO" and "CODIGO" are the only values the chips set, and the string goes unchanged to
    // executarPesquisaProdutos.
    var sortField by remember { mutableStateOf("DESCRICAO") }
    val listState = rememberLazyListState()

    // The same MutableState is read here through the produtoSelecionado delegate and passed as an
    // object to ProdutoSelecaoItemContent, so a write through either path opens or closes the
    // dialog.
    val produtoParaEditar = remember { mutableStateOf<Produto?>(null) }
    var produtoSelecionado by produtoParaEditar
    // Shared in the same way: the dialog's text lives in this holder, and nothing in this function
    // clears it when the dialog closes.
    val novoPrecoValue = remember { mutableStateOf(TextFieldValue("")) }
    var precoField by novoPrecoValue

    // Runs once when the screen enters composition; the empty check keeps a list the view model
    // already holds instead of repeating the default name-ordered search.
    LaunchedEffect(Unit) { if (vm.listaProdutos.isEmpty()) vm.executarPesquisaProdutos("", "DESCRICAO") }

    // Loads the next page once the list is scrolled near its end
    val deveCarregarMais = remember { derivedStateOf {
        // totalItemsCount includes the trailing spinner row while a page loads. With 20 products
        // and no spinner the total is 20, so the flag turns true once index 18 or 19 is visible;
        // with nothing laid out lastVisible is null and the flag stays false.
        val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()
        lastVisible != null && lastVisible.index >= listState.layoutInfo.totalItemsCount - 2
    } }
    // Keyed on the boolean and on the search state, so carregarMais runs each time the value flips
    // to true and again when a page ends with the end still in view.
    LaunchedEffect(deveCarregarMais.value, vm.buscandoProdutos) { if (deveCarregarMais.value) vm.carregarMais() }

    // The dialog exists only while a product is held; dismissing it, cancelling or a successful
    // update clears the product.
    if (produtoSelecionado != null) {
        AlertDialog(
            onDismissRequest = { produtoSelecionado = null },
            title = { Text("Editar Preço", fontWeight = FontWeight.Bold) },
            text = {
                OutlinedTextField(
                    value = precoField,
                    onValueChange = { newVal ->
                        val valor = newVal.text.toMoedaDouble()
                        val masc = valor.formatarMoeda()
                        precoField = TextFieldValue(masc, TextRange(masc.length))
                    },
                    label = { Text("Novo Preço") },
                    prefix = { Text("R$ ") },
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            },
            confirmButton = {
                Button(onClick = {
                    val valorFinal = precoField.text.toMoedaDouble()
                    if (valorFinal > 0) {
                        // The !! relies on the dialog being composed only while produtoSelecionado
                        // is non-null; the product is cleared only after the view model call.
                        vm.atualizarPrecoItem(produtoSelecionado!!, valorFinal)
                        produtoSelecionado = null
                    }
                }) { Text("Atualizar Preço") }
            },
            dismissButton = {
                TextButton(onClick = { produtoSelecionado = null }) { Text("Cancelar") }
            }
        )
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {},
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) } }
            )
        },
        bottomBar = {
            if (vm.itensSelecionados.isNotEmpty()) {
                Surface(
                    color = MaterialTheme.colorScheme.primaryContainer,
                    tonalElevation = 8.dp,
                    shadowElevation = 12.dp
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column {
                            // Quantities are Doubles and the sum is truncated for display: 1.5
                            // plus 2.0 shows as 3 itens.
                            val totalItens = vm.itensSelecionados.values.sumOf { it.quantidade }
                            Text("${totalItens.toInt()} itens no carrinho", fontSize = 12.sp)
                            // String.format without a locale uses the device default, so the
                            // decimal separator follows the device; the total comes from the view
                            // model, not from the sum above.
                            Text(
                                "Total: R$ ${String.format("%.2f", vm.valorTotalSelecionado)}",
                                fontWeight = FontWeight.ExtraBold,
                                fontSize = 20.sp,
                                color = MaterialTheme.colorScheme.primary
                            )
                        }
                        Button(
                            onClick = {
                                onConfirmar(vm.itensSelecionados.values.toList())
                            },
                            contentPadding = PaddingValues(horizontal = 24.dp, vertical = 12.dp),
                            shape = RoundedCornerShape(8.dp)
                        ) {
                            Icon(Icons.Default.CheckCircle, null, Modifier.size(20.dp))
                            // The label is drawn through ProdutoSelecaoSlots, which receives the
                            // Button's RowScope so its content sits in the same row as the icon.
                            ProdutoSelecaoSlots.confirmButtonContent(this)
                        }
                    }
                }
            }
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                OutlinedTextField(
                    value = searchText,
                    onValueChange = { searchText = it.uppercase() },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("PESQUISAR PRODUTO...") },
                    leadingIcon = { Icon(Icons.Default.Search, null) },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters, imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { vm.executarPesquisaProdutos(searchText, sortField) }),
                    trailingIcon = {
                        Row(
                            modifier = Modifier.padding(end = 4.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            if (searchText.isNotEmpty()) {
                                // Clearing reruns the same empty-text search used on first load,
                                // with the current sort.
                                IconButton(onClick = { searchText = ""; vm.executarPesquisaProdutos("", sortField) }) { Icon(Icons.Default.Close, null) }
                            }
                            IconButton(
                                onClick = { vm.executarPesquisaProdutos(searchText, sortField) },
                                modifier = Modifier.size(40.dp),
                                colors = IconButtonDefaults.iconButtonColors(containerColor = MaterialTheme.colorScheme.primaryContainer, contentColor = MaterialTheme.colorScheme.primary)
                            ) { Icon(Icons.Default.Search, null) }
                        }
                    }
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Changing the sort only updates local state; the new order applies at the
                    // next search.
                    FilterChip(
                        selected = sortField == "DESCRICAO",
                        onClick = { sortField = "DESCRICAO" },
                        label = { Text("Nome") },
                        leadingIcon = if (sortField == "DESCRICAO") { { Icon(Icons.Default.Check, null) } } else null
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    FilterChip(
                        selected = sortField == "CODIGO",
                        onClick = { sortField = "CODIGO" },
                        label = { Text("Código") },
                        leadingIcon = if (sortField == "CODIGO") { { Icon(Icons.Default.Check, null) } } else null
                    )
                }
            }
            // The bar shows only for a load with nothing listed yet; once rows exist, loading is
            // shown by the spinner row at the end instead.
            if (vm.buscandoProdutos && vm.listaProdutos.isEmpty()) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())

            LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                // Rows are identified by position only; each is drawn by the function
                // ProdutoSelecaoItemContent returns, called with this LazyItemScope and the index.
                items(vm.listaProdutos.size) { index ->
                    ProdutoSelecaoItemContent(vm.listaProdutos, vm, usuarioLogado, novoPrecoValue, produtoParaEditar)(this, index)
                }
                // This extra row adds one to totalItemsCount while a page loads, which moves the
                // near-end threshold used by deveCarregarMais.
                if (vm.buscandoProdutos && vm.listaProdutos.isNotEmpty()) { item { Box(Modifier.fillMaxWidth().padding(16.dp), Alignment.Center) { CircularProgressIndicator(Modifier.size(24.dp)) } } }
            }
        }
    }
}

/**
 * Draws one product row purely from its arguments; the caller decides selection, quantity, the
 * shown unit price and whether the price can be edited.
 */
@Composable
fun ItemSelecaoCard(
    p: Produto,
    quantidade: Double,
    valorUnitario: Double,
    estaSelecionado: Boolean,
    podeEditarPreco: Boolean,
    onAdd: () -> Unit,
    onRemove: () -> Unit,
    onEditPreco: () -> Unit
) {
    // The background comes before the padding, so the selection tint also covers the padded area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (estaSelecionado) MaterialTheme.colorScheme.primary.copy(alpha = 0.08f) else Color.Transparent)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier = Modifier
                .size(52.dp)
                .background(
                    if (estaSelecionado) MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
                    else Color.LightGray.copy(alpha = 0.3f),
                    RoundedCornerShape(12.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                if (estaSelecionado) Icons.Default.CheckCircle else Icons.Default.Inventory2,
                null,
                modifier = Modifier.size(28.dp),
                tint = if (estaSelecionado) MaterialTheme.colorScheme.primary else Color.Gray
            )
        }

        Spacer(modifier = Modifier.width(16.dp))

        Column(modifier = Modifier.weight(1f)) {
            Text(
                p.descricao.uppercase(),
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp,
                maxLines = 2,
                color = if (estaSelecionado) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
            )
            Text("CÓD: ${p.codigo}", fontSize = 11.sp, color = Color.Gray)
            Spacer(modifier = Modifier.height(4.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                // Stock of zero or below switches both the chip color and the text to red; the
                // value shows two decimals in the device locale.
                Surface(
                    color = if(p.estoque <= 0) Color(0xFFFFEBEE) else Color(0xFFF5F5F5),
                    shape = RoundedCornerShape(4.dp)
                ) {
                    Text(
                        text = " Est: ${String.format("%.2f", p.estoque)} ",
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        color = if(p.estoque <= 0) Color.Red else Color.DarkGray
                    )
                }

                Spacer(modifier = Modifier.width(12.dp))

                // DESTAQUE PARA O PREÇO
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(if (podeEditarPreco) Color(0xFFE8F5E9) else Color.Transparent)
                        .then(if (podeEditarPreco) Modifier.clickable { onEditPreco() } else Modifier)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "R$ ${String.format("%.2f", valorUnitario)}",
                        fontSize = 18.sp,
                        fontWeight = FontWeight.ExtraBold,
                        color = Color(0xFF2E7D32) // Verde Profundo
                    )
                    // The edit icon and the clickable behavior are gated by the same flag, so they
                    // appear together.
                    if (podeEditarPreco) {
                        Icon(
                            Icons.Default.Edit,
                            null,
                            modifier = Modifier.size(18.dp).padding(start = 6.dp),
                            tint = Color(0xFF2E7D32)
                        )
                    }
                }
            }
        }

        // This is an exact comparison with 0.0, so any nonzero quantity, even a fraction, shows
        // the stepper instead of the single add button.
        if (quantidade == 0.0) {
            FilledIconButton(
                onClick = onAdd,
                modifier = Modifier.size(45.dp),
                shape = RoundedCornerShape(12.dp)
            ) {
                Icon(Icons.Default.Add, null, modifier = Modifier.size(26.dp))
            }
        } else {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The remove button is shown for every nonzero quantity; what happens when it
                    // is pressed at one is left to the caller's onRemove.
                    IconButton(onClick = onRemove) {
                        Icon(Icons.Default.Remove, null, modifier = Modifier.size(20.dp))
                    }
                    // Fractional quantities are truncated here, so 2.5 shows as 2.
                    Text(
                        text = "${quantidade.toInt()}",
                        modifier = Modifier.padding(horizontal = 8.dp),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    IconButton(onClick = onAdd) {
                        Icon(Icons.Default.Add, null, modifier = Modifier.size(20.dp))
                    }
                }
            }
        }
    }
}
