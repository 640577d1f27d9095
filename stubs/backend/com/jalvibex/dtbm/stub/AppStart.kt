// Stand-in backend for tests and the start command (the real server can't be had here): this class is the start command.
package com.jalvibex.dtbm.stub

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import com.jalvibex.dtbm.MainActivity
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app the way its host does: the stand-in backend first, then the real DtbmApplication
 * and MainActivity under Robolectric against it. Prints the text on screen and saves
 * target/app-start.png. Run: mvn -B test -Dtest=AppStart (it asserts nothing).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    companion object {
        lateinit var backend: StubBackend

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = StubBackend().start()
            // Read by the app's address setting; set before Robolectric creates the Application.
            System.setProperty("dtbm.baseUrl", backend.baseUrl)
            println("Stand-in backend at ${backend.baseUrl} (accounts: admin/admin123, manager/manager123, inspector/inspector123, viewer/viewer123)")
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.shutdown()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        repeat(10) { compose.waitForIdle(); ShadowLooper.idleMainLooper(); Thread.sleep(100) }
        compose.waitForIdle()
        println("── Screen text ──")
        println(compose.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE))
        val png = File("target/app-start.png").apply { parentFile?.mkdirs() }
        val root = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }
}
