/*
 * Shows a searchable, paged product list and draws each product as a card. ProductListScreen keeps
 * the search text and criterion in local state and sends them out through onSearch. It gets the
 * rows and the isSearching and chegouAoFim flags back from its caller as parameters, and calls the
 * view model directly only to start the first search and to load more rows. Loading more depends
 * on detecting when the last list item is visible. ProductItem formats price and stock in the
 * Brazilian locale for display.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AssistChip
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.dalroza.terminal.components.SquareMenuButton
import br.com.dalroza.terminal.models.Produto
import br.com.dalroza.terminal.ui.viewmodels.ProdutoViewModel
import java.util.Locale

/**
 * The products and the two flags are read from the parameters, not from produtoVM, so the caller
 * must feed the view model's results back in for paging to advance. onSearch gets the text, the
 * criterion and, from every call site here, null as its third argument.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductListScreen(
    produtoVM: ProdutoViewModel,
    onBack: () -> Unit,
    onSearch: (String, String, String?) -> Unit,
    onEditProduct: (String) -> Unit,
    onAddProduct: () -> Unit,
    onScanClick: () -> Unit,
    produtos: List<Produto>,
    isSearching: Boolean,
    chegouAoFim: Boolean
) {
    // Held in uppercase because onValueChange converts every edit. Typing alone never searches;
    // only the search icon or a criterion chip calls onSearch.
    var searchText by remember { mutableStateOf("") }
    // Only "DESCRICAO" and "CODIGO" are ever assigned. The check mark on each chip is derived from
    // this value.
    var criterion by remember { mutableStateOf("DESCRICAO") }

    val listState = rememberLazyListState()

    // Detecta quando o usuário chegou ao fim da lista para carregar mais
    val deveCarregarMais = remember {
        // derivedStateOf makes readers react only when the boolean flips, not on every scroll
        // frame. For example, with totalItemsCount 20 and last visible index 19 it is true.
        // totalItemsCount also counts the empty-message and spinner items. So with no products and
        // no search running, the empty message at index 0 makes this true, and then only
        // chegouAoFim keeps carregarMais from being called.
        derivedStateOf {
            val lastItem = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            lastItem != null && lastItem.index == listState.layoutInfo.totalItemsCount - 1
        }
    }

    // Keyed on jaInicializouBusca, so it reruns whenever that value changes. It starts the first
    // search only while the value is exactly false, so coming back to the screen after
    // initialization does not search again.
    LaunchedEffect(key1 = produtoVM.jaInicializouBusca) {
        if (produtoVM.jaInicializouBusca == false) {
            produtoVM.iniciarBuscaInicial()
        }
    }

    // This effect reruns when the end of the list is reached and when a search ends, so a page that
    // leaves the end in view asks for the next one. The isSearching and chegouAoFim guards stop a
    // second page request while one is running, and stop any request once the view model reports
    // there is no more data.
    LaunchedEffect(deveCarregarMais.value, isSearching, chegouAoFim) {
        if (deveCarregarMais.value && !isSearching && !chegouAoFim) {
            produtoVM.carregarMais()
        }
    }

    // Home in the top bar and Sair in the bottom bar both call onBack. Add in the top bar calls
    // onAddProduct.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.Home, null, Modifier.size(35.dp))
                    }
                },

                actions = {
                    IconButton(onClick = onAddProduct) {
                        Icon(Icons.Default.Add, null, Modifier.size(30.dp))
                    }
                },
            )
        },
        bottomBar = {
            BottomAppBar(containerColor = MaterialTheme.colorScheme.surfaceVariant) {
                Row(
                    Modifier
                        .fillMaxWidth(),
                    Arrangement.SpaceEvenly,
                    Alignment.Top
                ) {
                    // Wrapped in a lambda that calls onScanClick, so the button just forwards the
                    // tap.
                    SquareMenuButton(
                        Icons.Default.QrCodeScanner,
                        "Bar",
                        onClick = { onScanClick() }
                    )
                    SquareMenuButton(
                        Icons.Default.ExitToApp,
                        "Sair",
                        onClick = onBack
                    )
                }
            }
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                // Uppercase input is enforced twice: by the keyboard's Characters capitalization
                // and by uppercase() in onValueChange. The second also covers pasted text and
                // keyboards that ignore the hint.
                OutlinedTextField(
                    value = searchText,
                    onValueChange = { searchText = it.uppercase() },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Digite para pesquisar...") },
                    trailingIcon = {
                        IconButton(onClick = {
                            onSearch(
                                searchText,
                                criterion,
                                null
                            )
                        }) { Icon(Icons.Default.Search, null) }
                    },
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Characters
                    ),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp)
                )

                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.Start, // Começa à esquerda
                    verticalAlignment = Alignment.Top
                ) {
                    // Passes the literal criterion to onSearch instead of reading the state back.
                    // This keeps the search matched to the chip just tapped. Tapping the chip that
                    // is already selected searches again with the same criterion.
                    AssistChip(
                        onClick = {
                            criterion = "DESCRICAO"
                            onSearch(searchText, "DESCRICAO", null)
                        },
                        label = { Text("Descrição") },
                        leadingIcon = if (criterion == "DESCRICAO") {
                            { Icon(Icons.Default.Check, null) }
                        } else null)
                    Spacer(modifier = Modifier.width(8.dp))
                    // Same pattern as the description chip, for searching by code.
                    AssistChip(
                        onClick = {
                            criterion = "CODIGO"
                            onSearch(searchText, "CODIGO", null)
                        },
                        label = { Text("Código") },
                        leadingIcon = if (criterion == "CODIGO") {
                            { Icon(Icons.Default.Check, null) }
                        } else null)
                }
            }

            LazyColumn(
                modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceContainerLowest),
                state = listState
            ) {
                // One list item per product. The key function is built from a selector that reads
                // codigo. The keys it returns must be unique across the whole list, because
                // LazyColumn rejects duplicate keys, so the same product repeated in the list
                // after appending pages would fail.
                items(produtos.size, key = ProductListItemKeys({ it.codigo }, produtos)::invoke, contentType = ProductListItemContentTypes(ProductListNullContentType, produtos)::invoke) { ProductListItemContent(produtos, onEditProduct)(this, it) }
                // Shown only when no search is running, so an empty list does not show the message
                // while the first results are still loading.
                if (produtos.isEmpty() && !isSearching) {
                    item { Text("Nenhum registro encontrado", Modifier.fillMaxWidth().padding(32.dp), Color.Gray, textAlign = TextAlign.Center) }
                }
                // The spinner is added after the product rows. During a page load it appears below
                // the existing items and becomes the last item counted by the end-of-list check.
                if (isSearching) {
                    item { CircularProgressIndicator(Modifier.padding(16.dp)) }
                }
            }
        }
    }
}

/**
 * Draws one product as a card: an ID and optional GTIN header with an edit button, the
 * description, and a shaded row with stock on the left and unit price on the right.
 */
@Composable
fun ProductItem(p: Produto, onEditClick: (String) -> Unit) {
    // The pt-BR locale gives a comma as the decimal separator. preco 12.5 becomes "R$ 12,50", and
    // estoque 3.0 becomes "3,000" on the next line.
    val precoVenda = String.format(Locale("pt", "BR"), "R$ %.2f", p.preco)
    val estoqueUniFisica = String.format(Locale("pt", "BR"), "%.3f", p.estoque)

    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                Arrangement.SpaceBetween,
                Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        "ID: ${p.codigo}",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary
                    )
                    // The GTIN line is skipped when barras is empty, so the header shows only the
                    // ID.
                    if (p.barras.isNotEmpty()) Text(
                        "GTIN: ${p.barras}",
                        fontSize = 11.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
                    )
                }
                // Sends the product's codigo to the edit callback.
                IconButton(onClick = { onEditClick(p.codigo) }) { Icon(Icons.Default.Edit, null) }
            }
            // The description is uppercased when displayed and cut to two lines so long names keep
            // the cards short.
            Text(
                p.descricao.uppercase(),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                modifier = Modifier.padding(vertical = 4.dp)
            )

            Spacer(Modifier.height(8.dp))

            Row(
                Modifier.fillMaxWidth()
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                        RoundedCornerShape(8.dp)
                    )
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The stock column and the price column both have weight 1f, so they split the row
                // width equally.
                Column(Modifier.weight(1f)) {
                    Text("ESTOQUE", fontSize = 10.sp, fontWeight = FontWeight.Light)
                    Row(verticalAlignment = Alignment.Bottom) {
                        // When estoque is zero or negative, the number is drawn in the fixed color
                        // instead of onSurface. For example, 0.0 and -2.5 both use the fixed
                        // color.
                        Text(
                            estoqueUniFisica,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = if (p.estoque <= 0.0) Color(
                                0xFFD32F2F
                            ) else MaterialTheme.colorScheme.onSurface
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            p.unidade.uppercase(),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(
                                bottom = 1.dp
                            )
                        )
                    }
                }
                // End alignment places the price label and value against the card's right edge.
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.End) {
                    Text("PREÇO UNITÁRIO", fontSize = 10.sp, fontWeight = FontWeight.Light)
                    Text(
                        precoVenda,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.ExtraBold,
                        color = Color(0xFF2E7D32)
                    )
                }
            }
        }
    }
}
