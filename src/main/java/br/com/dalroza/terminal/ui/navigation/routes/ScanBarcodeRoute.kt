/*
 * Handles scanner results in two modes chosen by produtoVM.isScanningForField: writing the code
 * into the codebar of the product being edited, or handing it to the product list. Both callbacks
 * send mainVm.telaAtual back to the screen that opened the scanner and turn scannerAtivo off.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import br.com.dalroza.terminal.screens.ScanBarcodeScreen
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.ProdutoViewModel

@Composable
fun ScanBarcodeRoute(
    mainVm: MainVm,
    produtoVM: ProdutoViewModel
) {
    // Handler para ler código de barras
    val onScan = remember(produtoVM, mainVm) {
        { codigo: String ->
            if (produtoVM.isScanningForField) {
                val p = produtoVM.produtoEmEdicao
                // A null produtoEmEdicao stays null, so the code is dropped but navigation still
                // happens.
                produtoVM.produtoEmEdicao = p?.copy(codebar = codigo)
                mainVm.telaAtual = "EDITAR_PRODUTO"
                produtoVM.isScanningForField = false
            } else {
                produtoVM.onBarcodeLido(codigo)
                mainVm.telaAtual = "PRODUTOS"
            }
            produtoVM.scannerAtivo = false
            Unit
        }
    }

    // Handler para cancelar
    val onCancelar = remember(produtoVM, mainVm) {
        {
            produtoVM.scannerAtivo = false
            // The destination is read before the flag is cleared on the next line; swapping them
            // would always return to PRODUTOS.
            mainVm.telaAtual = if (produtoVM.isScanningForField) "EDITAR_PRODUTO" else "PRODUTOS"
            produtoVM.isScanningForField = false
            Unit
        }
    }

    ScanBarcodeScreen(onScan = onScan, onCancelar = onCancelar)
}
