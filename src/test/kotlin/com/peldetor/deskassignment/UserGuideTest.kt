/*
 * Signs in as an employee, opens the user guide and checks the result of the PDF download. The
 * first test checks four things: the cached file matches, byte for byte, the resource the server
 * sends for app/UserGuide.pdf; there is one tab per page, labelled from 1; the progress bar is
 * hidden; and the first page is drawn as dark text on a mostly white bitmap. The second test stops
 * the server before the tap and expects an empty pager and a connection-failure toast.
 */
package com.peldetor.deskassignment

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.peldetor.deskassignment.features.usermanual.UserManualFragment
import com.peldetor.deskassignment.server.DeskServer
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UserGuideTest : AppTest() {

    @Test
    fun theGuideIsDownloadedAndItsPagesShownWithNumberedTabs() {
        val main = signIn("eve.employee").get()
        tapCard(main, R.string.user_guide)
        waitFor("the user guide") { main.shown() is UserManualFragment }
        val pager = main.findViewById<ViewPager2>(R.id.pdf_view_pager)
        waitFor("the pages") { pager.adapter!!.itemCount > 0 }
        // The server answers GET app/UserGuide.pdf with this same resource, so equal bytes mean
        // the whole body was saved to the cache.
        assertArrayEquals(DeskServer::class.java.getResource("/UserGuide.pdf")!!.readBytes(), File(main.cacheDir, "UserGuide.pdf").readBytes())
        assertEquals(3, pager.adapter!!.itemCount)
        val tabs = main.findViewById<TabLayout>(R.id.pdf_page_tab)
        assertEquals(listOf("1", "2", "3"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertFalse(main.visible(R.id.pdfDownloadProgressBar))

        val page = ((pager.getChildAt(0) as RecyclerView).row(0) as ImageView).drawable as BitmapDrawable
        val bitmap = page.bitmap
        assertEquals(595 to 842, bitmap.width to bitmap.height)
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // Text of the page's first lines, dark on white.
        assertTrue(pixels.count { Color.red(it) < 100 && Color.alpha(it) == 255 } > 500)
        // Most of the page is blank, so more than half the pixels are opaque pure white.
        assertTrue(pixels.count { it == Color.WHITE } > pixels.size / 2)
    }

    @Test
    fun aFailedDownloadSaysSoAndShowsNoPages() {
        val port = System.getProperty("deskapp.server").trimEnd('/').substringAfterLast(':').toInt()
        val main = signIn("eve.employee").get()
        settle(main)
        DeskServer.stop()
        try {
            tapCard(main, R.string.user_guide)
            waitFor("the failure") { main.shown() is UserManualFragment && !main.visible(R.id.pdfDownloadProgressBar) }
        } finally {
            // The server restarts on the same port because the app keeps the address from
            // deskapp.server. Putting it in finally runs it even when the wait fails. start also
            // reseeds the server's state.
            DeskServer.start(port)
        }
        assertEquals(0, main.findViewById<ViewPager2>(R.id.pdf_view_pager).adapter!!.itemCount)
        assertTrue(lastToast()!!.startsWith("Failed to connect"))
    }
}
