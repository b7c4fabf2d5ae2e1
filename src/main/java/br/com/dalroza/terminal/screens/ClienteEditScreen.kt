/*
 * Edits one client record across six tabs without holding a copy of it. Every field change builds
 * a copy of cliente with that one property replaced and hands it to onUpdateCliente, so the fields
 * show whatever cliente the caller passes back next. The tab index and scroll position also live
 * with the caller, through abaAtual/onMudarAba and scrollPos/onSalvarScroll, so the screen can
 * return where it was. Save, delete and the error dialog only call out; deletion asks for
 * confirmation first, and a codigo of "0" marks a record not yet saved.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.dalroza.terminal.components.SquareMenuButton
import br.com.dalroza.terminal.models.ClienteDetalhado
import br.com.dalroza.terminal.utils.DateTransformation
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Tab titles in order; a title's position is the abaAtual value its tab sets, and the when below
 * maps 0 to 4 to the first five and any other index to Convênio.
 */
private val abasCliente = listOf("Dados", "Endereço", "Contato", "Crediário", "Conta Corrente", "Convênio")

@Composable
fun ClienteEditScreen(cliente: ClienteDetalhado?, abaAtual: Int, onMudarAba: (Int) -> Unit, scrollPos: Int, onSalvarScroll: (Int) -> Unit, erro: String?, onLimparErro: () -> Unit, onVoltar: () -> Unit, onSalvar: (ClienteDetalhado) -> Unit, onExcluir: (String) -> Unit, onConsultarTabela: (String) -> Unit, onAbrirTela: (String) -> Unit, onUpdateCliente: (ClienteDetalhado) -> Unit) {
    // cliente is null until GET_DETAIL_CLIENTE_DET arrives.
    if (cliente == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        // Returning here means the state and effects below are not set up until a record exists.
        return
    }
    // A codigo of "0" means a new record: the title reads "Novo Cliente", the code field shows
    // NOVO and the Excluir button is left out.
    val novo = cliente.codigo == "0"
    // Only opens the confirmation dialog; nothing is deleted until its EXCLUIR button is pressed.
    var confirmarExclusao by remember { mutableStateOf(false) }

    // The position is restored when the screen comes back from the city look-up and saved on leave.
    val scrollState = rememberScrollState(scrollPos)
    // Needed because scrollTo is a suspend function and the tab click handler is not.
    val scope = rememberCoroutineScope()
    DisposableEffect(Unit) { onDispose { onSalvarScroll(scrollState.value) } }

    Scaffold(
        topBar = {
            Column(Modifier.background(MaterialTheme.colorScheme.surface)) {
                CenterAlignedTopAppBar(
                    title = { Text(if (novo) "Novo Cliente" else "Cliente ${cliente.codigo}", fontWeight = FontWeight.Bold, fontSize = 18.sp) },
                    navigationIcon = {
                        IconButton(onClick = onVoltar) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Voltar") }
                    }
                )
                // selectedTabIndex comes straight from abaAtual, so the highlight moves only after
                // the caller applies onMudarAba.
                ScrollableTabRow(selectedTabIndex = abaAtual, edgePadding = 8.dp) {
                    // Changing tab also resets the scroll to the top, since the new tab shows a
                    // different set of fields in the same column.
                    abasCliente.forEachIndexed { i, titulo ->
                        Tab(
                            selected = abaAtual == i,
                            onClick = {
                                onMudarAba(i)
                                scope.launch { scrollState.scrollTo(0) }
                            },
                            text = { Text(titulo) }
                        )
                    }
                }
            }
        },
        bottomBar = {
            BottomAppBar(containerColor = MaterialTheme.colorScheme.surfaceVariant) {
                Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly, Alignment.Top) {
                    // Saves the cliente as last passed in, which already holds every edit sent
                    // through onUpdateCliente; no check runs here.
                    SquareMenuButton(Icons.Default.Save, "Salvar", onClick = { onSalvar(cliente) })
                    if (!novo) SquareMenuButton(Icons.Default.Delete, "Excluir", onClick = { confirmarExclusao = true })
                    SquareMenuButton(Icons.Default.ExitToApp, "Sair", onClick = onVoltar)
                }
            }
        }
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceContainerLowest)
                .verticalScroll(scrollState)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Short alias used by the field callbacks; each callback copies from this snapshot of
            // the current composition.
            val c = cliente
            // Index 5 and any out-of-range index fall through to the Convênio fields in the else
            // branch.
            when (abaAtual) {
                0 -> {
                    // Read-only with a no-op callback, so the code cannot be edited from this
                    // screen.
                    CampoCliente("Código", if (novo) "NOVO" else c.codigo, somenteLeitura = true) {}
                    CampoCliente("Nome", c.nome) { onUpdateCliente(c.copy(nome = it)) }
                    CampoCliente("Fantasia", c.fantasia) { onUpdateCliente(c.copy(fantasia = it)) }
                    // Keeps one upper-case letter. Typing "j" into an empty field stores "J", but
                    // typing after an existing "F" gives "Fj", which take(1) cuts back to "F", so
                    // the old letter must be deleted first.
                    CampoCliente("Pessoa (F/J)", c.pessoa) { onUpdateCliente(c.copy(pessoa = it.uppercase().take(1))) }
                    CampoCliente("CPF / CNPJ", c.cpfCnpj, KeyboardType.Number) { onUpdateCliente(c.copy(cpfCnpj = it)) }
                    CampoCliente("RG", c.rg) { onUpdateCliente(c.copy(rg = it)) }
                    CampoCliente("Inscrição Estadual", c.inscricaoEstadual) { onUpdateCliente(c.copy(inscricaoEstadual = it)) }
                    CampoCliente("Inscrição Municipal", c.inscricaoMunicipal) { onUpdateCliente(c.copy(inscricaoMunicipal = it)) }
                    // Digits only (ddMMyyyy); DateTransformation draws the slashes.
                    CampoCliente("Nascimento", c.nascimento, KeyboardType.Number, DateTransformation()) {
                        // Example: pasting "12/03/1999" stores "12031999"; a ninth digit is
                        // dropped by take(8).
                        onUpdateCliente(c.copy(nascimento = it.filter { ch -> ch.isDigit() }.take(8)))
                    }
                    CampoCliente("Tipo", c.tipo) { onUpdateCliente(c.copy(tipo = it)) }
                    CampoCliente("Pai", c.pai) { onUpdateCliente(c.copy(pai = it)) }
                    CampoCliente("Mãe", c.mae) { onUpdateCliente(c.copy(mae = it)) }
                    // Switches write the Boolean straight into the copy, with no confirmation.
                    ChaveCliente("Inativo", c.inativo) { onUpdateCliente(c.copy(inativo = it)) }
                    ChaveCliente("Produtor", c.produtor) { onUpdateCliente(c.copy(produtor = it)) }
                    ChaveCliente("Consumidor Final", c.consumidorFinal) { onUpdateCliente(c.copy(consumidorFinal = it)) }
                }
                1 -> {
                    CampoCliente("CEP", c.cep, KeyboardType.Number) { onUpdateCliente(c.copy(cep = it)) }
                    CampoCliente("Endereço", c.endereco) { onUpdateCliente(c.copy(endereco = it)) }
                    CampoCliente("Número", c.enderecoNumero) { onUpdateCliente(c.copy(enderecoNumero = it)) }
                    CampoCliente("Complemento", c.complemento) { onUpdateCliente(c.copy(complemento = it)) }
                    CampoCliente("Bairro", c.bairro) { onUpdateCliente(c.copy(bairro = it)) }
                    CampoCliente("Referência", c.referencia) { onUpdateCliente(c.copy(referencia = it)) }
                    // The city comes only from the look-up, which writes codigoCidade, nomeCidade and uf back.
                    OutlinedTextField(
                        value = if (c.nomeCidade.isBlank()) "" else "${c.codigoCidade} - ${c.nomeCidade}",
                        onValueChange = {},
                        readOnly = true,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Label("Cidade") },
                        shape = RoundedCornerShape(12.dp),
                        singleLine = true,
                        trailingIcon = {
                            IconButton(onClick = {
                                onConsultarTabela("GET_LIST_MUNICIPIO")
                                onAbrirTela("SEARCH_GENERICO")
                            }) { Icon(Icons.Default.Search, "Consultar cidade") }
                        }
                    )
                    // Read-only with a no-op callback, so UF changes only when the caller passes a
                    // cliente with a new uf.
                    CampoCliente("UF", c.uf, somenteLeitura = true) {}
                    CampoCliente("País", c.pais) { onUpdateCliente(c.copy(pais = it)) }
                }
                2 -> {
                    // Phone and e-mail fields only choose the keyboard; the text is stored exactly
                    // as typed.
                    CampoCliente("Telefone", c.telefone, KeyboardType.Phone) { onUpdateCliente(c.copy(telefone = it)) }
                    CampoCliente("Celular", c.celular, KeyboardType.Phone) { onUpdateCliente(c.copy(celular = it)) }
                    CampoCliente("Fax", c.fax, KeyboardType.Phone) { onUpdateCliente(c.copy(fax = it)) }
                    CampoCliente("E-mail", c.email, KeyboardType.Email) { onUpdateCliente(c.copy(email = it)) }
                    // Observação is the only multi-line field on the form.
                    CampoCliente("Observação", c.observacao, linhaUnica = false) { onUpdateCliente(c.copy(observacao = it)) }
                }
                3 -> {
                    CampoCliente("Situação", c.crediarioStatus) { onUpdateCliente(c.copy(crediarioStatus = it)) }
                    // Decimal fields parse on every keystroke; text that does not parse is sent as
                    // 0.0 while the field keeps showing what was typed.
                    CampoDecimal("Limite", c.crediarioLimite) { onUpdateCliente(c.copy(crediarioLimite = it)) }
                    CampoCliente("Vencimento", c.crediarioVencimento) { onUpdateCliente(c.copy(crediarioVencimento = it)) }
                    // Integer fields show 0 as an empty field and keep at most four digits.
                    CampoInteiro("Máximo de Parcelas", c.crediarioMaximoParcelas) { onUpdateCliente(c.copy(crediarioMaximoParcelas = it)) }
                    CampoDecimal("Desconto Máximo (%)", c.percentualMaximoDesconto) { onUpdateCliente(c.copy(percentualMaximoDesconto = it)) }
                    CampoInteiro("Dia Fixo de Pagamento", c.diaFixoPagamento) { onUpdateCliente(c.copy(diaFixoPagamento = it)) }
                }
                4 -> {
                    CampoCliente("Situação", c.contaCorrenteStatus) { onUpdateCliente(c.copy(contaCorrenteStatus = it)) }
                    CampoDecimal("Limite", c.contaCorrenteLimite) { onUpdateCliente(c.copy(contaCorrenteLimite = it)) }
                    CampoCliente("Vencimento", c.contaCorrenteVencimento) { onUpdateCliente(c.copy(contaCorrenteVencimento = it)) }
                }
                else -> {
                    CampoCliente("Número do Convênio", c.numeroConvenio) { onUpdateCliente(c.copy(numeroConvenio = it)) }
                    ChaveCliente("Convênio Principal", c.convenioPrincipal) { onUpdateCliente(c.copy(convenioPrincipal = it)) }
                    CampoCliente("Situação", c.convenioStatus) { onUpdateCliente(c.copy(convenioStatus = it)) }
                    CampoDecimal("Limite", c.convenioLimite) { onUpdateCliente(c.copy(convenioLimite = it)) }
                    CampoCliente("Vencimento", c.convenioVencimento) { onUpdateCliente(c.copy(convenioVencimento = it)) }
                    CampoInteiro("Máximo de Parcelas", c.convenioMaximoParcelas) { onUpdateCliente(c.copy(convenioMaximoParcelas = it)) }
                    CampoInteiro("Dia da Virada", c.convenioDiaVirada) { onUpdateCliente(c.copy(convenioDiaVirada = it)) }
                    CampoInteiro("Dia do Vencimento", c.convenioDiaVencimento) { onUpdateCliente(c.copy(convenioDiaVencimento = it)) }
                }
            }
        }
    }

    if (confirmarExclusao) {
        // Dismissing or cancelling only hides the dialog; confirming hides it first and then
        // passes the codigo to onExcluir.
        AlertDialog(
            onDismissRequest = { confirmarExclusao = false },
            title = { Text("Excluir cliente") },
            text = { Text("Deseja excluir o cliente ${cliente.nome}?") },
            confirmButton = {
                Button(onClick = { confirmarExclusao = false; onExcluir(cliente.codigo) }) { Text("EXCLUIR") }
            },
            dismissButton = { TextButton(onClick = { confirmarExclusao = false }) { Text("CANCELAR") } }
        )
    }

    // The server's refusal (detalhes) as the view model keeps it.
    if (erro != null) {
        // Both the OK button and a dismiss call onLimparErro; the dialog stays until the caller
        // sets erro back to null.
        AlertDialog(
            onDismissRequest = onLimparErro,
            title = { Text("Erro") },
            text = { Text(erro, color = Color(0xFFD32F2F)) },
            confirmButton = { Button(onClick = onLimparErro) { Text("OK") } }
        )
    }
}

/**
 * Shared text field for the form: full width, rounded and controlled by valor, so typed text
 * appears only once the caller feeds it back through valor. Read-only fields still take a
 * callback, passed as a no-op.
 */
@Composable
private fun CampoCliente(
    rotulo: String,
    valor: String,
    teclado: KeyboardType = KeyboardType.Text,
    transformacao: VisualTransformation = VisualTransformation.None,
    somenteLeitura: Boolean = false,
    linhaUnica: Boolean = true,
    onValor: (String) -> Unit
) {
    OutlinedTextField(
        value = valor,
        onValueChange = onValor,
        modifier = Modifier.fillMaxWidth(),
        label = { Label(rotulo) },
        readOnly = somenteLeitura,
        visualTransformation = transformacao,
        keyboardOptions = KeyboardOptions(keyboardType = teclado),
        singleLine = linhaUnica,
        shape = RoundedCornerShape(12.dp)
    )
}

// Numbers keep their own text while typed, so "10," is not lost before the next digit.
@Composable
private fun CampoDecimal(rotulo: String, valor: Double, onValor: (Double) -> Unit) {
    // remember has no key, so valor is formatted only when the field enters composition, e.g.
    // 1234.5 becomes "1234,50"; later changes to valor from outside do not show while the field
    // stays on screen.
    var texto by remember { mutableStateOf(String.format(Locale("pt", "BR"), "%.2f", valor)) }
    CampoCliente(rotulo, texto, KeyboardType.Decimal) {
        texto = it
        // Dots are taken as thousands separators and dropped, then the comma becomes the decimal
        // point: "1.234,5" to "1234,5" to "1234.5" to 1234.5. Text that still will not parse, such
        // as "abc", is reported as 0.0.
        onValor(it.replace(".", "").replace(',', '.').toDoubleOrNull() ?: 0.0)
    }
}

@Composable
private fun CampoInteiro(rotulo: String, valor: Int, onValor: (Int) -> Unit) {
    // Zero is shown as an empty field, so typing "0" alone leaves the field blank.
    CampoCliente(rotulo, if (valor == 0) "" else valor.toString(), KeyboardType.Number) {
        // Non-digits are stripped and only the first four digits kept: "12345" becomes "1234" and
        // then 1234; an empty result is sent as 0.
        onValor(it.filter { ch -> ch.isDigit() }.take(4).toIntOrNull() ?: 0)
    }
}

@Composable
private fun ChaveCliente(rotulo: String, valor: Boolean, onValor: (Boolean) -> Unit) {
    // Label on the left, with the switch pushed to the right edge by SpaceBetween.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(rotulo, fontSize = 14.sp)
        Switch(checked = valor, onCheckedChange = onValor)
    }
}
