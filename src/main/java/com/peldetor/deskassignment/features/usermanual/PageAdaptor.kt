package com.peldetor.deskassignment.features.usermanual

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * ViewPager2 pages of the user guide, one per PDF page. It has no pages until setupPdfRenderer
 * hands it the downloaded file's reader.
 */
class PageAdaptor : RecyclerView.Adapter<PageAdaptor.PageViewHolder>() {

    private var pdfReader: PdfReader? = null

    fun setupPdfRenderer(pdfReader: PdfReader) {
        this.pdfReader = pdfReader
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        // ViewPager2 needs pages that fill it.
        val image = ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.FIT_CENTER
            // The renderer leaves a page's background transparent.
            setBackgroundColor(Color.WHITE)
        }
        return PageViewHolder(image)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        pdfReader?.openPage(position, holder.pageImage)
    }

    override fun getItemCount(): Int = pdfReader?.pageCount ?: 0

    class PageViewHolder(val pageImage: ImageView) : RecyclerView.ViewHolder(pageImage)
}
