/*
 * Dispatches on the type fixed at construction and casts the stored fragment to the class that
 * type expects, so a mismatched pair throws ClassCastException on the first tap.
 */
package app.invite.tasks

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import applications.ease.com.easereceiverapp.registeruser.DateSelectorFrag
import applications.ease.com.easereceiverapp.videoConference.onboarding.ConfirmVideoConferenceFragment

/**
 * Standard click listener. Type 0 broadcasts the date picked in [DateSelectorFrag]; any other type
 * is for [ConfirmVideoConferenceFragment]
 */
internal class FragmentClickListener(
    private val fragment: Fragment,
    private val type: Int,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (type == 0) {
            (fragment as DateSelectorFrag).run {
                val year: Int
                val month: Int
                val day: Int
                with(datePicker) {
                    // DatePicker months are zero-based, so a March pick (2) is sent as 3, while
                    // year and day pass through unchanged.
                    month = 1 + this.month
                    year = this.year
                    day = dayOfMonth
                }
                val intent = Intent().apply {
                    action = "applications.ease.com.easereceiverapp.registeruser.ACTION"
                    // A missing source is sent as the literal text null, so receivers always find
                    // a string extra.
                    putExtra(
                        "applications.ease.com.easereceiverapp.registeruser.SOURCE",
                        this@run.source ?: "null"
                    )
                    putExtra("applications.ease.com.easereceiverapp.registeruser.YEAR", year)
                    putExtra("applications.ease.com.easereceiverapp.registeruser.MONTH", month)
                    putExtra("applications.ease.com.easereceiverapp.registeruser.DAY", day)
                }
                // Nothing is sent if the fragment is no longer attached to an activity.
                activity?.sendBroadcast(intent)
            }
        } else {

            (fragment as ConfirmVideoConferenceFragment).updateUserConferenceOption(
                false
            )
        }
    }
}
