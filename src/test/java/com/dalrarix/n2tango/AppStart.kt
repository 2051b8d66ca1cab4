package com.dalrarix.n2tango

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

// The start: Robolectric, the app's host here, launches the launcher activity as the
// launcher intent does, prints the texts on the screen and writes target/start.png.
// Run it with: mvn test -Dtest=AppStart
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class AppStart {
    @Test
    fun start() {
        // launch idles the main looper, so a dialog shown at the start is already up here.
        val screen = launch().window.decorView
        val dialog = latestDialog()
        println("Screen: " + texts(screen).joinToString(" | "))
        dialog?.let { println("Dialog: " + texts(it.window!!.decorView).joinToString(" | ")) }

        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        dialog?.window?.decorView?.let {
            // The dialog's window is outside the screen's view tree, so it is drawn over the
            // screen, centred.
            canvas.translate((screen.width - it.width) / 2f, (screen.height - it.height) / 2f)
            it.draw(canvas)
        }
        // The path is relative to the working directory, so the target folder must exist.
        val png = File("target/start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to " + png.absolutePath)
    }
}
