/*
 * Full-screen incoming video call prompt that can show over the lock screen and wake and hold the
 * display while it rings. The launch intent carries the call object plus optional accept or
 * decline flags, so the call can be answered without a tap here. Accepting stops the ringtone and
 * passes the call object to VideoCallsActivity. Declining stops the ringtone, broadcasts an
 * end-call status and reports the refusal to the server.
 */
package applications.ease.com.easereceiverapp.videoConference.videoCallsV2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import app.sound.SoundHolder

import lockscreen.LockScreenHelper

import app.contacts.ViewClickListener

import app.onboarding.NavigationClickListener

import app.videocall.ui.VideoCallObject

import com.cyrilin.receiver.R

import network.ApiClient

import session.SessionStore

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.jetbrains.anko.runOnUiThread

import applications.ease.com.easereceiverapp.notifications.CallService

class IncomingCallActivity : AppCompatActivity() {

    companion object

    private lateinit var joinVideoButton : Button
    private lateinit var cancelVideoButton : Button
    /**
     * Set from the launch intent in onCreate and stays null if the extra is missing; a decline
     * then sends an empty meeting id.
     */
    var videoArg : VideoCallObject? = null

    private val declineReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or a missing extra yields null or false, so only an explicit true
            // declines, while the screen finishes in every case.
            val userDeclined = intent?.getBooleanExtra("USER_DECLINED_CALL", false)
            if (userDeclined == true) declineCall(context)
            finish()
        }
    }

    fun declineCall(context: Context?) {
        if (SoundHolder.player != null && SoundHolder.player!!.isPlaying) SoundHolder.player?.stop()
        Intent().also {
            it.action = "com.easereceiverapp.velrivo.updatesmanager.END_CALL_STATUS_ACTION"
            context?.sendBroadcast(it)
        }
        val api = ApiClient.procedureApi()
        // With no call object the request still goes out, with an empty meeting id and a null call
        // id.
        val meetingId = videoArg?.meetingId ?: ""
        try {
            // Launched on GlobalScope, so the request outlives this activity; any exception from
            // the call or the await is swallowed silently.
            GlobalScope.launch {
                val request = api.acceptVideoConference(meetingId, false, videoArg?.callId)
                try {
                    val response = request?.await()
                    // Only a successful response stops CallService; any other response closes this
                    // screen instead.
                    if (response?.isSuccessful == true) {
                        val intent = Intent(this@IncomingCallActivity, CallService::class.java)
                        stopService(intent)
                    } else {
                        finish()
                    }
                } catch (e: Exception) {
                }
            }
        } catch (e : Exception) {
        }
    }

    override fun closeSystemDialogs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val closeDialog = Intent()
            this.applicationContext?.sendBroadcast(closeDialog)
        } else {
            val closeIntent = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            this.applicationContext?.sendBroadcast(closeIntent)
        }
    }

    /**
     * The call object is forwarded under VIDEO_OBJECT_ARG, a different key from the EASE_VIDEO_ARG
     * it arrived under.
     */
    fun acceptCall(context: Context?, videoArg: VideoCallObject?) {
        if (SoundHolder.player != null && SoundHolder.player!!.isPlaying) SoundHolder.player?.stop()
        if (context != null) {
            context.runOnUiThread {
                val intent = Intent(context, VideoCallsActivity::class.java)
                intent.putExtra("VIDEO_OBJECT_ARG", videoArg)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                closeSystemDialogs()
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incoming_call)
        joinVideoButton = findViewById(R.id.joinVideoButton)
        cancelVideoButton = findViewById(R.id.cancelVideoButton)

        val broadCastFilter = IntentFilter().also {
            it.addAction("END_RINGING_ACTIVITY_ACTION")
        }
        // Registered here and unregistered in onDestroy, so the two must stay paired. Not exported,
        // so only this app's own broadcasts can close the screen or decline the call.
        this.registerReceiver(declineReceiver, broadCastFilter, Context.RECEIVER_NOT_EXPORTED)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            LockScreenHelper.enable(this)
            setShowWhenLocked(true)
        }

        // Lets the prompt appear over the keyguard and turns the screen on and keeps it on while
        // it rings.
        this.window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)

        videoArg = intent.getParcelableExtra("EASE_VIDEO_ARG")
        cancelVideoButton.setOnClickListener(ViewClickListener(this, 1))
        joinVideoButton.setOnClickListener(NavigationClickListener(this, 1))

        val declineRequested = intent.getBooleanExtra("USER_DECLINED_CALL", false)
        val acceptRequested = intent.getBooleanExtra("EASE_VIDEO_ACCEPT", false)

        // Decline wins when both flags are set: USER_DECLINED_CALL=true with
        // EASE_VIDEO_ACCEPT=true only declines. With neither flag set, the screen waits for a
        // button press.
        if (declineRequested) declineCall(this)
        else if (acceptRequested) acceptCall(this.applicationContext, videoArg)
        closeSystemDialogs()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate; without it the receiver would leak past this
        // activity.
        this.unregisterReceiver(declineReceiver)
    }
}
