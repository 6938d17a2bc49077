/*
 * Runs the updates screen. A broadcast receiver turns update, connectivity and communication-error
 * broadcasts into dialogs, navigation or a change in the connection display. onViewCreated binds
 * the views, picks a startup route from stored preferences, and sets drawer menu group visibility
 * from the stored procedure type and the user's status. The receiver is registered after onResume
 * and removed when the drawer opens or the fragment stops; a drawer choice is carried out in
 * onDrawerClosed, which re-registers the receiver when no other action was picked. The
 * MyApplication flags isLocked, isInForeground and isCaptureBlocked, shared with the dialogs
 * opened here, decide whether an incoming update produces any UI.
 */
package applications.ease.com.easereceiverapp.velrivo

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation

import applications.ease.com.easereceiverapp.utilsclasses.MyApplication

import network.ApiClient
import session.SessionStore
import alerts.AppAlerts
import app.contacts.callbacks.FragmentMessageRunnable
import app.contacts.RecentContacts
import app.http.ProgressDialogHelper
import app.screens.actions.MediaDialogRunnable
import app.updates.UpdatesManager
import app.velrivo.async.DrawerNavigationListener
import app.velrivo.async.UpdateType
import app.lannenex.tasks.LicenseInfo
import preferences.AppPrefs
import requests.fetchClosingSurvey
import requests.fetchDischargeSurvey
import requests.fetchSurveyQuestions
import app.errorui.DelegatingClickListener
import app.errorui.GenericErrorDialogFragment
import app.errorui.DismissDialogListener
import app.errorui.navigateSafely
import app.errorui.playSound
import app.errorui.toDate
import app.errorui.handleRequestError
import app.velrivo.async.CountdownListener
import app.velrivo.async.NewUpdate
import updates.VideoCallAlertDialog

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.cyrilin.receiver.R
import com.kaopiz.kprogresshud.KProgressHUD

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.runOnUiThread

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as its own click listener, used only for the side menu button. The drawer item listener
 * receives this fragment so it can set drawerAction before the drawer closes.
 */
class UpdatesScreenFrag : Fragment(), View.OnClickListener, CountdownListener {

    // Selected drawer entry, stored as its ordinal + 1
    var drawerAction: Int = 5
    /**
     * Holds the last update taken from a broadcast. Each new broadcast is compared with it by
     * equals and ignored when they match. It is stored before the lock checks, so an update that
     * arrived while the screen was locked is also ignored if it is broadcast again. The logout
     * button passes it to dischargeAndExit.
     */
    var currentUpdate: NewUpdate? = null

    /**
     * Created in onViewCreated or onResume whenever it is null. onStop and onDestroy stop it and
     * set it to null, so each resume after a stop builds a fresh manager.
     */
    var updatesManager: UpdatesManager? = null
    var navController: NavController? = null

    /**
     * Pairs registerReceiver with unregisterReceiver, since Android throws
     * IllegalArgumentException when an unregistered receiver is unregistered.
     * registerUpdateReceiver returns early while this is true.
     */
    var receiverRegistered: Boolean = false

    /**
     * Holds the last communication-error dialog, so a new error can dismiss the one on screen
     * before showing its own.
     */
    var alertDialog: AlertDialog? = null
    var brandingLinkUrl: String? = null

    /**
     * Built in onViewCreated. Code running on background threads shows and dismisses it through
     * runOnUiThread.
     */
    var progressHud: KProgressHUD? = null

    /**
     * Read from the fragment arguments in onViewCreated. onResume uses it to choose between
     * FragmentMessageRunnable and plain registration.
     */
    var messageTextFlag: Boolean = false
    lateinit var sideMenu: ImageView
    lateinit var navigationView: NavigationView
    lateinit var drawerLayout: DrawerLayout
    lateinit var hospitalsHolderUpdatesFrag: ImageView
    lateinit var logout: TextView
    lateinit var hospitalsLogoUpdatesFrag: ImageView
    lateinit var overlayUserBooted: ImageView
    lateinit var userBootedLayout: RelativeLayout
    lateinit var userEjectedButton: Button
    lateinit var connectedImageViewUpdatesFrag: ImageView
    lateinit var connectionTextViewUpdatesFrag: TextView
    lateinit var standByTextViewUpdatesFrag: TextView
    lateinit var rippleImageViewUpdatesFrag: LottieAnimationView
    lateinit var noConnectionImageViewUpdatesFrag: ImageView
    lateinit var noConnectionText: TextView
    lateinit var lastSentMsgTextView: TextView
    /**
     * Starts as true. onViewCreated first sets it from the active network, then connectivity
     * broadcasts update it. The broadcast branch calls updateConnectionState only when the value
     * changes, so a repeated disconnected broadcast does not replay the error sound.
     */
    var isConnected = true

    /**
     * Acts on three actions: queried updates, device connectivity and communication errors. The
     * other actions it is registered for match no branch of the when and change nothing.
     */
    val updatesReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.easereceiverapp.velrivo.updatesmanager.UPDATES_QUERIED_ACTION" -> {
                    // Example: when the same NewUpdate is broadcast again and again, the first
                    // broadcast is handled. Later ones equal currentUpdate and are dropped here.
                    if (currentUpdate != intent.getParcelableExtra<NewUpdate>("update")) {
                        val update = intent.getParcelableExtra<NewUpdate>("update")
                        currentUpdate = update
                        // No UI is produced while isLocked or isInForeground is set, for example
                        // by an open update dialog or a session-ended flow. The update is still
                        // recorded in currentUpdate above.
                        if (!MyApplication.isLocked && !MyApplication.isInForeground) {
                            val updateType: UpdateType? = update?.type
                            // isCaptureBlocked sends any update type into the session-ended
                            // dialog. SurgeryEnded leads to the survey; every other type leads to
                            // discharge and exit. isInForeground is set first, so later broadcasts
                            // cannot start a second flow while the survey request runs.
                            if (MyApplication.isCaptureBlocked) {
                                MyApplication.isInForeground = true
                                MyApplication.isCaptureBlocked = false
                                if (updateType == UpdateType.SurgeryEnded) {
                                    this@UpdatesScreenFrag.context?.runOnUiThread { progressHud?.show() }
                                    // The callback receives a Pair: the first item is the question
                                    // list and the second the questionnaire id. A null pair leaves
                                    // both bundle values null. The HUD is hidden before the dialog
                                    // appears.
                                    fetchSurveyQuestions(this@UpdatesScreenFrag.context) { surveyData ->
                                        hideProgressHud()
                                        val bundle = Bundle()
                                        bundle.putString("survey_questions_id", surveyData?.second)
                                        bundle.putParcelable("update", update)
                                        bundle.putParcelableArrayList("SURVEYQUESTIONS", surveyData?.first)
                                        bundle.putBoolean("dischargeUserAfterSurveyBundleKey", true)
                                        // Passing true makes the dialog's button open
                                        // SurveyFragment with this bundle instead of discharging.
                                        showSessionEndedDialogInstance(true, bundle, update)
                                    }
                                } else if (this@UpdatesScreenFrag.context != null) {
                                    val dischargeManager = ProgressDialogHelper()
                                    // The survey result is not read. Whatever it holds, the dialog
                                    // is shown with discharge false, so its button calls
                                    // dischargeAndExit.
                                    fetchClosingSurvey(this@UpdatesScreenFrag.context, { _ ->
                                        showSessionEndedDialogInstance(false, Bundle(), update)
                                    }, dischargeManager)
                                }
                            } else {
                                // Outside the capture-blocked case, each update type has its own
                                // reaction. SurgeryEnded here only shows the plain update dialog,
                                // and a type not listed produces nothing.
                                if (updateType == UpdateType.Message) {
                                    showViewUpdateDialog(update)
                                } else if (updateType == UpdateType.Discharge) {
                                    // A discharge with showSurvey true fetches the discharge
                                    // survey with "EX", then shows the session-ended dialog, whose
                                    // button discharges and exits. With showSurvey false or null,
                                    // the update is shown like a message.
                                    if (update?.showSurvey == true) {
                                        if (!MyApplication.isInForeground && !MyApplication.isLocked) {
                                            MyApplication.isInForeground = true
                                            if (this@UpdatesScreenFrag.context != null) {
                                                val dischargeManager = ProgressDialogHelper()
                                                fetchDischargeSurvey(this@UpdatesScreenFrag.context, "EX", { _ ->
                                                    showSessionEndedDialogInstance(false, Bundle(), update)
                                                }, dischargeManager)
                                            }
                                        }
                                    } else {
                                        showViewUpdateDialog(update)
                                    }
                                } else if (updateType == UpdateType.VideoConference) {
                                    // Locks the screen and asks the server for the conference
                                    // status before any call alert appears.
                                    checkVideoConferenceStatus(update)
                                } else if (updateType == UpdateType.SurgeryEnded) {
                                    showViewUpdateDialog(update)
                                } else if (updateType == UpdateType.Eject) {
                                    // Eject sets the lock and nothing in this path clears it, so
                                    // later updates are ignored. The overlay button is the only
                                    // way on, and it discharges and exits.
                                    MyApplication.isLocked = true
                                    this@UpdatesScreenFrag.context?.runOnUiThread {
                                        overlayUserBooted.visibility = View.VISIBLE
                                        userBootedLayout.visibility = View.VISIBLE
                                        userEjectedButton.setOnClickListener { dischargeAndExit(update) }
                                    }
                                } else if (updateType == UpdateType.ORFacilityDischarge) {
                                    if (update?.showSurvey == true) {
                                        // The survey data goes to showSessionEndedDialog, which
                                        // checks the foreground and lock flags again when the
                                        // callback fires.
                                        fetchSurveyQuestions(this@UpdatesScreenFrag.context) { surveyData ->
                                            showSessionEndedDialog(surveyData, true, update)
                                        }
                                    } else {
                                        showViewUpdateDialog(update)
                                    }
                                }
                            }
                        }
                    }
                }
                "com.easereceiverapp.velrivo.updatesmanager.DEVICE_CONNECTIVITY_ACTION" -> {
                    // A missing extra counts as connected.
                    val isDeviceConnected = intent.getBooleanExtra(
                        "com.easereceiverapp.velrivo.updatesmanager.IS_CONNECTED",
                        true)
                    if (isConnected != isDeviceConnected) {
                        isConnected = isDeviceConnected
                        updateConnectionState(isDeviceConnected)
                    }
                }
                "com.easereceiverapp.velrivo.updatesmanager.ERROR_COMMUNICATION_DIALOG_ACTION" -> {
                    // When the extra is missing, the localized generic message stands in as the
                    // code.
                    var errorDescription = intent.getStringExtra("com.easereceiverapp.velrivo.updatesmanager.ERROR_CODE_EXTRA")
                        ?: getString(R.string.generic_error_msg)
                    // A conflict saves the pref value, starts the app's launch activity and
                    // finishes this one, so the app's flow starts over without any dialog.
                    if (errorDescription == "CONFLICT_ERROR") {
                        AppPrefs.putString("QR_CREEN", "currentscreen")
                        activity?.runOnUiThread {
                            context?.let { ctx ->
                                ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)?.let { startActivity(it) }
                            }
                            activity?.finish()
                        }
                    } else {
                        // Only CLIENT_ERROR and SERVER_ERROR map to text. Every other value, the
                        // fallback generic message included, becomes an empty string, and the
                        // dialog then shows only its OK button.
                        when (errorDescription) {
                            "CLIENT_ERROR" -> errorDescription = getString(R.string.error_client_msg)
                            "SERVER_ERROR" -> errorDescription = getString(R.string.error_server_msg)
                            else -> errorDescription = ""
                        }
                        // Keeps at most one error dialog: a second error replaces the first
                        // instead of stacking on it.
                        if (alertDialog != null && alertDialog!!.isShowing) {
                            alertDialog!!.dismiss()
                        }
                        val builder = AlertDialog.Builder(activity as Activity)

                        builder.setMessage(errorDescription).setCancelable(true)
                                .setPositiveButton("OK", DismissDialogListener())

                        alertDialog = builder.create()
                        alertDialog?.show()
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_updates_screen, container, false)
    }

    /**
     * Binds every lateinit view first. Later steps, and the receiver when it fires, read those
     * views, and touching one before this runs throws UninitializedPropertyAccessException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sideMenu = view.findViewById(R.id.sideMenu)
        navigationView = view.findViewById(R.id.navigationView)
        drawerLayout = view.findViewById(R.id.drawerLayout)
        hospitalsHolderUpdatesFrag = view.findViewById(R.id.hospitalsHolderUpdatesFrag)
        logout = view.findViewById(R.id.logout)
        hospitalsLogoUpdatesFrag = view.findViewById(R.id.hospitalsLogoUpdatesFrag)
        overlayUserBooted = view.findViewById(R.id.overlayUserBooted)
        userBootedLayout = view.findViewById(R.id.userBooted)
        userEjectedButton = view.findViewById(R.id.userEjectedButton)
        connectedImageViewUpdatesFrag = view.findViewById(R.id.connectedImageViewUpdatesFrag)
        connectionTextViewUpdatesFrag = view.findViewById(R.id.connectionTextViewUpdatesFrag)
        standByTextViewUpdatesFrag = view.findViewById(R.id.standByTextViewUpdatesFrag)
        rippleImageViewUpdatesFrag = view.findViewById(R.id.rippleImageViewUpdatesFrag)
        noConnectionImageViewUpdatesFrag = view.findViewById(R.id.noConnectionImageViewUpdatesFrag)
        noConnectionText = view.findViewById(R.id.noConnectionText)
        lastSentMsgTextView = view.findViewById(R.id.lastSentMsgTextView)
        // Spinner style with a 0.2 dim. It is created once per view creation and reused by every
        // request here that shows progress.
        progressHud = KProgressHUD.create(requireActivity()).setAnimationSpeed(2)
                .setDimAmount(0.2f).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)

        // The controller is looked up on the activity's nav_screen_updates host, so all navigation
        // from this fragment goes through that graph.
        navController = Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)
        // When scheduled invitees await an SMS and recent contacts exist, the screen moves to SMS
        // confirmation with firstTime set. This branch skips the connection state, menu groups,
        // logo and first-connection sound, and leaves updatesManager for onResume to create.
        if (AppPrefs.getBoolean("SEND_SMS_TO_SCHEDULED_INVITEES") == true) {
            val contactsList = RecentContacts.load()
            if (contactsList.isNotEmpty()) {
                navController?.navigateSafely(R.id.action_updatesScreenFrag_to_confirmSMSgragment, Bundle().apply {
                    putBoolean("firstTime", true)
                    putParcelableArrayList("NEWLY_INVITED_CONTACTS_LIST", contactsList)
                })
            }
        } else {
            // A missing connectivity manager and a missing active network both count as
            // disconnected, so the screen opens in its no-connection state.
            val connectivityManager = MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val activeNetwork: NetworkInfo? = connectivityManager?.activeNetworkInfo
            isConnected = (activeNetwork != null && activeNetwork.isConnected)
            updateConnectionState(isConnected)
            sideMenu.setOnClickListener(this)
            loadHospitalLogo()
            // A user is restricted when logged in as a secondary user, or when the pref stored
            // under the current procedure id reads "discharged" in any letter case. Example: a
            // primary user whose pref is "Discharged" is restricted, so the add-contact group is
            // hidden.
            val secondaryUserLogin = AppPrefs.getBoolean("SecondaryUserLoggeddInKey") ?: false
            val isUserDischarged = if (!secondaryUserLogin) {
                val currentProcedure = SessionStore.getProcedureId()
                val isDischarge = AppPrefs.getString(currentProcedure)
                isDischarge.equals("discharged", ignoreCase = true)
            } else false
            val isRestrictedUser = secondaryUserLogin || isUserDischarged

            // Missing or unreadable stored JSON yields an empty type, which counts as non-OR.
            val procedureType = readProcedureType()?.procedureType.orEmpty()

            val isORLicense = procedureType == "OR"

            navigationView.menu.setGroupVisible(
                R.id.sideMenuAddContactGroup,
                !isRestrictedUser
            )
            // A missing registration counts as admitted, which hides the QR group. The group shows
            // only for a non-OR, unrestricted user whose registration has isAdmitted false.
            val isERLicense = SessionStore.registration()?.isAdmitted ?: true

            navigationView.menu.setGroupVisible(
                R.id.sideMenuShowQRgroup,
                !(isORLicense || isRestrictedUser || isERLicense)
            )

            // Video settings appear only when the stored license allows video conferences and the
            // user is not restricted. When no license is stored, they stay hidden.
            val isVideoConferenceVisible = readProcedureType()?.allowVideoConference ?: false

            navigationView.menu.setGroupVisible(
                R.id.sideMenuVideoSettings,
                (isVideoConferenceVisible && !isRestrictedUser)
            )
            val storedProcedureType = readProcedureType()?.procedureType ?: ""
            val isORUser = storedProcedureType == "OR"
            // Non-OR users who have not finished video onboarding (VC_CO_KEY not true) are sent
            // away first. Primary contacts go to camera permission; others go to video
            // confirmation when video is allowed.
            if (!isORUser) {
                val videoOnboardingDone = AppPrefs.getBoolean("VC_CO_KEY")
                if (videoOnboardingDone != true) {
                    if (SessionStore.registration()?.primaryContact == true) {
                        navController?.navigateSafely(R.id.action_updatesScreen_to_cameraPermission,
                                navOptions = NavOptions.Builder().build())
                        // Each return ends onViewCreated. The updates manager, first-connection
                        // sound, rating checks, drawer listener, logout and last-message setup
                        // below are then skipped.
                        return
                    }
                    val videoConfirmShowCond = readProcedureType()?.allowVideoConference == true
                    if (videoConfirmShowCond) {
                        navController?.navigateSafely(R.id.action_updatesScreen_to_videoConfirm,
                                navOptions = NavOptions.Builder().build())
                        return
                    }
                }
            }

            // Created only when absent, so an existing manager is not replaced.
            context?.let {
                if (updatesManager == null) {
                    updatesManager = UpdatesManager(it)
                }
            }

            // The first connection plays the notification sound once; the stored flag keeps later
            // views silent.
            if (AppPrefs.getBoolean("firstTimeConnected") != true) {
                playSound(R.raw.notificationsound)
                AppPrefs.putBoolean("firstTimeConnected", true)
            }
        }

        // A rating prompt needs rateQuestionMark equal to 10 and no pending updates. With
        // showAppStore set, the prompt is shown directly; otherwise it depends on the message
        // count below.
        if (arguments?.getBoolean("showAppStore") == true && (AppPrefs.getInt("rateQuestionMark") ?: 0) == 10) {
            if (UpdatesManager.pendingUpdates.size == 0)
                showRatingPrompt()
        } else {
            if (UpdatesManager.pendingUpdates.size == 0) {

                if ((AppPrefs.getInt("rateQuestionMark") ?: 0) == 10) {

                    // Each window prompts once. With a count of 23, the first view prompts and
                    // sets app_r_22; a later view at 23 or 24 shows nothing. The 42..44 window
                    // works the same way with app_r_42.
                    val messageCount = AppPrefs.getInt("messagesCount") ?: 0
                    if (messageCount in 22..24 && AppPrefs.getBoolean("app_r_22") != true) {
                        AppPrefs.putBoolean("app_r_22", true)
                        showRatingPrompt()
                    } else if (messageCount in 42..44 && AppPrefs.getBoolean("app_r_42") != true) {
                        AppPrefs.putBoolean("app_r_42", true)
                        showRatingPrompt()
                    }
                }
            }
        }

        // Opening the drawer unregisters the receiver, so updates are not handled while the menu
        // is out. Closing the drawer runs the chosen action.
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerClosed(drawerView: View) {
                // The reset value 5 gives 4 and reaches the else branch, which re-registers the
                // receiver, so closing the drawer without a choice only resumes updates. Example:
                // drawerAction 6 runs item 5, video settings.
                when (drawerAction - 1) {
                    0 -> navController?.navigateSafely(R.id.action_updatesScreenFrag_to_erFragment)
                    // Fetches the license in the background, then hands it to
                    // processProcedureType. On failure the HUD is hidden and handleRequestError
                    // reports the error. This branch does not register the receiver itself.
                    1 -> {
                        if (progressHud != null) {
                            activity?.runOnUiThread { progressHud?.show() }
                        }
                        GlobalScope.launch {
                            try {
                                val licenseInfo = ApiClient.procedureApi()
                                        .getProcedureTypeAsync(SessionStore.getToken())?.await()
                                processProcedureType(licenseInfo)
                            } catch (e: Exception) {
                                hideProgressHud()
                                handleRequestError(e, null)
                            }
                        }
                    }
                    // If no app can open the page, startActivity throws ActivityNotFoundException.
                    // The exception is caught, so the tap does nothing.
                    2 -> {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse("https://www.northwind.example/faq")
                            activity?.startActivity(intent)
                        } catch (e: NullPointerException) {

                        } catch (e: ActivityNotFoundException) {

                        }
                    }
                    3 -> {
                        val bundle = Bundle()
                        // The flag tells the follow-more-patients screen that it was opened from
                        // here.
                        bundle.putBoolean("FOLLOW_ADDITIONAL_PATIENT_KEY", true)
                        navController?.navigateSafely(R.id.action_updatesScreen_to_followMorePatientsFrag, bundle)
                    }
                    5 -> navController?.navigateSafely(R.id.action_updatesScreenFrag_to_videoSettingsFrag)
                    else -> registerUpdateReceiver()
                }
                // Resetting to 5 makes the next plain close take the default branch.
                drawerAction = 5
            }

            override fun onDrawerStateChanged(newState: Int) {

            }

            override fun onDrawerOpened(drawerView: View) {
                if (receiverRegistered) {
                    activity?.unregisterReceiver(updatesReceiver)
                    receiverRegistered = false
                }
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

        })
        // Selecting an item records it in drawerAction and closes the drawer. The chosen action
        // runs in onDrawerClosed, keyed by drawerAction.
        navigationView.setNavigationItemSelectedListener(DrawerNavigationListener(this))
        // With this flag set, onResume shows the pending message before registering the receiver.
        messageTextFlag = arguments?.getBoolean("com.easereceiverapp.MESSAGE_TEXT_FLAG_ARG") == true
        // Logout shows only for build values other than RELEASE and QA. With RELEASE set here, it
        // stays hidden.
        val buildEnvironment = "RELEASE"
        logout.visibility =
            if (buildEnvironment != "RELEASE" && buildEnvironment != "QA") View.VISIBLE else View.GONE
        // Uses whatever update is current, which may be null.
        logout.setOnClickListener { dischargeAndExit(currentUpdate) }
        // A token refresh needs both the argument and the stored flag. After the SMS branch
        // updatesManager is null, so the call is skipped.
        if (arguments?.getBoolean("com.easereceiverapp.velrivo.REFRESH_TOKEN_ARG") == true &&
                AppPrefs.getBoolean("com.easereceiverapp.velrivo.TK") == true) {
            updatesManager?.refreshToken()
        }

        // Tapping the header fetches the logo again.
        hospitalsHolderUpdatesFrag.setOnClickListener { loadHospitalLogo() }
        // Shows the stored last-message time, or hides the label when none is stored.
        updateLastSentMessage()
    }

    /**
     * Returns true on every call.
     */
    override fun onBackPressed(): Boolean {
        return true
    }

    /**
     * Only the side menu button uses this listener. It opens the drawer from the start edge; other
     * ids are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.sideMenu -> {
                drawerLayout.openDrawer(GravityCompat.START)
            }
        }
    }

    /**
     * A nextAnim of 0 means no custom animation, so the default applies. Otherwise the resource is
     * loaded, and the whole window ignores touches while it runs, so taps cannot land on a screen
     * still sliding in or out.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (nextAnim == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim)
        }

        val animation = AnimationUtils.loadAnimation(activity, nextAnim)

        animation?.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation?) {
                // Disable touch events until animation ends
                activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Enable touch events when animation ends
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        return animation
    }

    /**
     * Stops the manager when the fragment is destroyed and drops the reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        updatesManager?.stop()
        updatesManager = null
    }

    override fun onResume() {
        super.onResume()
        // Locks the activity to portrait each time the screen resumes.
        activity?.run { requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }
        // Registration waits 500 ms after resume; with a message to show (after a transfer),
        // FragmentMessageRunnable shows it first and registers once it is confirmed.
        // registerUpdateReceiver ignores repeat calls through receiverRegistered.
        Handler().postDelayed(if (messageTextFlag) FragmentMessageRunnable(this, 1) else Runnable { registerUpdateReceiver() }, 500)
        // onStop sets the manager to null, so each resume after a stop creates a new one.
        if (updatesManager == null) {
            context?.let { updatesManager = UpdatesManager(it) }
        }
    }

    override fun onStop() {
        super.onStop()
        // Matches the registration made after onResume, so no broadcast reaches the receiver
        // between stop and the next resume.
        if (receiverRegistered) {
            activity?.unregisterReceiver(updatesReceiver)
            receiverRegistered = false
        }
        updatesManager?.stop()
        updatesManager = null
    }

    /**
     * Registers for the update manager's actions with RECEIVER_NOT_EXPORTED, so broadcasts from
     * other apps are not delivered. Thanks to receiverRegistered, repeat calls from onResume,
     * drawer close and navigateForProcedureType do nothing.
     */
    fun registerUpdateReceiver() {
        if (!receiverRegistered) {
            activity?.let { act ->
                act.registerReceiver(updatesReceiver,
                    IntentFilter().apply {
                        addAction("com.easereceiverapp.velrivo.updatesmanager.DEVICE_CONNECTIVITY_ACTION")
                        addAction("com.easereceiverapp.velrivo.updatesmanager.LOGO_UPDATE_ACTION")
                        addAction("com.easereceiverapp.velrivo.updatesmanager.UPDATES_QUERIED_ACTION")
                        addAction("com.easereceiverapp.velrivo.updatesmanager.ERROR_COMMUNICATION_DIALOG_ACTION")
                        addAction("com.easereceiverapp.velrivo.TERMINATES_UPDATES_ACTIVITY_ACTION")
                        addAction("com.easereceiverapp.velrivo.updatesmanager.PATIENT_DISCHARGE_BROADCAST")
                        addAction("com.easereceiverapp.velrivo.updatesmanager.PATIENT_DISCHARGE_OR_FACILITY_BROADCAST")
                    },
                    Context.RECEIVER_NOT_EXPORTED)
            }

            receiverRegistered = true
        }
    }

    /**
     * Shows the cached bitmap at once when there is one, then asks the server for the logo URL in
     * the background. On the main thread, a null or empty URL hides the header; otherwise Glide
     * loads the image, stores it in MyApplication.cachedBitmap and shows it. updateConnectionState
     * clears that cache on disconnect, so after a reconnect the logo is fetched again.
     */
    fun loadHospitalLogo() {
        if (MyApplication.cachedBitmap != null) {
            hospitalsHolderUpdatesFrag.visibility = View.VISIBLE
            hospitalsLogoUpdatesFrag.visibility = View.VISIBLE
            hospitalsLogoUpdatesFrag.setImageBitmap(MyApplication.cachedBitmap)
        }
        val onLogoUrl: (String?) -> Unit = { logoUrl ->
            if (!logoUrl.isNullOrEmpty()) {
                // Glide.with(this) ties the request to this fragment's lifecycle. Caching on disk
                // and skipping transforms keeps the image as downloaded.
                Glide.with(this).asBitmap().load(logoUrl)
                        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                                .priority(Priority.HIGH).dontTransform())
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // Later calls show this bitmap before the network answers.
                                MyApplication.cachedBitmap = resource
                                hospitalsHolderUpdatesFrag.visibility = View.VISIBLE
                                hospitalsLogoUpdatesFrag.visibility = View.VISIBLE
                                hospitalsLogoUpdatesFrag.setImageBitmap(resource)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
            } else {
                // No logo: hide the header
                context?.runOnUiThread {
                    hospitalsHolderUpdatesFrag.visibility = View.GONE
                    hospitalsLogoUpdatesFrag.visibility = View.GONE
                }
            }
        }
        val api = ApiClient.procedureApi()
        val authToken = SessionStore.getToken()
        GlobalScope.launch {
            // A failed request leaves the logo as it is.
            try {
                val logoUrl = api.getHospitalLogoAsync(authToken)?.await()
                withContext(Dispatchers.Main) { onLogoUrl(logoUrl) }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * No prompt appears once the user has rated, or when the fragment has no activity. The dialog
     * is built on the UI thread because callers may be on another thread.
     */
    fun showRatingPrompt() {
        if (activity != null && AppPrefs.getBoolean("userRatedApp") != true) {
            context?.runOnUiThread {
                activity?.let {
                    AppAlerts.showRatePrompt(it, this@UpdatesScreenFrag.context, true)
                }
            }
        }
    }

    /**
     * Plays the alert sound and shows the session-ended dialog without checking any flags, which
     * callers must do. Its button opens the survey with the given bundle when discharge is true;
     * otherwise it discharges and exits.
     */
    fun showSessionEndedDialogInstance(
        discharge: Boolean,
        bundle: Bundle,
        update: NewUpdate?
    ) {
        playSound(R.raw.notificationsound)
        val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
        val infoMsg: String = getString(R.string.ok_invitation_string)
        val infoDialog = GenericErrorDialogFragment()
        infoDialog.titleText = "Northwind Session Ended."
        infoDialog.descriptionText = "The medical professional has ended updates."
        infoDialog.buttonText = infoMsg
        infoDialog.onRetryListener = {
            if (discharge) {
                navController?.navigateSafely(R.id.action_updatesScreenFrag_to_SurveyFragment, bundle)
            } else {
                dischargeAndExit(update)
            }
        }
        fragmentTransaction?.let {
            infoDialog.show(it, "GENERIC_ERROR_DIALOG")
        }
    }

    /**
     * Sets isLocked before showing, so the receiver ignores further updates while the lock holds.
     * A null update makes update!! throw. That failure, or any failure to show the dialog
     * fragment, falls back to a plain alert whose View button opens the received-update screen
     * with the same update.
     */
    fun showViewUpdateDialog(update: NewUpdate?) {

        try {

            MyApplication.isLocked = true
            playSound(R.raw.notificationsound)

            val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
            val fragment = ViewUpdateDialogFrag.newInstance(update!!)
            // Refreshes the last-message label before the dialog covers the screen.
            updateLastSentMessage()
            fragmentTransaction?.let { fragment.show(it, "viewUpdateDialogFrag") }
        } catch (e: Exception) {
            activity?.let { activity ->
                val msg: String = getString(R.string.you_have_a_new_ease_update_ready_to_view)
                val viewButtonText: String = getString(R.string.view_btn)
                val viewTitle: String = getString(R.string.new_update_view_frag)
                val viewListener: (DialogInterface, Int) -> Unit = { _, _ ->
                    val bundle = Bundle()
                    bundle.putParcelable("update", update)
                    navController?.navigateSafely(R.id.action_updatesScreenFrag_to_updatedReceivedFrag, bundle)
                }
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(msg).setCancelable(false)
                        .setPositiveButton(viewButtonText, DelegatingClickListener(viewListener))
                        .setNegativeButton(null, DismissDialogListener())
                val dialog = builder.create()
                dialog.setTitle(viewTitle)
                dialog.show()
            }
        }
    }

    // Shows the connected or disconnected state
    fun updateConnectionState(isConnected: Boolean) {
        // The label uses INVISIBLE, not GONE, so it keeps its space while offline. When
        // disconnected, this plays the error sound, swaps the connected image and ripple for the
        // no-connection views, hides the logo header and clears the cached bitmap. When connected,
        // it restores the views, restarts the ripple and reloads the logo after 500 ms.
        lastSentMsgTextView.visibility = if (isConnected) View.VISIBLE else View.INVISIBLE
        if (!isConnected) {
            playSound(R.raw.softbellerror)
            connectedImageViewUpdatesFrag.visibility = View.GONE
            connectionTextViewUpdatesFrag.text = getString(R.string.device_not_connected)
            standByTextViewUpdatesFrag.visibility = View.INVISIBLE
            noConnectionText.visibility = View.VISIBLE
            rippleImageViewUpdatesFrag.visibility = View.GONE
            noConnectionImageViewUpdatesFrag.visibility = View.VISIBLE
            hospitalsHolderUpdatesFrag.visibility = View.GONE
            hospitalsLogoUpdatesFrag.visibility = View.GONE
            MyApplication.cachedBitmap = null
        } else {
            standByTextViewUpdatesFrag.visibility = View.VISIBLE
            noConnectionText.visibility = View.GONE
            noConnectionImageViewUpdatesFrag.visibility = View.GONE
            connectedImageViewUpdatesFrag.visibility = View.VISIBLE
            connectionTextViewUpdatesFrag.text = getString(R.string.device_connected)

            standByTextViewUpdatesFrag.text = getString(R.string.stand_by_updates)
            rippleImageViewUpdatesFrag.visibility = View.VISIBLE
            rippleImageViewUpdatesFrag.playAnimation()
            // Timer runs on its own thread, so the reload is posted back to the UI thread. A
            // fragment detached by then has no context and skips it.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    context?.runOnUiThread {
                        loadHospitalLogo()
                    }
                }
            }, 500)
        }
    }

    /**
     * Reads the stored last-message timestamp, parses it with toDate and formats it in the
     * device's time zone and locale. The format has an unpadded month, a two-digit day and a
     * 12-hour clock with AM/PM. A null or empty result hides the label and leaves its earlier text
     * in place.
     */
    fun updateLastSentMessage() {
        val lastSentMessage: String? = AppPrefs.getString("LastSetMessage")
        val formattedDate: String? = if (lastSentMessage == null) {
            null
        } else {
            val gmtDate = lastSentMessage.toDate()
            val userTimeZone: TimeZone = TimeZone.getDefault() // Get the user's time zone

            val outputDateFormat: DateFormat = SimpleDateFormat("M/dd/yyyy h:mm a", Locale.getDefault())
            outputDateFormat.timeZone = userTimeZone
            outputDateFormat.format(gmtDate)
        }

        if (!formattedDate.isNullOrEmpty()) {
            val lastUpdateString = getString(R.string.last_update) + " " + formattedDate
            lastSentMsgTextView.text = lastUpdateString
        }
        lastSentMsgTextView.visibility =
            if (!formattedDate.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Can be called from any thread; the dismiss is posted to the UI thread.
     */
    fun hideProgressHud() {
        if (progressHud != null) {
            activity?.runOnUiThread { progressHud?.dismiss() }
        }
    }

    /**
     * Shows fixed generic texts whatever the exception. The dialog's button runs
     * checkVideoConferenceStatus again for the same update. The dialog is posted to the UI thread
     * because the callers run in a coroutine.
     */
    fun showErrorDialog(ex: Exception, update: NewUpdate?) {
        var errorMessage = getResources().getString(R.string.generic_error_msg)
        var title = getResources().getString(R.string.generic_error_title)
        val mainButtonTitle = getResources().getString(R.string.retry_string_terms_fragment)

        activity?.runOnUiThread {
            val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
            val errorDialog = GenericErrorDialogFragment()
            errorDialog.titleText = title
            errorDialog.descriptionText = errorMessage
            errorDialog.buttonText = mainButtonTitle
            errorDialog.onRetryListener = { checkVideoConferenceStatus(update) }
            fragmentTransaction?.let { errorDialog.show(it, "GENERIC_ERROR_DIALOG") }
        }
    }

    /**
     * Removes the update and clears session state through ProgressDialogHelper. It then calls
     * finishAffinity, closing this activity and those below it with the same affinity, and clears
     * the lock and foreground flags. The third argument is true only when the license asks for a
     * rating, rateQuestionMark is 10 and the user has not rated. Example: showRating true, counter
     * 10, not rated gives true; a counter of 9 gives false.
     */
    fun dischargeAndExit(update: NewUpdate?) {
        UpdatesManager.UpdateRemover.removeUpdate(update)
        val dischargeManager = ProgressDialogHelper()
        val licenseInfo = readProcedureType()
        val licenseBased = if (licenseInfo?.showRating ?: false) {
            (AppPrefs.getInt("rateQuestionMark") ?: 0) == 10 && AppPrefs.getBoolean("userRatedApp") != true
        } else {
            false
        }
        activity?.let {
            dischargeManager.clearSessionState(it, true, licenseBased)
            it.finishAffinity()
        }

        MyApplication.isLocked = false
        MyApplication.isInForeground = false
    }

    /**
     * Sets the lock before the request, so no other update dialog opens while it runs. A non-null
     * response shows the video call alert on the UI thread. A failure while awaiting shows the
     * error dialog, whose retry calls this method again.
     */
    fun checkVideoConferenceStatus(update: NewUpdate?) {
        MyApplication.isLocked = true
        val api = ApiClient.procedureApi()
        val authToken = SessionStore.getToken()
        try {
            GlobalScope.launch {
                val statusRequest = api.getVideoConferenceStatusAsync(authToken, updateId = update!!.message?.id)
                try {
                    val response = statusRequest?.await()
                    activity?.runOnUiThread {
                        if (response != null) {
                            showVideoCallAlert(update)
                        }
                    }
                } catch (e: Exception) {
                    showErrorDialog(e, update)
                }
            }
        } catch (e: Exception) {
            showErrorDialog(e, update)
        }
    }

    // Saves the procedure type and continues to the matching screen
    fun processProcedureType(licenseInfo: LicenseInfo?) {
        // Serializes the license with Gson; a null license is serialized as an empty string
        // instead.
        val gson = Gson()
        val type = gson.toJson(licenseInfo ?: "")
        AppPrefs.putString(type ?: "", PROCEDURE_TYPE_KEY)
        // OR users first await the procedure details request and navigate with attempt 1 once it
        // completes. Every other case, a null license included, navigates with attempt 0. Together
        // with navigateForProcedureType, this means every non-null license from here reaches the
        // contacts path, and only a null license re-registers the receiver.
        if (licenseInfo?.isOrUser() == true) {
            progressHud?.show()
            val api = ApiClient.procedureApi()
            val procedureId = SessionStore.getProcedureId()
            try {
                GlobalScope.launch {
                    try {
                        api.getProcedureDetailsAsync(procedureId)?.await()
                        hideProgressHud()
                        navigateForProcedureType(licenseInfo, 1)
                    } catch (e: Exception) {
                        hideProgressHud()
                        handleRequestError(e, null)
                    }
                }
            } catch (e: Exception) {
                hideProgressHud()
                handleRequestError(e, null)
            }
        } else {
            hideProgressHud()
            navigateForProcedureType(licenseInfo, 0)
        }
    }

    /**
     * Runs MediaDialogRunnable on the UI thread with a bundle that marks the updates screen as the
     * source and carries the OR flag.
     */
    fun navigateForProcedureType(licenseInfo: LicenseInfo?, attempt: Int) {
        val isOrUser = licenseInfo != null && licenseInfo.isOrUser()
        // A null license never navigates. Non-OR users, and OR users past attempt 0, go to the
        // invited contacts. An OR user at attempt 0 only re-registers the receiver.
        if (licenseInfo != null && !licenseInfo.isOrUser() || licenseInfo != null && licenseInfo.isOrUser() && attempt != 0) {
            val bundle = Bundle()
            bundle.putBoolean("com.easereceiverapp.velrivo.IS_SOURCE_UPDATES", true)
            bundle.putBoolean("com.easereceiverapp.velrivo.USER_OR", isOrUser)
            activity?.runOnUiThread {
                MediaDialogRunnable(1, this, bundle).run()
            }
        } else {
            activity?.runOnUiThread { registerUpdateReceiver() }
        }
    }

    /**
     * Returns null when no JSON is stored, because Gson yields null for null input, and also when
     * the stored text does not parse as LicenseInfo. Callers therefore treat a missing value and a
     * broken one alike.
     */
    private fun readProcedureType(): LicenseInfo? {
        return try {
            Gson().fromJson(AppPrefs.getString(PROCEDURE_TYPE_KEY), LicenseInfo::class.java)
        } catch (e: JsonParseException) {
            e.toString()
            null
        } catch (e: IllegalStateException) {
            e.toString()
            null
        }
    }

    companion object {
        /**
         * Pref key under which readProcedureType looks for the license JSON.
         */
        private const val PROCEDURE_TYPE_KEY = "com.easereceiverapp.receiverqrimage.saveproceduretype.PROCEDURE_TYPE"
    }

    /**
     * Passes the update to VideoCallAlertDialog under UPDATE_DETAILS_ARG and shows it with the
     * alert sound. Nothing is shown when the fragment has no activity.
     */
    fun showVideoCallAlert(update: NewUpdate?) {
        playSound(R.raw.notificationsound)
        val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
        val videoCallDialog = VideoCallAlertDialog()
        val bundle = Bundle()
        bundle.putParcelable("UPDATE_DETAILS_ARG", update)
        videoCallDialog.arguments = bundle

        fragmentTransaction?.let { videoCallDialog.show(it, "VideoCallAlertDialog") }
    }

    /**
     * Unlike showSessionEndedDialogInstance, this checks the foreground and lock flags itself and
     * sets isInForeground, because it is reached from a survey callback that may fire after
     * another update has taken the screen. The survey data goes into the bundle as in the
     * capture-blocked path. The button opens the survey when discharge is true; otherwise it
     * discharges and exits.
     */
    fun showSessionEndedDialog(
        surveyData: Pair<ArrayList<Parcelable>, String>?,
        discharge: Boolean,
        update: NewUpdate?
    ) {
        if (!MyApplication.isInForeground && !MyApplication.isLocked) {
            playSound(R.raw.notificationsound)
            MyApplication.isInForeground = true
            val bundle = Bundle()
            bundle.putString("survey_questions_id", surveyData?.second)
            bundle.putParcelable("update", update)
            bundle.putParcelableArrayList("SURVEYQUESTIONS", surveyData?.first)
            bundle.putBoolean("dischargeUserAfterSurveyBundleKey", true)
            val fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
            val infoMsg: String = getString(R.string.ok_invitation_string)
            val infoDialog = GenericErrorDialogFragment()
            infoDialog.titleText = "Northwind Session Ended."
            infoDialog.descriptionText = "The medical professional has ended updates."
            infoDialog.buttonText = infoMsg
            infoDialog.onRetryListener = {
                if (discharge) {
                    navController?.navigateSafely(R.id.action_updatesScreenFrag_to_SurveyFragment, bundle)
                } else {
                    dischargeAndExit(update)
                }
            }
            fragmentTransaction?.let {
                infoDialog.show(it, "GENERIC_ERROR_DIALOG")
            }
        }
    }
}
