package app.invite.tasks

import android.view.MotionEvent
import android.view.View
import app.errorui.hideKeyboard
import applications.ease.com.easereceiverapp.registeruser.RegisterPatientFrag

/** Touching the scrolling form closes the keyboard; the scroll itself goes on. */
class ScrollTouchListener(private val fragment: RegisterPatientFrag, private val view: View) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Only the first touch of a gesture hides the keyboard.
        if (event?.action == MotionEvent.ACTION_DOWN) fragment.hideKeyboard()
        // False leaves the event unconsumed, so the form still scrolls.
        return false
    }
}
