/*
 * Covers fingerprint login and the wait for an offline point of sale, both under Robolectric
 * against the test server. The fingerprint prompt is answered through ShadowBiometricPrompt once
 * esperarLeitor sees that the app has opened one. The point-of-sale countdown is driven by
 * avancar, which steps the main looper's clock one second at a time, so the screen's remaining
 * seconds can be read and the server's pdvOffline flag switched between steps.
 */
package br.com.dalroza.terminal

import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Looper
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import standin.StandInServer
import java.time.Duration

/**
 * Fingerprint and point of sale offline. The fingerprint sensor is a device: Robolectric's
 * BiometricManager shadow says one is enrolled, and the test answers the prompt the app opened.
 */
class BiometriaPdvTest : TerminalTestBase() {

    private fun main() = shadowOf(Looper.getMainLooper())

    /**
     * Each step moves the looper's clock 1 s, gives other threads 100 ms of real time to post
     * their replies, then runs what they posted.
     */
    private fun avancar(segundos: Long) = repeat(segundos.toInt()) {
        main().idleFor(Duration.ofSeconds(1))
        Thread.sleep(100)
        main().idle()
    }

    /**
     * Checks once without waiting, for asserting that a text is absent.
     */
    private fun aberto(texto: String) = compose.onAllNodes(hasText(texto, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** Waits until the app has opened the fingerprint prompt. */
    private fun esperarLeitor() = compose.waitUntil(15_000) { main().idle(); ShadowBiometricPrompt.getCurrentPrompt() != null }

    private fun digitarLogin() {
        compose.onNodeWithText("Operador").performTextInput(StandInServer.USUARIO.toString())
        compose.onNodeWithText("Senha").performTextInput(StandInServer.SENHA)
    }

    @Test
    fun registraADigitalEDepoisEntraSoComEla() {
        // Makes the shadowed BiometricManager report that the device can authenticate.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        guardarEmpresa()
        abrirApp()
        esperarTexto("Registrar biometria no acesso")
        esperarAutenticacao()
        digitarLogin()
        // The biometric switch is the login's only toggleable node; ticking it makes the login
        // offer to activate the fingerprint afterwards.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("ENTRAR").performScrollTo().performClick()
        esperarTexto("ATIVAR BIOMETRIA")
        compose.onNodeWithText("ATIVAR BIOMETRIA").performClick()
        esperarLeitor()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        esperarTexto(StandInServer.NOME_USUARIO, substring = true)
        assertTrue(prefs.getUsuarioLogadoAtual()!!.biometriaAtiva)

        // Next time: no password field; a failed reading keeps the login closed, a good one opens it.
        cenario?.close()
        abrirApp()
        esperarTexto("Toque para entrar")
        esperarAutenticacao()
        // With biometria active the password field is not shown at all.
        assertFalse(aberto("Senha"))
        esperarLeitor()
        // A lockout error leaves the login closed on the same screen.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Bloqueado")
        main().idle()
        compose.onNodeWithText("Toque para entrar").assertExists()
        // The clickable node beside "Toque para entrar" opens a fresh prompt.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("Toque para entrar"))).performScrollTo().performClick()
        esperarLeitor()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        esperarTexto(StandInServer.NOME_USUARIO, substring = true)
    }

    @Test
    fun pdvVoltaDuranteAContagemEOLoginSegue() {
        guardarEmpresa()
        abrirApp()
        esperarTexto("ENTRAR")
        esperarAutenticacao()
        server.pdvOffline = true
        digitarLogin()
        compose.onNodeWithText("ENTRAR").performScrollTo().performClick()
        esperarTexto("Aguardando PDV")
        // Two seconds in, the counter reads 13 s, so it started from 15 s.
        avancar(2)
        esperarTexto("(13s)", substring = true)
        server.pdvOffline = false
        avancar(1) // 12 s: the login is sent again
        esperarTexto(StandInServer.NOME_USUARIO, substring = true)
        assertFalse(aberto("Aguardando PDV"))
    }

    @Test
    fun pdvQueNaoVoltaTerminaNaReconexao() {
        guardarEmpresa()
        abrirApp()
        esperarTexto("ENTRAR")
        esperarAutenticacao()
        server.pdvOffline = true
        digitarLogin()
        compose.onNodeWithText("ENTRAR").performScrollTo().performClick()
        esperarTexto("Aguardando PDV")
        // Fourteen seconds still show the wait; the fifteenth ends it with the connection error
        // instead of a login.
        avancar(14)
        assertTrue(aberto("Aguardando PDV"))
        avancar(1)
        esperarTexto("Não foi possível estabelecer comunicação com o sistema local", substring = true)
        assertFalse(aberto("Aguardando PDV"))
    }
}
