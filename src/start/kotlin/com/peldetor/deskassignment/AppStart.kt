/*
 * Puts the server's root address in the deskapp.server property, builds the launcher
 * LoginActivity, and turns the main looper until the login button exists or ten seconds pass. The
 * server is stopped in finally, so a failed launch still frees it.
 */
package com.peldetor.deskassignment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.peldetor.deskassignment.server.DeskServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: runs the app in its host, Robolectric, against the server replacement
 * (stubs/server), prints the texts of the login screen and writes a PNG of it. Asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        System.setProperty("deskapp.server", DeskServer.start())
        try {
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoginActivity::class.java)
            val activity = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
            // Idling runs what the app posted to the main thread, and the sleep leaves time for
            // network answers arriving on other threads. After the deadline the rest runs on
            // whatever screen is shown.
            val end = System.currentTimeMillis() + 10000
            do {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            } while (activity.findViewById<View>(R.id.login) == null && System.currentTimeMillis() < end)

            val window = activity.window.decorView
            println("---- what the user sees ----")
            texts(window).forEach { println(it) }
            // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
            // produce real pixels.
            val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
            window.draw(Canvas(bitmap))
            // The path is relative to the working directory, and mkdirs creates target/start when
            // it is missing.
            val png = File("target/start/login.png").apply { parentFile.mkdirs() }
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("---- screen written to ${png.absolutePath} ----")
        } finally {
            DeskServer.stop()
        }
    }

    /** The shown texts of a view tree, an empty field by its hint. */
    private fun texts(view: View): List<String> = when {
        // An invisible group drops all of its children. EditText is tested before TextView, since
        // every EditText is also a TextView.
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // An empty field with no hint adds nothing.
        view is EditText && view.text.isEmpty() -> listOfNotNull(view.hint?.toString())
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        else -> emptyList()
    }
}
