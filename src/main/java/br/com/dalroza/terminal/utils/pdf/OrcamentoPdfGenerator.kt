/*
 * Renders an OrcamentoDetalhado into a multi-page PDF of 595 by 842 points, writes it to the app
 * cache and returns a FileProvider content Uri, or null when writing fails. gerar moves a running
 * Y coordinate down the page. Before each row or block it checks the space left against limiteY.
 * When that space runs out, it draws the footer, finishes the page, starts a new one and calls
 * iniciarNovaPaginaHeader, which draws the page header and returns the Y where content resumes.
 * The blocks come in a fixed order: item table, totals row, net total, payments, wrapped
 * observations, then the final footer. One Paint is shared by every helper, and each helper
 * changes its text size and fake bold, so each block sets its own style after calling one.
 */
package br.com.dalroza.terminal.utils.pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.util.Base64

import androidx.core.content.FileProvider

import br.com.dalroza.terminal.models.OrcamentoDetalhado
import br.com.dalroza.terminal.session.SessionManager

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrcamentoPdfGenerator : PdfGenerator<OrcamentoDetalhado> {

    // Configurações de Layout
    private val marginX = 40f // Margem esquerda
    /**
     * Lowest baseline that content may reach; desenharRodapeLocal draws its rule at 800 and its
     * text at 815, so stopping at 780 keeps content clear of the footer.
     */
    private val limiteY = 780f

    /**
     * Returns null if writing the file or resolving the Uri throws; the finally block closes the
     * PdfDocument on both paths.
     */
    override fun gerar(context: Context, dados: OrcamentoDetalhado): Uri? {
        val pdfDocument = PdfDocument()
        val paint = Paint()
        val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create()
        var pageNumber = 1
        var currentPage = pdfDocument.startPage(pageInfo)
        var canvas = currentPage.canvas

        // --- CABEÇALHO ---
        var currentY = iniciarNovaPaginaHeader(canvas, paint, pageNumber, dados)
        desenharCabecalhoTabela(paint, canvas, currentY)
        currentY += 5f
        canvas.drawLine(marginX, currentY, 555f, currentY, paint)

        // VARIÁVEIS PARA TOTALIZADORES
        var totalBruto = 0.0
        var totalDesconto = 0.0
        var totalLiquido = 0.0

        // Each row advances 16 points, and the check reserves 20; on overflow the new page repeats
        // both the page header and the column titles.
        dados.itens.forEach { item ->
            if (currentY + 20f > limiteY) {
                desenharRodapeLocal(paint, pageNumber, canvas)
                pdfDocument.finishPage(currentPage)
                pageNumber++
                currentPage = pdfDocument.startPage(pageInfo)
                canvas = currentPage.canvas
                currentY = iniciarNovaPaginaHeader(canvas, paint, pageNumber, dados)
                desenharCabecalhoTabela(paint, canvas, currentY)
                currentY += 5f
                canvas.drawLine(marginX, currentY, 555f, currentY, paint)
            }
            currentY += 16f
            paint.textSize = 8f
            
            // Codes longer than 14 characters become 12 characters plus "..", and descriptions
            // longer than 30 become 27 characters plus "...", so neither text exceeds its
            // character limit.
            val codResumido = if (item.codigo.length > 14) item.codigo.take(12) + ".." else item.codigo
            canvas.drawText(codResumido, marginX, currentY, paint)
            
            val descResumida = if (item.descricao.length > 30) item.descricao.take(27) + "..." else item.descricao
            canvas.drawText(descResumida, 125f, currentY, paint)
            
            canvas.drawText(item.unidade, 295f, currentY, paint)
            
            // The gross value is computed here as unit price times quantity, for example 2 × 10.50
            // = 21.00; the discount and net value are taken as stored on the item and are not
            // derived from it.
            val bruto = item.valorUnitario * item.quantidade
            val desc = item.desconto
            val liquido = item.valorTotal

            totalBruto += bruto
            totalDesconto += desc
            totalLiquido += liquido

            // Locale.GERMANY uses a comma for decimals and a period for grouping, so 1234.5 prints
            // as "1.234,50"; each right edge matches its column title in desenharCabecalhoTabela.
            drawTextAlignedRight(paint, canvas, String.format(Locale.GERMANY, "%.2f", item.quantidade), 335f, currentY)
            drawTextAlignedRight(paint, canvas, String.format(Locale.GERMANY, "%.2f", item.valorUnitario), 385f, currentY)
            drawTextAlignedRight(paint, canvas, String.format(Locale.GERMANY, "%.2f", bruto), 445f, currentY)
            drawTextAlignedRight(paint, canvas, String.format(Locale.GERMANY, "%.2f", desc), 500f, currentY)
            drawTextAlignedRight(paint, canvas, String.format(Locale.GERMANY, "%.2f", liquido), 555f, currentY)
        }

        // --- BLOCO TOTALIZADORES (ITENS) ---
        if (currentY + 25f > limiteY) {
            desenharRodapeLocal(paint, pageNumber, canvas)
            pdfDocument.finishPage(currentPage)
            pageNumber++
            currentPage = pdfDocument.startPage(pageInfo)
            canvas = currentPage.canvas
            currentY = iniciarNovaPaginaHeader(canvas, paint, pageNumber, dados)
        }

        currentY += 8f
        canvas.drawLine(marginX, currentY, 555f, currentY, paint)
        currentY += 12f
        
        // The Paint is shared, so bold is turned back off after the totals to keep later text
        // regular.
        paint.isFakeBoldText = true
        paint.textSize = 8f
        canvas.drawText("TOTALIZADORES:", 125f, currentY, paint)
        drawTextAlignedRight(paint, canvas, String.format(Locale.GERMANY, "%.2f", totalBruto), 445f, currentY)
        drawTextAlignedRight(paint, canvas, String.format(Locale.GERMANY, "%.2f", totalDesconto), 500f, currentY)
        drawTextAlignedRight(paint, canvas, String.format(Locale.GERMANY, "%.2f", totalLiquido), 555f, currentY)
        paint.isFakeBoldText = false

        // --- BLOCO TOTAL GERAL ---
        if (currentY + 35f > limiteY) {
            desenharRodapeLocal(paint, pageNumber, canvas)
            pdfDocument.finishPage(currentPage)
            pageNumber++
            currentPage = pdfDocument.startPage(pageInfo)
            canvas = currentPage.canvas
            currentY = iniciarNovaPaginaHeader(canvas, paint, pageNumber, dados)
        }
        
        currentY += 25f
        paint.isFakeBoldText = true
        paint.textSize = 10.5f
        // The grand total comes from dados.valorTotalOrcamento, not from the summed totalLiquido
        // of the rows above.
        drawTextAlignedRight(paint, canvas, "TOTAL LÍQUIDO: R$ ${String.format(Locale.GERMANY, "%.2f", dados.valorTotalOrcamento)}", 555f, currentY)

        // --- BLOCO PAGAMENTOS ---
        if (dados.pagamentos.isNotEmpty()) {
            // The 50 reserved points cover the 30-point gap, the payments title row and its rule,
            // so a title is not left alone at the bottom of a page.
            if (currentY + 50f > limiteY) {
                desenharRodapeLocal(paint, pageNumber, canvas)
                pdfDocument.finishPage(currentPage)
                pageNumber++
                currentPage = pdfDocument.startPage(pageInfo)
                canvas = currentPage.canvas
                currentY = iniciarNovaPaginaHeader(canvas, paint, pageNumber, dados)
            }

            currentY += 30f
            paint.textSize = 9.5f
            paint.isFakeBoldText = true
            
            // Cabeçalho da tabela de pagamentos
            canvas.drawText("FORMA DE PAGAMENTO / PARCELAS", marginX, currentY, paint)
            canvas.drawText("PARCELA", 220f, currentY, paint)
            canvas.drawText("VENCIMENTO", 340f, currentY, paint)
            drawTextAlignedRight(paint, canvas, "VALOR", 555f, currentY)
            
            currentY += 4f
            canvas.drawLine(marginX, currentY, 555f, currentY, paint)
            
            paint.isFakeBoldText = false
            paint.textSize = 8.5f
            dados.pagamentos.forEach { pgto ->
                val tipoNome = pgto.tipo.uppercase().replace("_", " ")
                val isFinanceiro = tipoNome.contains("PRAZO") || tipoNome.contains("CONVENIO")
                
                // Pula pagamento a prazo/convênio com parcela 0
                if (isFinanceiro && pgto.parcela == 0) return@forEach

                // On a continuation page, the payments titles are redrawn with "(cont.)" at 147 +
                // 15 = 162, and the style is restored to 8.5-point regular for the rows.
                if (currentY + 20f > limiteY) {
                    desenharRodapeLocal(paint, pageNumber, canvas)
                    pdfDocument.finishPage(currentPage)
                    pageNumber++
                    currentPage = pdfDocument.startPage(pageInfo)
                    canvas = currentPage.canvas
                    currentY = iniciarNovaPaginaHeader(canvas, paint, pageNumber, dados)
                    // Repete cabeçalho da tabela se mudar página
                    paint.textSize = 9.5f
                    paint.isFakeBoldText = true
                    currentY += 15f
                    canvas.drawText("FORMA DE PAGAMENTO (cont.)", marginX, currentY, paint)
                    canvas.drawText("PARCELA", 220f, currentY, paint)
                    canvas.drawText("VENCIMENTO", 340f, currentY, paint)
                    drawTextAlignedRight(paint, canvas, "VALOR", 555f, currentY)
                    currentY += 4f
                    canvas.drawLine(marginX, currentY, 555f, currentY, paint)
                    paint.isFakeBoldText = false
                    paint.textSize = 8.5f
                }

                currentY += 15f
                canvas.drawText(tipoNome, marginX, currentY, paint)
                
                if (isFinanceiro) {
                    // Financed payments show their installment as parcela/totalParcelas, for
                    // example "2/3", and a reformatted due date; other types leave both columns
                    // blank.
                    val numParc = "${pgto.parcela}/${pgto.totalParcelas}"
                    canvas.drawText(numParc, 220f, currentY, paint)
                    val vencDate = formatarDataLocal(pgto.vencimento)
                    canvas.drawText(vencDate, 340f, currentY, paint)
                } else {
                    // Colunas vazias para pagamentos que não são a prazo/convênio
                    canvas.drawText("", 220f, currentY, paint)
                    canvas.drawText("", 340f, currentY, paint)
                }
                
                // Every payment value, financed or not, is right-aligned at the page's right edge.
                drawTextAlignedRight(paint, canvas, String.format(Locale.GERMANY, "%.2f", pgto.valor), 555f, currentY)
            }
        }

        // --- BLOCO OBSERVAÇÕES ---
        if (dados.informacoesAdicionais.isNotBlank()) {
            if (currentY + 50f > limiteY) {
                desenharRodapeLocal(paint, pageNumber, canvas)
                pdfDocument.finishPage(currentPage)
                pageNumber++
                currentPage = pdfDocument.startPage(pageInfo)
                canvas = currentPage.canvas
                currentY = iniciarNovaPaginaHeader(canvas, paint, pageNumber, dados)
            }
            currentY += 25f
            paint.isFakeBoldText = true
            paint.textSize = 9.5f
            canvas.drawText("OBSERVAÇÕES", marginX, currentY, paint)
            currentY += 4f
            canvas.drawLine(marginX, currentY, 555f, currentY, paint)
            
            paint.isFakeBoldText = false
            paint.textSize = 8.5f
            currentY += 14f
            val words = dados.informacoesAdicionais.split(" ")
            var line = ""
            val maxWidth = 515f
            words.forEach { word ->
                if (paint.measureText("$line $word") < maxWidth) {
                    line = if (line.isEmpty()) word else "$line $word"
                } else {
                    // Before a full line is drawn, 15 points are checked; a continuation page
                    // repeats the heading with "(cont.)", and text resumes at 147 + 4 + 14 = 165.
                    if (currentY + 15f > limiteY) {
                        desenharRodapeLocal(paint, pageNumber, canvas)
                        pdfDocument.finishPage(currentPage)
                        pageNumber++
                        currentPage = pdfDocument.startPage(pageInfo)
                        canvas = currentPage.canvas
                        currentY = iniciarNovaPaginaHeader(canvas, paint, pageNumber, dados)
                        paint.isFakeBoldText = true
                        paint.textSize = 9.5f
                        canvas.drawText("OBSERVAÇÕES (cont.)", marginX, currentY, paint)
                        currentY += 4f
                        canvas.drawLine(marginX, currentY, 555f, currentY, paint)
                        paint.isFakeBoldText = false
                        paint.textSize = 8.5f
                        currentY += 14f
                    }
                    canvas.drawText(line, marginX, currentY, paint)
                    currentY += 12f
                    line = word
                }
            }
            // After the loop, the last accumulated line has not been drawn yet, so space is
            // checked once more before it is drawn.
            if (currentY + 15f > limiteY) {
                desenharRodapeLocal(paint, pageNumber, canvas)
                pdfDocument.finishPage(currentPage)
                pageNumber++
                currentPage = pdfDocument.startPage(pageInfo)
                canvas = currentPage.canvas
                currentY = iniciarNovaPaginaHeader(canvas, paint, pageNumber, dados)
            }
            canvas.drawText(line, marginX, currentY, paint)
        }

        // Every earlier page got its footer just before finishPage; this call closes the last page
        // the same way.
        desenharRodapeLocal(paint, pageNumber, canvas)
        pdfDocument.finishPage(currentPage)
        
        // Files go under cacheDir/pdf_docs and are named after numeroOrcamento, so generating the
        // same quote again replaces the earlier file.
        val file = File(context.cacheDir, "pdf_docs")
        if (!file.exists()) file.mkdirs()
        val pdfFile = File(file, "Orcamento_${dados.numeroOrcamento}.pdf")

        return try {
            FileOutputStream(pdfFile).use { pdfDocument.writeTo(it) }
            // The authority must match a FileProvider declared as "<package>.fileprovider" whose
            // paths cover this cache folder; if it does not, getUriForFile throws, and the catch
            // returns null.
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", pdfFile)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            pdfDocument.close()
        }
    }

    /**
     * x is the right edge: the text width is measured with the Paint's current size and bold, so
     * callers set the style before calling.
     */
    private fun drawTextAlignedRight(paint: Paint, canvas: Canvas, text: String, x: Float, y: Float) {
        val textWidth = paint.measureText(text)
        canvas.drawText(text, x - textWidth, y, paint)
    }

    /**
     * Slashes and dashes are removed; if exactly 8 characters remain, they are split 2/2/4 and
     * rejoined with slashes, read as day, month and year, and any other length returns the input
     * unchanged.
     */
    private fun formatarDataLocal(data: String): String {
        val clean = data.replace("/", "").replace("-", "")
        if (clean.length == 8) {
            val d = clean.substring(0, 2)
            val m = clean.substring(2, 4)
            val a = clean.substring(4, 8)
            return "$d/$m/$a"
        }
        return data
    }

    private fun desenharRodapeLocal(paint: Paint, pageNum: Int, canvas: Canvas) {
        // The timestamp is taken on each call, so each page shows the moment its footer was drawn.
        val dataHora = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(Date())
        // Leaves the Paint at 7-point regular, which is why callers restore their own style after
        // a page break.
        paint.textSize = 7f
        paint.isFakeBoldText = false
        // Footer positions are fixed at 800 and 815, below limiteY, whatever the content above.
        canvas.drawLine(marginX, 800f, 555f, 800f, paint)
        canvas.drawText("Emitido em: $dataHora", marginX, 815f, paint)
        canvas.drawText("Página $pageNum", 555f - paint.measureText("Página $pageNum"), 815f, paint)
    }

    // CABEÇALHO DA PÁGINA COM LOGO
    private fun iniciarNovaPaginaHeader(canvas: Canvas, paint: Paint, pageNum: Int, dados: OrcamentoDetalhado): Float {
        // Company data is read from SessionManager on every page; when it is null, only the quote
        // title, number, date, page number and client are drawn.
        val empresa = SessionManager.empresaDados
        var currentX = marginX

        // The logo is decoded from Base64 and scaled to 55 by 55 at the margin, and the text
        // shifts 65 points right; if decoding fails or yields no bitmap, the text stays at the
        // margin.
        if (empresa != null && !empresa.base64Logo.isNullOrBlank()) {
            try {
                val bytes = Base64.decode(empresa.base64Logo, Base64.DEFAULT)
                val logo = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if (logo != null) {
                    val scaledLogo = Bitmap.createScaledBitmap(logo, 55, 55, true)
                    canvas.drawBitmap(scaledLogo, marginX, 40f, paint)
                    currentX += 65f
                }
            } catch (e: Exception) { /* Falha silenciosa na logo */ }
        }

        // NOME + FONE ALINHADOS
        if (empresa != null) {
            paint.isFakeBoldText = true
            paint.textSize = 10f
            // The trade name is preferred, and the legal name is used when fantasia is blank.
            val nomeExibicao = if (empresa.fantasia.isNotBlank()) empresa.fantasia else empresa.nome
            canvas.drawText(nomeExibicao.uppercase(), currentX, 50f, paint)

            paint.isFakeBoldText = false
            paint.textSize = 7.5f
            canvas.drawText("CNPJ: ${empresa.cnpj} | Fone: ${empresa.telefone}", currentX, 62f, paint)
            canvas.drawText("${empresa.endereco}, ${empresa.endereco_numero}", currentX, 72f, paint)
            canvas.drawText("${empresa.bairro} - ${empresa.cidade}/${empresa.uf}", currentX, 82f, paint)
        } else {
            paint.isFakeBoldText = true
            paint.textSize = 12f
            // Without company data, "ORÇAMENTO" appears on the left as well as the right-hand
            // title.
            canvas.drawText("ORÇAMENTO", marginX, 55f, paint)
        }

        // LADO DIREITO
        paint.isFakeBoldText = true
        paint.textSize = 12f
        drawTextAlignedRight(paint, canvas, "ORÇAMENTO", 555f, 52f)
        paint.textSize = 10f
        drawTextAlignedRight(paint, canvas, "Nº ${dados.numeroOrcamento}", 555f, 66f)
        paint.isFakeBoldText = false
        paint.textSize = 8f
        // A blank quote date falls back to today's date, formatted with the device locale.
        drawTextAlignedRight(paint, canvas, "Data: ${if (dados.data.isNotBlank()) formatarDataLocal(dados.data) else SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())}", 555f, 78f)
        drawTextAlignedRight(paint, canvas, "Pág: $pageNum", 555f, 88f)

        canvas.drawLine(marginX, 110f, 555f, 110f, paint)

        // CLIENTE EM LINHA ÚNICA
        paint.isFakeBoldText = true
        paint.textSize = 8.5f
        canvas.drawText("CLIENTE:", marginX, 124f, paint)
        
        paint.isFakeBoldText = false
        // A non-blank client code is shown in brackets before the name, for example "[123] NAME";
        // otherwise only the name is shown.
        val clienteExibicao = if (dados.clienteCodigo.isNotBlank()) "[${dados.clienteCodigo}] ${dados.clienteNome}" else dados.clienteNome
        canvas.drawText(clienteExibicao.uppercase(), marginX + 45f, 124f, paint)
        
        canvas.drawLine(marginX, 132f, 555f, 132f, paint)

        // The header ends with a rule at 132, so content resumes 15 points below it on every page.
        return 147f // Inicia conteúdo imediatamente após cliente
    }

    /**
     * The column x positions match those used for item rows and totals, with the first three
     * left-aligned and the numbers right-aligned on their right edges.
     */
    private fun desenharCabecalhoTabela(paint: Paint, canvas: Canvas, y: Float) {
        paint.textSize = 8.5f
        paint.isFakeBoldText = true
        canvas.drawText("CÓDIGO", marginX, y, paint)
        canvas.drawText("DESCRIÇÃO", 125f, y, paint)
        canvas.drawText("UN", 295f, y, paint)
        
        // Alinhados à Direita
        drawTextAlignedRight(paint, canvas, "QTD", 335f, y)
        drawTextAlignedRight(paint, canvas, "V.UNIT", 385f, y)
        drawTextAlignedRight(paint, canvas, "TOTAL", 445f, y)
        drawTextAlignedRight(paint, canvas, "DESCONTO", 500f, y)
        drawTextAlignedRight(paint, canvas, "LÍQUIDO", 555f, y)
        
        // Only bold is reset here; the size stays at 8.5, and each item row sets its own 8-point
        // size.
        paint.isFakeBoldText = false
    }
}
