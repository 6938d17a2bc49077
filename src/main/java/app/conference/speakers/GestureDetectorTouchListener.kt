/*
 * Forwards each touch event to the GestureDetector, then calls performClick on the view and
 * returns whether a click listener handled it.
 */
package app.conference.speakers

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

internal class GestureDetectorTouchListener(
    private val gestureDetector: GestureDetector,
) : View.OnTouchListener {

    override fun onTouch(
        view: View,
        motionEvent: MotionEvent
    ): Boolean {
        run {
            gestureDetector.onTouchEvent(motionEvent)
        }
        return view.performClick()
    }
}
