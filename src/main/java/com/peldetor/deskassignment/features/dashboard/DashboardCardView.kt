/*
 * A compound card view that inflates its layout into itself. configure fills the four text fields
 * and installs the click listener. configureMainText and configureBottomText later update one text
 * each and leave the listener alone.
 */
package com.peldetor.deskassignment.features.dashboard

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.peldetor.deskassignment.R

class DashboardCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        init()
    }

    var onItemClick: (() -> Unit)? = null

    private fun init() {
        // Inflating with this view as root attaches the card's children directly under this
        // ConstraintLayout.
        inflate(context, R.layout.dashboard_static_card, this)
    }

    /**
     * Each text defaults to an empty string, so any argument left out clears that field.
     */
    fun configure(leftText: String = "", rightText: String = "", mainText: String = "", bottomText: String = "") {
        findViewById<AppCompatTextView>(R.id.leftTopTextView).text = leftText
        findViewById<AppCompatTextView>(R.id.rightTopTextView).text = rightText
        findViewById<AppCompatTextView>(R.id.mainTextView).text = mainText
        findViewById<AppCompatTextView>(R.id.bottomTextView).text = bottomText
        // The listener exists only after configure runs. It reads onItemClick at click time, so
        // assigning the callback after configure still works.
        this.setOnClickListener {
            onItemClick?.invoke()
        }
    }

    fun configureMainText(text: String) {
        findViewById<AppCompatTextView>(R.id.mainTextView).text = text
    }

    fun configureBottomText(text: String) {
        findViewById<AppCompatTextView>(R.id.bottomTextView).text = text
    }

}
