/*
 * Shows the privacy policy or the terms and conditions as HTML fetched from the API, with a switch
 * and a tappable label for agreeing to each. Setup in onViewCreated runs on the UI thread 100 ms
 * after the views are bound. It picks which document to load from the fragment arguments, then
 * attaches the switch and back-button listeners. Each loader shows the progress HUD, checks
 * connectivity on a background dispatcher and fetches the text in a second coroutine. On success
 * it hides the HUD on the UI thread and renders the HTML. When offline, or when the request
 * throws, it shows the connection-status UI with a retry that calls the same loader again.
 */
package applications.ease.com.easereceiverapp.termsandconditions

import android.app.Activity
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.core.text.HtmlCompat
import androidx.navigation.Navigation

import app.errorui.navigateSafely

import preferences.AppPrefs

import com.cyrilin.receiver.R
import com.kaopiz.kprogresshud.KProgressHUD
import com.suke.widget.SwitchButton

import app.screens.actions.FragmentRunnable

import network.ApiClient
import services.NetworkUtils

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import callbacks.BackClickListener
import callbacks.ConnectionStatusRunnable
import callbacks.DismissProgressRunnable
import callbacks.PrivacySwitchListener
import callbacks.TermsSwitchListener

class TermsAndConditions : Fragment(), View.OnClickListener {

    companion object {

        /**
         * Posts the dismissal to the UI thread only when a HUD has been created, so it is a no-op
         * if called before showProgress or after the fragment has lost its activity.
         */
        @JvmStatic
        fun dismissProgress(fragment: TermsAndConditions) {
            if (fragment.progressHud != null) {
                fragment.activity?.runOnUiThread(DismissProgressRunnable(fragment))
            }
        }
    }

    /**
     * Set from the fragment arguments during delayed setup; when either preview flag is true, the
     * privacy container is hidden and the back button is shown.
     */
    private var previewTerms = false
    private var previewPrivacy = false
    /**
     * Left public so the companion's dismissProgress and the runnables given this fragment can
     * reach the HUD; it is created lazily by showProgress and replaced during delayed setup.
     */
    var progressHud: KProgressHUD? = null


    private lateinit var agreeToTermsTextViewSwitch: SwitchButton
    lateinit var agreeToPrivacySwitch: SwitchButton
    private lateinit var termsAndConditionsTextView: TextView
    private lateinit var titleTextView: TextView
    private lateinit var agreeToTermsTextView: TextView
    private lateinit var privacyContainer: ConstraintLayout
    private lateinit var scrollView: ScrollView
    private lateinit var backButton: TextView
    private lateinit var agreeToPrivacyTextView: TextView




    /**
     * Tapping a label flips its switch, which triggers the same checked-change listener as tapping
     * the switch itself.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.agreeToTermsTextView -> {
                agreeToTermsTextViewSwitch.isChecked = !agreeToTermsTextViewSwitch.isChecked
            }
            R.id.agreeToPrivacyTextView -> {
                agreeToPrivacySwitch.isChecked = !agreeToPrivacySwitch.isChecked
            }
        }
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View? {
        val rootView = inflater.inflate(R.layout.fragment_terms_and_conditions, container,
            false)

         return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        agreeToTermsTextViewSwitch = view.findViewById<SwitchButton>(R.id.agreeToTermsTextViewSwitch)
        agreeToPrivacySwitch = view.findViewById<SwitchButton>(R.id.agreeToPrivacySwitch)
        termsAndConditionsTextView = view.findViewById<TextView>(R.id.termsAndConditionsTextView)
        titleTextView = view.findViewById<TextView>(R.id.textView3)
        agreeToTermsTextView = view.findViewById<TextView>(R.id.agreeToTermsTextView)
        privacyContainer = view.findViewById<ConstraintLayout>(R.id.privacyContainer)
        scrollView = view.findViewById<ScrollView>(R.id.scrollView2)
        backButton = view.findViewById<TextView>(R.id.backButton)
        agreeToPrivacyTextView = view.findViewById<TextView>(R.id.agreeToPrivacyTextView)


        // The HUD stays up for the 100 ms delay and is dismissed first thing in the delayed block.
        showProgress()


        // Short delay before the initial setup runs on the UI thread
        Timer().schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {

                    dismissProgress(this@TermsAndConditions)
                    // Any exception from the navigation is swallowed, so a failed navigation falls
                    // through to the normal setup below instead of returning.
                    if (AppPrefs.getString("currentscreen") == "QR_CREEN") {
                        try {
                            Navigation.findNavController(activity as Activity, R.id.nav_registration_fragment)
                                .navigateSafely(R.id.action_termsAndConditions_to_lanneNex)
                            return@runOnUiThread
                        } catch (e: Exception) {
                        }
                    }

                    // Replaces the HUD created by showProgress above, after that one has been
                    // dismissed, so later show and dismiss calls use this instance.
                    progressHud = KProgressHUD.create(activity as Activity).apply {
                        setAnimationSpeed(2)
                        setDimAmount(0.5f)
                        setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    }
                    // Missing arguments or missing keys count as false. With both flags true,
                    // privacy is loaded, because previewPrivacy is tested first below.
                    previewTerms = arguments?.getBoolean(
                        "PREVIEW_MODE_TERMS_ARG") ?:  false
                    previewPrivacy = arguments?.getBoolean(
                        "PREVIEW_MODE_PRIVACY_ARG") ?: false

                    if (previewTerms || previewPrivacy) {
                        privacyContainer.visibility = View.GONE

                        if (previewPrivacy) {
                            getPrivacy()
                        } else {
                            getTermsAndConditions()
                        }
                        backButton.visibility = View.VISIBLE

                    } else {
                        // Outside preview mode the privacy policy is shown first, with the terms
                        // switch locked by getPrivacy.
                        getPrivacy()
                    }



                    // The switches are reset before their listeners are attached, so this reset
                    // does not fire PrivacySwitchListener or TermsSwitchListener.
                    agreeToPrivacySwitch.isChecked = false
                        agreeToTermsTextViewSwitch.isChecked = false

                        agreeToTermsTextView.setOnClickListener(this@TermsAndConditions)
                        agreeToPrivacyTextView.setOnClickListener(this@TermsAndConditions)




                    agreeToPrivacySwitch.setOnCheckedChangeListener(
                        PrivacySwitchListener(this@TermsAndConditions))





                    agreeToTermsTextViewSwitch.setOnCheckedChangeListener(

                        TermsSwitchListener(this@TermsAndConditions))

                    backButton.setOnClickListener(BackClickListener(this@TermsAndConditions))

                }
            }
        }, 100) // Delay in milliseconds
    }




    /**
     * locked = true greys out and disables the terms switch, and false makes it usable again.
     */
    fun setTermsSwitchLocked(locked: Boolean) {
        // Alpha 0.5 only dims the switch; isEnabled is what blocks user toggling.
        if (locked){
            agreeToTermsTextViewSwitch.alpha = 0.5f
            agreeToTermsTextViewSwitch.isEnabled = false
        }else{
            agreeToTermsTextViewSwitch.alpha = 1f
            agreeToTermsTextViewSwitch.isEnabled = true
        }
    }




    /**
     * Clears the old text and scrolls to the top before loading, so no stale content shows while
     * the HUD is up. The terms switch stays locked until getTermsAndConditions unlocks it.
     */
    fun getPrivacy(){

        titleTextView.text = this.context?.getText(R.string.privacy_title)
        termsAndConditionsTextView.text = ""
        scrollView.fullScroll(ScrollView.FOCUS_UP)
        showProgress()
        setTermsSwitchLocked(locked = true)
        GlobalScope.launch {
            // Connectivity is checked off the main thread before loading
            var isConnected = false
            withContext(Dispatchers.Default) {
                // A fragment detached by the time this runs has no activity and counts as offline.
                isConnected = NetworkUtils.isConnected(activity ?: return@withContext)
            }
            if (isConnected) {
                val service = ApiClient.procedureApi()
                // The fetch runs in its own coroutine on GlobalScope, so it is not cancelled when
                // the fragment is destroyed; the activity?.runOnUiThread below simply does nothing
                // once the fragment has been detached.
                GlobalScope.launch {
                    // A failed request gets the same retry dialog as a missing connection.
                    val content = try { service.getPrivacyPolicy() } catch (e: Exception) {
                        dismissProgress(this@TermsAndConditions)
                        showConnectionStatus(true) { getPrivacy() }
                        return@launch
                    }
                    activity?.runOnUiThread {
                        dismissProgress(this@TermsAndConditions)
                        setHtmlContent(content)
                    }
                }
            } else {
                // Each retry calls getPrivacy again from the top, which shows the progress HUD
                // again and re-checks connectivity.
                dismissProgress(this@TermsAndConditions)
                showConnectionStatus(true
                    ) {
                    getPrivacy()
                }
            }
        }
    }

    /**
     * Unlike getPrivacy, this unlocks the terms switch before loading, so the user can agree to
     * the terms while they are shown.
     */
    fun getTermsAndConditions(){
        titleTextView.text = this.context?.getText(R.string.terms_and_conditions_title)

        setTermsSwitchLocked(locked = false)
        termsAndConditionsTextView.text = ""
        scrollView.fullScroll(ScrollView.FOCUS_UP)

        showProgress()
        GlobalScope.launch {
            // Connectivity is checked off the main thread before loading
            var isConnected = false
            withContext(Dispatchers.Default) {
                // A null activity returns from the block early, which leaves isConnected false and
                // takes the offline branch.
                isConnected = NetworkUtils.isConnected(activity ?: return@withContext)
            }
            if (isConnected) {
                val service = ApiClient.procedureApi()
                GlobalScope.launch {
                    // As with the privacy request, a thrown exception is handled like a lost
                    // connection, and the retry reloads the terms.
                    val content = try { service.getTerms() } catch (e: Exception) {
                        dismissProgress(this@TermsAndConditions)
                        showConnectionStatus(true) { getTermsAndConditions() }
                        return@launch
                    }
                    activity?.runOnUiThread {
                        dismissProgress(this@TermsAndConditions)
                        setHtmlContent(content)
                    }
                }
            } else {
                dismissProgress(this@TermsAndConditions)
                showConnectionStatus(true
                    ) {
                    getTermsAndConditions()
                }
            }
        }


    }

    /**
     * The muted flag and the retry lambda are passed unchanged to ConnectionStatusRunnable, which
     * runs on the UI thread. Both loaders pass true.
     */
    fun showConnectionStatus(muted: Boolean, runnable: () -> Unit) {

        activity
            ?.runOnUiThread(ConnectionStatusRunnable(this@TermsAndConditions,
                muted, runnable))
    }


    fun showProgress() {
        // Creates the HUD only on first use. The activity cast throws if the fragment has no
        // activity at that point.
        progressHud ?: kotlin.run {
            progressHud= KProgressHUD.create(activity as Activity).apply {
                setAnimationSpeed(2)
                setDimAmount(0.5f)
                setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            }
        }
        // FragmentRunnable kind 1 shows this screen's HUD.
        activity?.runOnUiThread(FragmentRunnable(this@TermsAndConditions, 1))

    }

    /**
     * From API 24 (N) up, HtmlCompat with legacy mode is used, and a null result is replaced by a
     * fixed error message. Below that, the framework Html.fromHtml is used.
     */
    fun setHtmlContent(htmlContent: String) {
        val api = Build.VERSION.SDK_INT
        if (api >= Build.VERSION_CODES.N) {
            val text: CharSequence? = HtmlCompat.fromHtml(htmlContent, HtmlCompat.FROM_HTML_MODE_LEGACY)
            if (text != null) {
                termsAndConditionsTextView.text = text
            }else termsAndConditionsTextView.text = "Error Retrieving Terms and Conditions."
        } else {

        // This branch only runs below N, so the check here is false and Html.fromHtml is the call
        // that runs.
        val text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            HtmlCompat.fromHtml(htmlContent, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(htmlContent)
        }
            termsAndConditionsTextView.text = text
        }
    }

}
