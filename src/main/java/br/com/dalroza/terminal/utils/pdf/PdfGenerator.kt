/*
 * Generic contract: gerar builds output from data of type T and returns a nullable Uri.
 */
package br.com.dalroza.terminal.utils.pdf

import android.content.Context
import android.net.Uri

interface PdfGenerator<T> {
    fun gerar(context: Context, dados: T): Uri?
}
