/*
 * Click listener that saves the arguments of its PlayVideoFrag for kind 0; for every other kind
 * the click does nothing.
 */
package app.velrivo.async

import android.view.View
import androidx.fragment.app.Fragment
import applications.ease.com.easereceiverapp.velrivo.PlayVideoFrag

class FragmentClickListener(private val fragment: Fragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Kind 0 expects a PlayVideoFrag, and a mismatch throws ClassCastException.
        when (kind) {
            0 -> {
                val videoFragment = fragment as PlayVideoFrag
                videoFragment.saveArguments()
            }
        }
    }
}
