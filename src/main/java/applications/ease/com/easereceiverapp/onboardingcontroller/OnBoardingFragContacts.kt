/*
 * Shows the contacts step of onboarding and handles the READ_CONTACTS permission. Once when the
 * view is created, and again when PermissionHelper reports a permission result as all granted, the
 * contacts button is locked and restyled as granted. At the same point a ContactsLoader is queued
 * on AsyncTask's thread pool. Taps on the button go to a ContactSelectionClickListener, and taps
 * on the skip text go to a SkipOnboardingListener.
 */
package applications.ease.com.easereceiverapp.onboardingcontroller

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.contacts.ContactSelectionClickListener
import app.onboarding.ContactsLoader
import app.onboarding.SkipOnboardingListener
import com.cyrilin.receiver.R
import permissions.PermissionHelper

class OnBoardingFragContacts : Fragment() {

    private val logTag = "OnBoardingFrag"
    /**
     * The expected request code, which is handed to PermissionHelper together with the incoming
     * code when a permission result arrives.
     */
    val permissionRequestCode = 99
    private val helper = PermissionHelper()

    lateinit var readContactsButton: Button
    lateinit var skipGrantPermsButton: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_on_boarding_frag_contacts, container, false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val ctx = activity as Activity
        // Relies on onViewCreated having already assigned readContactsButton, because a lateinit
        // read before that throws.
        val target: Button = readContactsButton

        if (helper.onPermissionResultAllGranted(
                permissions,
                grantResults,
                requestCode,
                permissionRequestCode)
        ) {
            target.isClickable = false
            target.isEnabled = false
            target.setBackgroundResource(R.drawable.on_boarding_btn_contacts_perms_granted)
            // buildString only supplies the StringBuilder that is passed as `this` to
            // ContactsLoader, and the string it returns is discarded. The loader itself runs off
            // the main thread.
            buildString {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(ContactsLoader(ctx, this))
            }
        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readContactsButton = view.findViewById<Button>(R.id.readContactsButton);
        skipGrantPermsButton = view.findViewById<TextView>(R.id.skipGrantPermsButton);

        val ctx = activity as Activity
        val target = readContactsButton

        // Handles a permission that was granted earlier: the button is locked and loading starts
        // straight away, with no new request.
        if (helper.checkPermission(ctx, Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            target.isClickable = false
            target.isEnabled = false
            target.setBackgroundResource(R.drawable.on_boarding_btn_contacts_perms_granted)
            buildString {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(ContactsLoader(ctx, this))
            }
        }

        // The listener is attached even when the button was just disabled, and a disabled button
        // delivers no clicks.
        readContactsButton.setOnClickListener(
            ContactSelectionClickListener(this, 1)
        )

        skipGrantPermsButton.setOnClickListener(
            SkipOnboardingListener(
                fragment = this,
            )
        )
    }
}
