/*
 * Lists the configured companies and edits them in a dialog, with ConfigViewModel as the single
 * store. The list comes from vm.listaEmpresas, the record under edit from vm.empresaSendoEditada,
 * and saving goes through vm.salvarEmpresa. One showDialog flag opens the dialog; the add button
 * clears empresaSendoEditada first so the dialog opens empty, and the flag is also handed to
 * ConfigEmpresaItem along with the list and view model. The dialog is composed only while the flag
 * is set, so each opening starts from the record then under edit.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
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
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.dalroza.terminal.models.EmpresaConfig
import br.com.dalroza.terminal.ui.viewmodels.ConfigViewModel

/**
 * The companies this terminal can access: add, edit, delete and pick the active one, then
 * "ACESSAR TERMINAL" connects to it. mensagemErro is the error that sent the user back here.
 */
@Composable
fun ConfigScreen(vm: ConfigViewModel, onConfigurar: () -> Unit, mensagemErro: String = "") {
    // Kept as a MutableState object rather than a delegated var, because the same instance is
    // passed into ConfigEmpresaItem as well as read here.
    val showDialog = remember { mutableStateOf(false) }
    val lista = vm.listaEmpresas
    // Rebuilt only when lista or vm changes, so the item factory always holds the current list.
    val itemContent = remember(lista, vm) { ConfigEmpresaItem(lista, vm, showDialog) }

    if (showDialog.value) {
        // Saving calls vm.salvarEmpresa before closing; dismissing closes without touching the
        // view model.
        EmpresaDialog(
            editando = vm.empresaSendoEditada,
            onDismiss = { showDialog.value = false },
            onSalvar = {
                vm.salvarEmpresa(it)
                showDialog.value = false
            }
        )
    }

    Scaffold(
        topBar = configTopAppBar,
        floatingActionButton = {
            FloatingActionButton(
                onClick = {
                    vm.empresaSendoEditada = null
                    showDialog.value = true
                },
                modifier = Modifier.semantics { contentDescription = "Adicionar empresa" },
                content = addIcon
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Shown only for a non-empty message, above the list.
            if (mensagemErro.isNotEmpty()) {
                Text(mensagemErro, color = Color(0xFFD32F2F), fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            }
            // The empty notice appears in addition to the LazyColumn, which then takes the
            // remaining space with nothing in it.
            if (lista.isEmpty()) {
                Text("Nenhuma empresa cadastrada", color = Color.Gray, modifier = Modifier.padding(24.dp))
            }
            // weight(1f) gives the list all the space left over, which keeps the access button at
            // the bottom.
            LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The count, the key and the content type are all built from the same lista; the
                // key comes from ConfigEmpresaItemKey given a cnpj selector.
                items(
                    count = lista.size,
                    key = ConfigEmpresaItemKey({ it.cnpj }, lista),
                    contentType = ConfigEmpresaContentType(ConfigEmpresaNoContentType, lista)
                ) { i -> itemContent(this, i) }
            }
            // Connecting is left to onConfigurar; this screen does not check here that a company
            // is selected.
            Button(
                onClick = onConfigurar,
                modifier = Modifier.fillMaxWidth().padding(16.dp).height(58.dp),
                shape = RoundedCornerShape(16.dp),
                content = accessTerminalButtonContent
            )
        }
    }
}

/**
 * Add (editando null) or edit dialog. The CNPJ identifies the company, so it is fixed while
 * editing, and the company keeps its selection.
 */
@Composable
private fun EmpresaDialog(editando: EmpresaConfig?, onDismiss: () -> Unit, onSalvar: (EmpresaConfig) -> Unit) {
    val clipboard = LocalClipboardManager.current
    // Remembered without keys, which works because the dialog leaves composition each time it
    // closes, so the next opening reads editando afresh.
    var cnpj by remember { mutableStateOf(editando?.cnpj ?: "") }
    var nome by remember { mutableStateOf(editando?.nomeEmpresa ?: "") }
    var token by remember { mutableStateOf(editando?.token ?: "") }
    var temaEscuro by remember { mutableStateOf(editando?.temaEscuro ?: false) }

    // Save builds the company from the fields as typed, with no check for blanks here, and keeps
    // the old selecionada flag, or false for a new company.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (editando == null) "Nova Empresa" else "Editar Empresa", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // In edit mode the CNPJ is read-only and its paste button is hidden. When adding,
                // paste replaces the field with the clipboard text trimmed of spaces, and a
                // clipboard without text leaves the field unchanged.
                OutlinedTextField(
                    value = cnpj, onValueChange = { cnpj = it },
                    label = cnpjLabel, singleLine = true, readOnly = editando != null,
                    trailingIcon = { if (editando == null) IconButton(onClick = { clipboard.getText()?.let { cnpj = it.text.trim() } }, content = pasteCnpjIcon) },
                    shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = nome, onValueChange = { nome = it },
                    label = companyNameLabel, singleLine = true,
                    shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth()
                )
                // The token can be pasted in both modes and is trimmed the same way.
                OutlinedTextField(
                    value = token, onValueChange = { token = it },
                    label = accessTokenLabel, singleLine = true,
                    trailingIcon = { IconButton(onClick = { clipboard.getText()?.let { token = it.text.trim() } }, content = pasteTokenIcon) },
                    shape = RoundedCornerShape(12.dp), modifier = Modifier.fillMaxWidth()
                )
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Tema escuro", modifier = Modifier.weight(1f))
                    Switch(checked = temaEscuro, onCheckedChange = { temaEscuro = it })
                }
                Spacer(Modifier.height(4.dp))
            }
        },
        confirmButton = {
            Button(
                onClick = { onSalvar(EmpresaConfig(cnpj, token, nome, editando?.selecionada ?: false, temaEscuro)) },
                content = saveButtonContent
            )
        },
        dismissButton = { TextButton(onClick = onDismiss, content = cancelButtonContent) },
        containerColor = MaterialTheme.colorScheme.surface
    )
}
