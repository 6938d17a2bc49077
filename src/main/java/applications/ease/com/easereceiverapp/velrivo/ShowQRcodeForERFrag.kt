/*
 * Shows the receiver's QR image and access code from the session and offers back and continue
 * actions. onViewCreated finds the views, builds a spinner dialog, attaches click listeners, and
 * hides the continue button when the stored procedure type is "OR". onResume reloads the QR image
 * through Glide and the access code each time the fragment returns. navigateToUpdates goes to the
 * updates screen, with an alert message in the error case, and refreshOnUiThread posts a
 * DispatchRunnable to the UI thread.
 */
package applications.ease.com.easereceiverapp.velrivo

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import app.contacts.callbacks.FragmentClickActionListener
import app.errorui.navigateSafely
import app.velrivo.async.DispatchRunnable
import app.velrivo.async.QrClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.cyrilin.receiver.R
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.kaopiz.kprogresshud.KProgressHUD
import app.lannenex.tasks.LicenseInfo
import preferences.AppPrefs
import session.SessionStore
import transformations.QrImageTransformation

class ShowQRcodeForERFrag : Fragment() {

    private var navController: NavController? = null
    private lateinit var continueBtnERFrag: Button
    private lateinit var accessCodeERFrag: TextView
    private lateinit var qrImageViewERFrag: ImageView
    private lateinit var backButton: ImageView

    /**
     * Created and styled in onViewCreated, but never shown or dismissed within this class.
     */
    var progressDialog: KProgressHUD? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_show_qrcode_er, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        continueBtnERFrag = view.findViewById(R.id.continueBtnERFrag)
        accessCodeERFrag = view.findViewById(R.id.accessCodeERFrag)
        qrImageViewERFrag = view.findViewById(R.id.qrImageViewERFrag)
        backButton = view.findViewById(R.id.backButton)
        navController = androidx.navigation.Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)

        progressDialog = KProgressHUD.create(requireActivity()).also {
            it.setAnimationSpeed(2)
            it.setDimAmount(0.5F)
            it.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        }


        backButton.setOnClickListener(FragmentClickActionListener(this, 1))

        continueBtnERFrag.setOnClickListener(QrClickListener(this, 0))


        val gson = Gson()
        // The type is read from JSON kept in preferences; malformed JSON or a wrong shape gives
        // null, and a null result or missing type counts as empty, which leaves the continue
        // button visible.
        val procedureInfo: LicenseInfo? = try {
            gson.fromJson(
                AppPrefs.getString("com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE"),
                LicenseInfo::class.java
            )
        } catch (e: JsonParseException) {
            null
        } catch (e: IllegalStateException) {
            null
        }

        val procedureType = procedureInfo?.procedureType ?: ""

        // Only the exact string "OR" hides the button; INVISIBLE keeps its space in the layout, so
        // the other views stay in place.
        if (procedureType == "OR") {
            continueBtnERFrag.visibility = View.INVISIBLE
        }


    }

    /**
     * With error false the bundle is empty; with true it carries a flag plus the alert title and
     * text for the updates screen.
     */
    fun navigateToUpdates(error: Boolean) {
        val errorBundle = Bundle()
        if (error) {
            errorBundle.putBoolean(
                "com.easereceiverapp.MESSAGE_TEXT_FLAG_ARG", true)
            errorBundle.putString(
                "com.easereceiverapp.MESSAGE_TEXT_ARG", getString(R.string.er_assigned_alert_message)
            )
            errorBundle.putString(
                "com.easereceiverapp.MESSAGE_TEXT_TITLE_ARG", getString(R.string.er_assigned_alert_title)
            )
        }

        navController?.navigateSafely(R.id.action_qrScreenERmodeFragment_to_updatesScreenFrag, errorBundle)
    }


    override fun onResume() {
        super.onResume()
        // Read on every resume so a changed QR URL or access code shows on return; with no
        // registration an empty URL is passed to Glide.
        val qrUrl = SessionStore.registration()?.senderQRURL ?: ""
        val accessCode = SessionStore.getAccessCode()
        val qrTransformation = QrImageTransformation()
        // Only the one QR transformation is wrapped, and it is applied to the loaded image before
        // it is set on the view.
        val transformation = MultiTransformation(qrTransformation)
        Glide.with(activity as Activity)
            .load(qrUrl)
            .apply(RequestOptions().transform(transformation))
            .into(qrImageViewERFrag)

        accessCodeERFrag.text = accessCode
    }

    fun refreshOnUiThread() {
        // When the fragment is detached, activity is null and the runnable is not posted.
        activity?.runOnUiThread(DispatchRunnable(this, 0))
    }

}
