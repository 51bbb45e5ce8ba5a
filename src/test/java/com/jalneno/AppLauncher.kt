package com.jalneno

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): starts the server replacement on 127.0.0.1, launches the app as
 * Android does (the manifest's Application, then its launcher activity), waits for the Home tab to
 * fill, and leaves what the screen shows in target/screen.png and target/screen.txt.
 * Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppLauncher : AppTest() {

    @Test
    fun start() {
        println("Server replacement at ${server.apiUrl} and ${server.storeApiUrl}")
        val activity = launchMain().get()
        waitUntil("the Home tab") {
            (activity.findViewById<RecyclerView>(R.id.recycler_event_list_home)?.adapter?.itemCount ?: 0) > 0
        }
        repeat(20) { idle() }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File("target/screen.txt").writeText(visibleTexts(root).joinToString("\n"))
        println("The screen: target/screen.png; its texts: target/screen.txt")
    }
}
