package com.dordevex.ahmedmarzoukapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import com.dordevex.ahmedmarzoukapp.stubserver.ClinicServer
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start, run by ./start: Robolectric hosts the app as a device would. It starts the stub server,
 * launches MainActivity (App comes from the manifest), waits for the first screen and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    companion object {
        private lateinit var server: ClinicServer

        // Before the App starts, so its Remote Config fetch reaches the server
        @BeforeClass @JvmStatic
        fun startServer() { server = ClinicServer.start() }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // ?. because the logo view is absent until the splash fragment inflates.
        waitFor("the first screen") { activity.findViewById<ImageView>(R.id.logoImage)?.drawable != null }
        val root = activity.window.decorView
        // The decor view's laid-out size; NATIVE graphics mode makes drawing produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Relative to the working directory, so it is printed as an absolute path.
        val png = File("target/start-screen.png").absoluteFile
        // PNG is lossless, so the quality argument of 100 is ignored.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("first screen: $png")
    }
}
