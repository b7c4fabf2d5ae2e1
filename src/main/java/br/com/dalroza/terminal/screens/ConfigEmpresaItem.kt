/*
 * Renders one EmpresaConfig row of a lazy list as an EmpresaCard with select, edit and delete
 * actions. Select and delete pass the item's cnpj to the view model. Edit stores the whole item in
 * the view model and raises the shared showDialog flag.
 */
package br.com.dalroza.terminal.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import br.com.dalroza.terminal.models.EmpresaConfig
import br.com.dalroza.terminal.ui.viewmodels.ConfigViewModel

internal class ConfigEmpresaItem(
    private val items: List<EmpresaConfig>,
    private val viewModel: ConfigViewModel,
    private val showDialog: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val config = items[i]
        // Remembered per view model and item, so EmpresaCard gets stable lambdas across
        // recompositions.
        val onSelect = remember(viewModel, config) {
            { viewModel.selecionarEmpresa(config.cnpj) }
        }
        val onEdit = remember(viewModel, config) {
            {
                // Set before the flag turns true, so the edited item is already in place.
                viewModel.empresaSendoEditada = config
                showDialog.value = true
            }
        }
        val onDelete = remember(viewModel, config) {
            { viewModel.excluirEmpresa(config.cnpj) }
        }
        EmpresaCard(
            config,
            onSelect,
            onEdit,
            onDelete
        )
    }
}
