/*
 * Stand-in for the camera code scanner of com.budiyev.android.codescanner, which no registry here
 * serves and whose camera is a device. It keeps the preview state and the decode callback and
 * decodes nothing by itself: a decoded code reaches the app when decodeCallback.onDecoded is
 * called with a zxing Result, as the real scanner calls it.
 */
package com.budiyev.android.codescanner

import android.content.Context

class CodeScanner(context: Context, scannerView: CodeScannerView) {

    lateinit var decodeCallback: DecodeCallback

    var isPreviewActive: Boolean = false
        private set

    fun startPreview() {
        isPreviewActive = true
    }

    fun stopPreview() {
        isPreviewActive = false
    }

    /**
     * Frees the camera, which ends the preview too.
     */
    fun releaseResources() {
        stopPreview()
    }
}
