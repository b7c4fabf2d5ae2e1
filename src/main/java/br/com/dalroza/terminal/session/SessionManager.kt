package br.com.dalroza.terminal.session

import br.com.dalroza.terminal.models.EmpresaConfig
import br.com.dalroza.terminal.models.EmpresaDados
import br.com.dalroza.terminal.models.UsuarioPersistido

object SessionManager {

    // --- Dados da Sessão ---
    private var empresaAtiva: EmpresaConfig? = null
    private var usuarioAtivo: UsuarioPersistido? = null
    // Objeto para guardar os dados completos da empresa
    var empresaDados: EmpresaDados? = null
        /**
         * Only atualizarSessao writes this; outside code reads it only.
         */
        private set

    /**
     * Atualiza a sessão com os dados da configuração, usuário e opcionalmente com os dados completos da empresa.
     */
    fun atualizarSessao(
        empresa: EmpresaConfig?,
        usuario: UsuarioPersistido?,
        info: EmpresaDados? = null
    ) {
        empresaAtiva = empresa
        usuarioAtivo = usuario
        // Omitting info resets empresaDados to null, not to its previous value.
        empresaDados = info
    }

    // --- Funções de Acesso ---
    fun getCnpj(): String = empresaAtiva?.cnpj ?: ""
    fun getEmpresaNome(): String = empresaAtiva?.nomeEmpresa ?: ""
    /**
     * Without a user this returns 0, and the string getters return "", indistinguishable from real
     * values.
     */
    fun getUserId(): Int = usuarioAtivo?.idUsuario ?: 0
    fun getNomeUsuario(): String = usuarioAtivo?.nome ?: ""
    /**
     * Falls back to "Operador", not "", when no user is set.
     */
    fun getTipoUsuario(): String = usuarioAtivo?.tipo ?: "Operador"
    fun getPerfilUsuario(): String = usuarioAtivo?.perfil ?: ""
    fun getFotoUsuarioBase64(): String? = usuarioAtivo?.foto

    // Acesso direto aos objetos da sessão
    fun getEmpresa(): EmpresaConfig? = empresaAtiva
    fun getUsuario(): UsuarioPersistido? = usuarioAtivo

    /**
     * Limpa o usuário da sessão.
     */
    fun limparSessao() {
        // Only the user is dropped; empresaDados and the company survive logout.
        usuarioAtivo = null
        // Mantém a empresa ativa e os dados da empresa
    }
}
