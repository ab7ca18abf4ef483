/*
 * Stand-in for the camera code scanner's decode callback (see CodeScanner.kt).
 */
package com.budiyev.android.codescanner

import com.google.zxing.Result

fun interface DecodeCallback {
    fun onDecoded(result: Result)
}
