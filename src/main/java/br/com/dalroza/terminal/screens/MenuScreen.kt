/*
 * Builds the home screen inside a modal navigation drawer. One list of options feeds both the
 * drawer entries and the two-column tile grid. Each option reports a route string through
 * onMenuClick, calls a navigation callback before doing so, or logs out. On first composition the
 * screen asks the caller to load sales, received and payable figures and notifications, and it
 * only displays valorVendas and notificacoes as passed in. The drawer state and a remembered
 * coroutine scope drive opening and closing, and the same isOpen flag decides whether the drawer
 * or the menu is exposed to accessibility services.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MonetizationOn
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.RequestQuote
import androidx.compose.material.icons.filled.ShowChart
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.dalroza.terminal.models.NotificacaoItem
import br.com.dalroza.terminal.session.SessionManager
import kotlinx.coroutines.launch

/**
 * Pairs a label, an icon and an action so one entry can be drawn both as a drawer item and as a
 * tile.
 */
private class MenuOpcao(val rotulo: String, val icone: ImageVector, val acao: () -> Unit)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MenuScreen(valorVendas: String, notificacoes: List<NotificacaoItem>, onCarregarVendas: () -> Unit, onCarregarRecebidos: () -> Unit, onCarregarPagar: () -> Unit, onCarregarNotificacoes: () -> Unit, onLogoutClick: () -> Unit, onMenuClick: (String) -> Unit, onNavigateToLucro: () -> Unit, onNavigateToCaixas: () -> Unit) {
    /**
     * Remembered, so the drawer stays open or closed across recompositions; it starts closed.
     */
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    /**
     * Scope tied to this composable for the suspending open and close calls; its coroutines are
     * cancelled when the screen leaves composition.
     */
    val scope = rememberCoroutineScope()

    /**
     * With a Unit key the four loads run once, in this order, when the screen enters composition,
     * not on recomposition; leaving the screen and coming back runs them again.
     */
    LaunchedEffect(Unit) {
        onCarregarVendas()
        onCarregarRecebidos()
        onCarregarPagar()
        onCarregarNotificacoes()
    }

    /**
     * Rebuilt on each recomposition, so the actions always call the current callbacks. The order
     * here is both the drawer order and the tile order; the tiles are read left to right in rows
     * of two.
     */
    val opcoes = listOf(
        MenuOpcao("Produtos", Icons.Default.Inventory) { onMenuClick("PRODUTOS") },
        MenuOpcao("Clientes", Icons.Default.People) { onMenuClick("CLIENTES") },
        MenuOpcao("Orçamentos", Icons.Default.Description) { onMenuClick("ORCAMENTOS_LIST") },
        MenuOpcao("Vendas do Dia", Icons.Default.PointOfSale) { onMenuClick("VENDAS_DETALHE") },
        MenuOpcao("Gráficos", Icons.Default.BarChart) {
            // The navigation callback is called before onMenuClick reports GRAFICOS.
            onNavigateToLucro()
            onMenuClick("GRAFICOS")
        },
        MenuOpcao("Caixas", Icons.Default.AccountBalanceWallet) {
            // Same order as Gráficos: onNavigateToCaixas runs first, then LISTA_CAIXAS is
            // reported.
            onNavigateToCaixas()
            onMenuClick("LISTA_CAIXAS")
        },
        MenuOpcao("Contas a Receber", Icons.Default.RequestQuote) { onMenuClick("RECEBIMENTOS_RESUMO") },
        MenuOpcao("Contas a Pagar", Icons.Default.Payments) { onMenuClick("PAGAMENTOS_RESUMO") },
        MenuOpcao("Lucro e Custo", Icons.Default.ShowChart) { onMenuClick("LUCRO_CUSTO") },
        MenuOpcao("Sair", Icons.AutoMirrored.Filled.ExitToApp, onLogoutClick)
    )

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            // While closed the sheet lies off screen; its items carry no semantics then, so each
            // tile label is found once on the menu.
            ModalDrawerSheet(modifier = if (drawerState.isOpen) Modifier else Modifier.clearAndSetSemantics { }) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The company name is read from SessionManager at composition and takes the
                    // spare width, pushing the close button to the end of the header.
                    Text(
                        SessionManager.getEmpresaNome(),
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp,
                        modifier = Modifier.weight(1f)
                    )
                    // Closing suspends, so it is launched in the remembered scope rather than
                    // called straight from the click handler.
                    IconButton(onClick = { scope.launch { drawerState.drawerHeaderCloseDrawer() } }) {
                        Icon(Icons.Default.Close, contentDescription = "Fechar menu")
                    }
                }
                HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
                // The option list scrolls on its own, below the fixed header.
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // No drawer entry is ever shown as selected, because selected is fixed to
                    // false.
                    opcoes.forEach { opcao ->
                        NavigationDrawerItem(
                            label = { Text(opcao.rotulo) },
                            icon = { Icon(opcao.icone, contentDescription = null) },
                            selected = false,
                            onClick = {
                                scope.launch {
                                    // The option's action runs in the same coroutine only after
                                    // the close call returns, so the action follows the close
                                    // instead of running alongside it.
                                    drawerState.drawerContentCloseDrawer()
                                    opcao.acao()
                                }
                            },
                            modifier = Modifier.padding(horizontal = 12.dp)
                        )
                    }
                }
            }
        }
    ) {
        Scaffold(
            // The menu behind an open drawer is inert; its labels leave the semantics tree then.
            modifier = if (drawerState.isOpen) Modifier.clearAndSetSemantics { } else Modifier,
            topBar = {
                CenterAlignedTopAppBar(
                    title = {
                        Text("Olá, ${SessionManager.getNomeUsuario()}", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    },
                    navigationIcon = {
                        IconButton(onClick = { scope.launch { drawerState.menuScreenOpenDrawer() } }) {
                            // The menu glyph is drawn at 35 dp, larger than the 32 dp tile icons.
                            Icon(Icons.Default.Menu, contentDescription = "Abrir menu", modifier = Modifier.size(35.dp))
                        }
                    }
                )
            }
        ) { padding ->
            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // One card holds today's sales figure and, below a divider, the notification list.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The icon tint matches the color of the sales figure below it.
                            Icon(Icons.Default.MonetizationOn, contentDescription = null, tint = Color(0xFF2E7D32))
                            Spacer(Modifier.size(8.dp))
                            Text("Vendas de hoje", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                        }
                        // valorVendas is printed as given, so any currency formatting comes from
                        // the caller.
                        Text(valorVendas, color = Color(0xFF2E7D32), fontWeight = FontWeight.ExtraBold, fontSize = 28.sp)

                        HorizontalDivider(
                            modifier = Modifier.padding(vertical = 8.dp),
                            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Notifications, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                            Spacer(Modifier.size(8.dp))
                            Text("Notificações", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                        }
                        // An empty list shows a placeholder line; the loop below then draws
                        // nothing.
                        if (notificacoes.isEmpty()) {
                            Text("Nenhuma notificação", color = Color.Gray, fontSize = 12.sp)
                        }
                        notificacoes.forEach { notificacao ->
                            Column(modifier = Modifier.padding(top = 6.dp)) {
                                // Each notification shows its tipo, uppercased, as a small heading
                                // above its text.
                                Text(notificacao.tipo.uppercase(), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                                Text(notificacao.texto, fontSize = 14.sp)
                            }
                        }
                    }
                }

                // chunked(2) splits the options into rows of two; ten options give five full rows,
                // and an odd count would leave one option alone in the last row.
                opcoes.chunked(2).forEach { linha ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        linha.forEach { opcao ->
                            MenuTile(opcao, Modifier.weight(1f))
                        }
                        // A lone tile gets a weighted Spacer beside it, so it keeps half the width
                        // instead of stretching across the row.
                        if (linha.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

@Composable
private fun MenuTile(opcao: MenuOpcao, modifier: Modifier) {
    // Tiles call the action directly; only the drawer path closes the drawer first.
    Card(
        onClick = opcao.acao,
        modifier = modifier.height(96.dp),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // The icon and label are centered both ways within the 96 dp card height.
        Column(
            modifier = Modifier.fillMaxSize().padding(8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon has no description because the label below names the option.
            Icon(opcao.icone, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(32.dp))
            Spacer(Modifier.height(6.dp))
            Text(opcao.rotulo, fontWeight = FontWeight.Bold, fontSize = 13.sp)
        }
    }
}
