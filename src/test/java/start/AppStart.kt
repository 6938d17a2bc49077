package start

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import applications.ease.com.easereceiverapp.getstartedfragment.GetStartedActivity
import backend.BackendStandIn
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start as it runs here (README): the backend stand-in from a data file, then the
 * manifest's launcher activity under Robolectric; prints the texts on screen and saves a
 * screenshot. Not part of the test run: `-Dtest=AppStart` starts it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // The start.data property picks another data file; the sample data is the default.
        val backend = BackendStandIn.start(File(System.getProperty("start.data", "stubs/backend/sample-data.json")))
        System.setProperty("receiver.api.url", backend.url)
        val activity = Robolectric.buildActivity(GetStartedActivity::class.java).setup().get()
        // The version check runs on a background thread; its answer acts on the next main-loop turns.
        Thread.sleep(2000)
        // Idling for one second also runs posts delayed within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Only a dialog still showing is printed and drawn.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val screen = activity.window.decorView
        println("Screen texts:")
        printTexts(activity.window.decorView)
        dialog?.let { printTexts(it.window!!.decorView) }

        // setup() has laid out the decor view, so its width and height are final.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        dialog?.window?.decorView?.let {
            val canvas = Canvas(bitmap)
            // The dialog has its own window outside the activity's view tree, so it is drawn
            // centred over the screen.
            canvas.translate((screen.width - it.width) / 2f, (screen.height - it.height) / 2f)
            it.draw(canvas)
        }
        val png = File(System.getProperty("start.screenshot", "target/start-screen.png"))
        // Creates the output directory, target/ by default, if it is missing.
        png.absoluteFile.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
        backend.stop()
    }

    private fun printTexts(view: View) {
        // Hidden views are skipped together with all their children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
