/*
 * Renders one page at a time of a local PDF into an ImageView through Android's PdfRenderer, which
 * allows only a single open page. Call close when finished to release the page, descriptor and
 * renderer.
 */
package com.peldetor.deskassignment.features.usermanual

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import java.io.File

class PdfReader(file: File) {

    private val fileDescriptor: ParcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    private val pdfRenderer: PdfRenderer = PdfRenderer(fileDescriptor)
    private var currentPage: PdfRenderer.Page? = null
    val pageCount: Int = pdfRenderer.pageCount

    fun openPage(page: Int, pdfImage: ImageView) {
        // Out-of-range requests at or past the page count are ignored and leave the current image
        // as it is.
        if (page >= pageCount) {
            return
        }
        // Must come before openPage, because the renderer refuses to open a second page while one
        // is open.
        currentPage?.close()
        val pdfPage = pdfRenderer.openPage(page)
        val bitmap = Bitmap.createBitmap(
            pdfPage.width, pdfPage.height, Bitmap.Config.ARGB_8888
        )
        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        pdfImage.setImageBitmap(bitmap)
        // Kept open until the next openPage or close.
        currentPage = pdfPage
    }

    fun close() {
        currentPage?.close()
        fileDescriptor.close()
        pdfRenderer.close()
    }
}
