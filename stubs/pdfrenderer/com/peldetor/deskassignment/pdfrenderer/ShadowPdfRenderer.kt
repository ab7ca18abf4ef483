/*
 * Stand-in for the device's PDF renderer (android.graphics.pdf.PdfRenderer, which runs on pdfium,
 * absent under Robolectric): Robolectric shadows that read the PDF and draw its pages with Apache
 * PDFBox, registered for the tests and the start in src/test/resources/robolectric.properties.
 */
package com.peldetor.deskassignment.pdfrenderer

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileInputStream

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var realRenderer: PdfRenderer
    lateinit var document: PDDocument

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        document = PDDocument.load(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation
    fun getPageCount(): Int = document.numberOfPages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, realRenderer),
        ClassParameter.from(Int::class.javaPrimitiveType, index)
    )

    @Implementation
    fun close() = document.close()
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var document: PDDocument
    private var index = 0

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        document = Shadow.extract<ShadowPdfRenderer>(renderer).document
        this.index = index
    }

    /** The page's size in points, as the device's renderer gives it. */
    @Implementation
    fun getWidth(): Int = document.getPage(index).mediaBox.width.toInt()

    @Implementation
    fun getHeight(): Int = document.getPage(index).mediaBox.height.toInt()

    /** Draws the whole page scaled to the bitmap; the clip and the transform are not used here. */
    @Implementation
    fun render(bitmap: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) {
        val image = PDFRenderer(document).renderImage(index, bitmap.width.toFloat() / getWidth())
        val width = minOf(image.width, bitmap.width)
        val height = minOf(image.height, bitmap.height)
        val pixels = image.getRGB(0, 0, width, height, null, 0, width)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    @Implementation
    fun close() {
    }
}
