/*
 * Connects the generic table-list screen to the client and product editing forms. The screen is
 * driven by the shared `mainVm.telaAtual` value. `tabelaVM.acaoTabelaAtual` must already be set
 * before this screen opens, because it decides which field the picked row fills. The chosen row is
 * copied into `clienteEmEdicao` or `produtoEmEdicao`, and the app then switches back to the
 * matching edit screen.
 */
package br.com.dalroza.terminal.ui.navigation.routes

import androidx.compose.runtime.Composable
import br.com.dalroza.terminal.screens.TabelaListScreen
import br.com.dalroza.terminal.ui.viewmodels.ClienteDetalhadoViewModel
import br.com.dalroza.terminal.ui.viewmodels.MainVm
import br.com.dalroza.terminal.ui.viewmodels.ProdutoViewModel
import br.com.dalroza.terminal.ui.viewmodels.TabelaViewModel

@Composable
fun SearchGenericoRoute(
    mainVm: MainVm,
    tabelaVM: TabelaViewModel,
    produtoVM: ProdutoViewModel,
    clienteDetalhadoVM: ClienteDetalhadoViewModel
) {
    TabelaListScreen(
        viewModel = tabelaVM,
        onBack = {
            mainVm.telaAtual = mainVm.telaDeRetorno ?: "MENU"
        },
        onSelect = { itemTabela ->
            if (tabelaVM.acaoTabelaAtual == "GET_LIST_MUNICIPIO") {
                // Ponte entre TabelaGeral e o ClienteDetalhado
                clienteDetalhadoVM.clienteEmEdicao = clienteDetalhadoVM.clienteEmEdicao?.copy(
                    codigoCidade = itemTabela.codigo,
                    nomeCidade = itemTabela.descricao,
                    uf = itemTabela.excessao
                )
                mainVm.telaAtual = "EDITAR_CLIENTE"

            } else {
                // Any unlisted action leaves the product as it was but still returns to
                // `EDITAR_PRODUTO`.
                produtoVM.produtoEmEdicao = when (tabelaVM.acaoTabelaAtual) {

                    "GET_LIST_CST_ICMS" -> {
                        produtoVM.produtoEmEdicao?.copy(cstIcms = itemTabela.codigo)
                    }

                    "GET_LIST_IPI" -> {
                        produtoVM.produtoEmEdicao?.copy(cstIpi = itemTabela.codigo)
                    }

                    // O NCM leva junto a exceção do item selecionado
                    "GET_LIST_NCM" -> {
                        produtoVM.produtoEmEdicao?.copy(
                            ncm = itemTabela.codigo,
                            exNcm = itemTabela.excessao
                        )
                    }

                    "GET_LIST_PIS" -> produtoVM.produtoEmEdicao?.copy(cstPis = itemTabela.codigo)
                    "GET_LIST_CFOP" -> produtoVM.produtoEmEdicao?.copy(cfopVenda = itemTabela.codigo)
                    "GET_LIST_CEST" -> produtoVM.produtoEmEdicao?.copy(cest = itemTabela.codigo.toIntOrNull() ?: 0)
                    "GET_LIST_CST_IBS" -> {
                        // The stored value joins code and description, so codigo "01" with
                        // descricao "X" becomes "01-X", and the comparison below uses that same
                        // format.
                        val composto = "${itemTabela.codigo}-${itemTabela.descricao}"

                        // Se a pessoa trocou o CST, limpa a classificação. Se manteve, guarda a classificação que já estava lá!
                        val isTrocouCst = produtoVM.produtoEmEdicao?.cstIbsCbs != composto
                        // This parses as `if (trocou) "" else (classTrib ?: "")`. If no product is
                        // loaded, `isTrocouCst` is true, but the `copy` call still yields null.
                        val classTribGuardada = if (isTrocouCst) "" else produtoVM.produtoEmEdicao?.classTrib ?: ""

                        produtoVM.produtoEmEdicao?.copy(
                            cstIbsCbs = composto,
                            classTrib = classTribGuardada
                        )
                    }
                    "GET_LIST_CLAS_TRIB" -> produtoVM.produtoEmEdicao?.copy(classTrib = itemTabela.codigo)
                    "GET_LIST_COFINS" -> produtoVM.produtoEmEdicao?.copy(cstCofins = itemTabela.codigo)
                    "GET_LIST_ORI_ICMS" -> produtoVM.produtoEmEdicao?.copy(origemIcms = itemTabela.codigo)

                    else -> produtoVM.produtoEmEdicao
                }
                mainVm.telaAtual = "EDITAR_PRODUTO"
            }
        }
    )

}
