package br.com.dalroza.terminal.screens

import br.com.dalroza.terminal.models.EmpresaConfig

// Adapta a função de chave por item para uma função por índice.
internal class ConfigEmpresaItemKey(
    private val key: (EmpresaConfig) -> Any,
    private val items: List<EmpresaConfig>,
) : (Int) -> Any {
    /**
     * Maps a list index to the key of the item at that index.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
