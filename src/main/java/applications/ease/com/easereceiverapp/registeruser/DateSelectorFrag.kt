/*
 * Lets the user pick a date and hands the Select click to FragmentClickListener along with this
 * fragment, whose datePicker and source are public.
 */
package applications.ease.com.easereceiverapp.registeruser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import androidx.fragment.app.Fragment
import app.invite.tasks.FragmentClickListener
import com.cyrilin.receiver.R

/**
 * The date picker RegisterPatientFrag shows under its form; Select broadcasts the date with the
 * SOURCE field it was opened for (FragmentClickListener kind 0).
 */
class DateSelectorFrag : Fragment() {

    /**
     * Assigned in onViewCreated; reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var datePicker: DatePicker
    var source: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_date_selector, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null when there are no arguments or no SOURCE entry.
        source = arguments?.getString("applications.ease.com.easereceiverapp.registeruser.SOURCE")
        datePicker = view.findViewById(R.id.datePicker)
        // The listener is set after datePicker is assigned, so a click always finds it
        // initialised.
        view.findViewById<Button>(R.id.selectDateButton).setOnClickListener(FragmentClickListener(this, 0))
    }
}
