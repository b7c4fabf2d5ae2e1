/*
 * Lets a lazy list query an EmpresaConfig content type by index; i must index items.
 */
package br.com.dalroza.terminal.screens

import br.com.dalroza.terminal.models.EmpresaConfig

internal class ConfigEmpresaContentType(
    private val contentType: (EmpresaConfig) -> Any?,
    private val items: List<EmpresaConfig>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
