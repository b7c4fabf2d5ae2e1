package br.com.dalroza.terminal.utils

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class DateTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        // 1. Extrai apenas os números atuais
        val trimmed = text.text.filter { it.isDigit() }.take(8)

        // 2. Descobre o tamanho para saber onde estamos digitando
        val len = trimmed.length

        val annotatedString = AnnotatedString.Builder().apply {
            trimmed.forEachIndexed { i, c ->
                append(c)
                // With exactly 7 digits the slashes follow indices 0 and 2 ("1234567" ->
                // "1/23/4567"); otherwise they follow 1 and 3 ("12345678" -> "12/34/5678").
                if (len == 7) {
                    // Se tem 7 números, a primeira barra é na 1ª casa (índice 0)
                    // e a segunda barra na 3ª casa (índice 2)
                    if (i == 0 || i == 2) append("/")
                } else {
                    // Padrão normal: barras na 2ª casa (índice 1) e na 4ª casa (índice 3)
                    if (i == 1 || i == 3) append("/")
                }
            }
        }.toAnnotatedString()

        val offsetMap = object : OffsetMapping {
            // Must match the slash positions above: for 7 digits, original offsets past 1 and 3
            // shift by one slash each; otherwise past 2 and 4.
            override fun originalToTransformed(offset: Int): Int {
                return when {
                    offset <= 0 -> offset
                    len == 7 -> when {
                        offset > 3 -> offset + 2
                        offset > 1 -> offset + 1
                        else -> offset
                    }
                    else -> when {
                        offset > 4 -> offset + 2 // Adiciona 2 barras (fim da digitação)
                        offset > 2 -> offset + 1 // +1 barra
                        else -> offset           // sem barras
                    }
                }
            }

            // Inverse of the map above: slashes sit at transformed indices 1 and 4 for 7 digits, 2
            // and 5 otherwise.
            override fun transformedToOriginal(offset: Int): Int {
                return when {
                    offset <= 0 -> offset
                    len == 7 -> when {
                        offset > 4 -> offset - 2
                        offset > 1 -> offset - 1
                        else -> offset
                    }
                    else -> when {
                        offset > 5 -> offset - 2
                        offset > 2 -> offset - 1
                        else -> offset
                    }
                }
            }
        }

        return TransformedText(annotatedString, offsetMap)
    }
}
