/*
 * Keeps a Compose-observable copy of the company list read from PrefsHelper. Saving, deleting and
 * choosing the active company each write through prefs and then re-read the whole list, so the UI
 * shows whatever prefs now returns. empresaSendoEditada is set only by outside code.
 */
package br.com.dalroza.terminal.ui.viewmodels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import br.com.dalroza.terminal.PrefsHelper
import br.com.dalroza.terminal.models.EmpresaConfig

class ConfigViewModel(private val prefs: PrefsHelper) : ViewModel() {

    /**
     * Read once at construction and replaced only by atualizarLista, so changes made to prefs
     * elsewhere appear only after a call.
     */
    var listaEmpresas by mutableStateOf(prefs.getListaEmpresas())
        private set

    var empresaSendoEditada by mutableStateOf<EmpresaConfig?>(null)

    fun atualizarLista() {
        listaEmpresas = prefs.getListaEmpresas()
    }

    fun salvarEmpresa(empresa: EmpresaConfig) {
        prefs.adicionarOuAtualizarEmpresa(empresa)
        atualizarLista()
    }

    fun excluirEmpresa(cnpj: String) {
        prefs.excluirEmpresa(cnpj)
        atualizarLista()
    }

    fun selecionarEmpresa(cnpj: String) {
        prefs.setEmpresaAtiva(cnpj)
        atualizarLista()
    }
}
