/*
 * Enumerates three PDF handling choices: VISUALIZAR, COMPARTILHAR and NENHUMA.
 */
package br.com.dalroza.terminal.utils.pdf

enum class PdfAction {
    VISUALIZAR, COMPARTILHAR, NENHUMA
}
