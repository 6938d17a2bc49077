/*
 * Touch handler on the patient name view that switches between showing the patient prompt and
 * showing the formatted name.
 */
package app.velrivo.async

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import applications.ease.com.easereceiverapp.velrivo.UpdatedReceivedFrag
import com.cyrilin.receiver.R

class PatientNameTouchListener(
    private val fragment: UpdatedReceivedFrag,
    private val patientName: String?
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // These are the view's bounds in its parent, while event coordinates are relative to the
        // view, so they are shifted by left and top. For example, left 10, top 20 and a touch at
        // (5, 5) tests (15, 25).
        val outRect = Rect(view.left, view.top, view.right, view.bottom)

        if (!outRect.contains((view.left + event.x).toInt(), (view.top + event.y).toInt())) {
            fragment.showPatientNamePrompt()
        } else if (fragment.patientNameTextView.text == String.format(fragment.getString(R.string.patient_name), patientName)
            && event.action == MotionEvent.ACTION_UP
        ) {
            // Lifting inside the view while the name is already shown returns to the prompt. Other
            // events inside the view, such as the first touch down, show the name with its
            // drawables removed.
            fragment.showPatientNamePrompt()
        } else {
            fragment.patientNameTextView.setCompoundDrawables(null, null, null, null)
            val label = String.format(fragment.getString(R.string.patient_name), patientName)
            fragment.patientNameTextView.text = label
        }
        // Every event is consumed.
        return true
    }
}
