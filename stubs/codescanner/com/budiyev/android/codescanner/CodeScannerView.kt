/*
 * Stand-in for the camera code scanner's preview view (see CodeScanner.kt): a plain view the
 * layout holds where the camera picture would be.
 */
package com.budiyev.android.codescanner

import android.content.Context
import android.util.AttributeSet
import android.view.View

class CodeScannerView(context: Context, attrs: AttributeSet?) : View(context, attrs)
