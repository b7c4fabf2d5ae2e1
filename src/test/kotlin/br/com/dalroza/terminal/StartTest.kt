/*
 * Checks the first screen MainActivity shows, with and without a stored company.
 */
package br.com.dalroza.terminal

import org.junit.Test

class StartTest : TerminalTestBase() {

    @Test
    fun semEmpresaGuardadaAbreNaConfiguracao() {
        abrirApp()
        esperarTexto("GERENCIAR ACESSOS")
    }

    @Test
    fun comEmpresaGuardadaAbreConectando() {
        guardarEmpresa()
        // The upgrade is never answered, so the app cannot get past authentication while that text
        // is awaited.
        server.silencioso = true
        abrirApp()
        esperarTexto("Autenticando", substring = true)
    }
}
