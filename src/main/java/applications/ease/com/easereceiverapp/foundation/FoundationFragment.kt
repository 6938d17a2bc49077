/*
 * Shows an image and two buttons. The image and website URLs come from the fragment arguments,
 * which onCreate reads before onViewCreated uses them. "Yes" opens the website in a browsing
 * intent. "No" and the back press both go through exitApp, which clears the session and finishes
 * every activity in the task. When the view is created, the fragment marks the hosting
 * VelriVoActivity as showing a dialog. It then reads a JSON LicenseInfo record from preferences to
 * decide whether to show the rate prompt.
 */
package applications.ease.com.easereceiverapp.foundation

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import alerts.AppAlerts
import app.lannenex.tasks.LicenseInfo
import app.velrivo.async.CountdownListener
import app.http.ProgressDialogHelper
import applications.ease.com.easereceiverapp.velrivo.VelriVoActivity
import preferences.AppPrefs
import com.cyrilin.receiver.R
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifOptions
import com.bumptech.glide.request.RequestOptions

class FoundationFragment : Fragment(), CountdownListener {

    /**
     * Both URLs are set only in onCreate from the arguments, and stay null when a key is absent.
     */
    var imageUrl: String? = null
    var websiteUrl: String? = null
    /**
     * The view fields are assigned in onViewCreated; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imageView: ImageView
    lateinit var yesButton: Button
    lateinit var noButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both URLs stay null when no arguments were supplied; the image load then receives null
        // and the yes button does nothing.
        arguments?.let {
            imageUrl = it.getString(ARG_FOUND_IMG_URL)
            websiteUrl = it.getString(ARG_FOUND_WEBSITE_URL)
        }
    }

    companion object {
        /**
         * These keys must match the ones used when the caller filled the argument Bundle, or both
         * URLs come back null.
         */
        private const val ARG_FOUND_IMG_URL = "ARG_FOUNDATION_IMG_URL"
        private const val ARG_FOUND_WEBSITE_URL = "ARG_FOUNDATION_WEBSITE_URL"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_foundation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView = view.findViewById<ImageView>(R.id.foundationImageView)
        noButton = view.findViewById<Button>(R.id.foundationNoButton)
        yesButton = view.findViewById<Button>(R.id.foundationYesButton)

        // Clears session state with both flags false, whereas exitApp passes true as the first
        // flag.
        ProgressDialogHelper().clearSessionState(context, false, false)
        // DISABLE_ANIMATION makes a GIF show only its first frame, and lock() stops further
        // changes to these options. The request follows the fragment's lifecycle.
        Glide.with(this).load(imageUrl)
            .apply(RequestOptions().set(GifOptions.DISABLE_ANIMATION, true).centerCrop().lock())
            .into(imageView)

        noButton.setOnClickListener {
            exitApp()
        }
        yesButton.setOnClickListener {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(websiteUrl ?: return@setOnClickListener)
            )
            startActivity(intent)
        }
        (activity as VelriVoActivity).showingDialog = true
        activity?.let { fragmentActivity ->
            val gson = Gson()
            var licenseInfo: LicenseInfo? = null
            // A malformed or wrongly shaped JSON string is caught and leaves licenseInfo null.
            // Gson also returns null for a null string, so in both cases no prompt appears.
            try {
                licenseInfo = gson.fromJson(
                    AppPrefs.getString("com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE"),
                    LicenseInfo::class.java
                )
            } catch (e: JsonParseException) {
                e.toString()
            } catch (e: IllegalStateException) {
                e.toString()
            }
            // The prompt appears only when all three checks pass: isActive is true, the counter is
            // exactly 10, and userRatedApp is not true. A missing counter counts as 0, so 9, 11 or
            // an unset value show nothing.
            if (licenseInfo?.isActive == true) {
                if ((AppPrefs.getInt("rateQuestionMark") ?: 0) == 10) {
                    if (AppPrefs.getBoolean("userRatedApp") != true) {
                        activity?.let { AppAlerts.showRatePrompt(it, context, false) }
                    }
                }
            }
        }
    }

    /**
     * Returning true reports the back press as consumed after exiting.
     */
    override fun onBackPressed(): Boolean {
        exitApp()
        return true
    }

    fun exitApp() {
        // Clears the session and opens the start screen before finishAffinity closes this activity
        // and the ones below it in the task.
        ProgressDialogHelper().clearSessionState(context, true, false)
        activity?.let { fragmentActivity ->
            fragmentActivity.finishAffinity()
        }
    }
}
