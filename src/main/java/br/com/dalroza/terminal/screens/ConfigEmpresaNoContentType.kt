package br.com.dalroza.terminal.screens

// contentType padrão: nenhum tipo de conteúdo por item.
internal object ConfigEmpresaNoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(o: Any?): Nothing? = null
}
