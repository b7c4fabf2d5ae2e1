/*
 * Hands a PDF URI to other apps: visualizar starts an ACTION_VIEW intent directly, while
 * compartilhar wraps an ACTION_SEND in a system chooser. Each adds FLAG_ACTIVITY_NEW_TASK to the
 * intent it starts, so a context that is not an Activity can be passed.
 */
package br.com.dalroza.terminal.utils.pdf

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens or shares a PDF through other apps, granting them read access to the FileProvider URI. */
object DocumentViewer {

    fun visualizar(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/pdf")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // If no installed app handles application/pdf, startActivity throws
        // ActivityNotFoundException, which is not caught here and reaches the caller.
        context.startActivity(intent)
    }

    fun compartilhar(context: Context, uri: Uri) {
        val envio = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The chooser is the intent actually started, so it carries the read grant as well as the
        // send it wraps.
        val escolha = Intent.createChooser(envio, "Compartilhar orçamento").apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(escolha)
    }
}
