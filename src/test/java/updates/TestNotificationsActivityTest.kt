/*
 * Checks that TestNotificationsActivity shows the title and message extras it is started with.
 * When it is started with only the notification flag, the title falls back to "No text received".
 */
package updates

import android.content.Intent
import android.widget.TextView
import applications.ease.com.easereceiverapp.onboardingcontroller.TestNotificationsActivity
import com.cyrilin.receiver.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TestNotificationsActivityTest {

    /**
     * Each call builds a separate activity taken through setup to resumed, so the two assertions
     * in the test use independent screens.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(TestNotificationsActivity::class.java, intent).setup().get()

    @Test
    fun showsTheTitleAndMessageItIsStartedWith() {
        val screen = open(Intent().putExtra("notification", true).putExtra("title", "Ada").putExtra("message", "In recovery."))
        assertEquals("Ada", screen.findViewById<TextView>(R.id.txtTitleView).text.toString())
        assertEquals("In recovery.", screen.findViewById<TextView>(R.id.txtMsgView).text.toString())

        val untitled = open(Intent().putExtra("notification", true))
        assertEquals("No text received", untitled.findViewById<TextView>(R.id.txtTitleView).text.toString())
    }
}
