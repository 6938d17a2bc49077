/*
 * Rings for an incoming video call as a foreground service. onStartCommand takes a short wake
 * lock, posts a call notification whose full-screen, join and decline intents open
 * IncomingCallActivity with the call arguments, registers the end-call receiver and starts a
 * looping ringtone. It then asks the server about the call. A 200 reply hands polling to
 * StatusCheckRunnable, while a failed or thrown request schedules a missed-call alarm and ends the
 * call. finishCall stops the service, and onDestroy undoes all of it. The wake lock and player
 * live in process-wide holders, so a later start can release what an earlier one left.
 */
package applications.ease.com.easereceiverapp.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import applications.ease.com.easereceiverapp.utilsclasses.MyApplication
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.IncomingCallActivity
import app.conference.speakers.MissedCallAlarmScheduler
import com.cyrilin.receiver.R
import network.ApiClient
import app.device.DeviceInfo
import app.sound.SoundHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.runOnUiThread
import app.errorui.PlaybackCompletionListener
import app.errorui.PlaySoundOnUiThread
import app.videocall.ui.VideoCallObject

class CallService : Service() {

    /**
     * Distinct request codes (1203, 1201, 1200) keep the three call intents apart: PendingIntent
     * matching ignores extras, so intents for the same activity that share a request code would
     * collapse into one.
     */
    companion object PendingIntentFactory {
        /**
         * Created in onStartCommand and deleted in onDestroy, so each call starts with a fresh
         * channel.
         */
        const val CHANNEL_ID = "EASE_VIDEO_CALLS"

        fun createActivityPendingIntent(
            context: Context,
            requestCode: Int,
            intent: Intent,
        ): PendingIntent {
            // From Android 12 (S) every PendingIntent must declare its mutability; FLAG_MUTABLE
            // meets that there. FLAG_UPDATE_CURRENT on every release gives a matching intent the
            // new extras, so a later call's actions carry that call.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                PendingIntent.getActivity(
                    context,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        }
    }

    /**
     * Wait before StatusCheckRunnable first runs after a successful status reply.
     */
    private val retryDelayMs = 1_000L
    private var statusCheckJob: Job? = null
    /**
     * Stays null until a 200 reply, so the removeCallbacks calls in the receiver and in onDestroy
     * do nothing before then.
     */
    private var handler: Handler? = null
    private var statusCheckRunnable: StatusCheckRunnable? = null
    private val binder = ServiceBinder()
    /**
     * Runs on the main thread; its Job is cancelled in onDestroy, which also cancels
     * statusCheckJob as a child.
     */
    private val serviceScope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Filled from the start intent and may be null if the extra is missing. It is put into every
     * notification intent and supplies the title and videoId. Bound clients can read it through
     * ServiceBinder.
     */
    var callArgs: VideoCallObject? = null

    /**
     * Registered in onStartCommand and unregistered in onDestroy.
     */
    private val endCallReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            when (action) {
                "com.easereceiverapp.velrivo.updatesmanager.END_CALL_STATUS_ACTION" -> {
                    finishCall()
                    // stopSelf only asks for onDestroy, so the pending status check is removed
                    // here at once rather than left to run before teardown.
                    statusCheckRunnable?.let { handler?.removeCallbacks(it) }
                    // With null this clears every callback and message posted through this Handler
                    // object, not other work on the main looper.
                    handler?.removeCallbacksAndMessages(null)
                }
            }
        }
    }

    /**
     * Launches one status request for callArgs?.videoId. On success it starts polling; on failure
     * it schedules a missed-call notification and ends the call.
     */
    fun checkVideoConferenceStatus() {
        val procedureApi = ApiClient.procedureApi()
        val deviceId = DeviceInfo.deviceId(this)

        try {
            statusCheckJob = serviceScope.launch {
                try {
                    val response = procedureApi.updateVideoConferenceStatus(
                        deviceToken = deviceId,
                        videoId = callArgs?.videoId
                    )?.await()
                    // Anything else counts as failure, including a null response, for example from
                    // a null deferred. A 204 also fails, since only 200 passes.
                    if (response != null && response.isSuccessful && response.code() == 200) {
                        handler = Handler(Looper.getMainLooper())
                        statusCheckRunnable = StatusCheckRunnable(this@CallService, 0)
                        handler?.postDelayed(statusCheckRunnable!!, retryDelayMs)
                    } else {
                        MissedCallAlarmScheduler().scheduleMissedCallNotification(this@CallService)
                        finishCall()
                    }
                } catch (error: Exception) {
                    // When onDestroy cancels the scope, await throws a CancellationException and
                    // the Job is no longer active. An ended call therefore schedules no
                    // missed-call alarm. The scope is built with Job(), so the true fallback is
                    // not reached.
                    val job = serviceScope.coroutineContext[Job]
                    if (job?.isActive ?: true) {
                        MissedCallAlarmScheduler().scheduleMissedCallNotification(this@CallService)
                        finishCall()
                    }
                }
            }
        } catch (e: Exception) {
            MissedCallAlarmScheduler().scheduleMissedCallNotification(this)
            finishCall()
        }
    }

    private fun finishCall() {
        // An implicit broadcast for whatever receiver closes the ringing screen.
        val intent = Intent("END_RINGING_ACTIVITY_ACTION")
        sendBroadcast(intent)

        val closeDialogIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent()
        } else {
            @Suppress("DEPRECATION")
            Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        }
        sendBroadcast(closeDialogIntent)

        // All teardown is in onDestroy.
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(endCallReceiver)

        statusCheckRunnable?.let { handler?.removeCallbacks(it) }
        handler?.removeCallbacksAndMessages(null)

        // Cancelling the scope stops the status coroutine. The error call cannot fire, because the
        // scope was created with a Job.
        val job = serviceScope.coroutineContext[Job]
            ?: error("Scope cannot be cancelled because it does not have a job: $serviceScope")
        job.cancel(null)

        statusCheckJob?.cancel(null)
        callArgs = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Id 1 is the one passed to startForeground.
            manager.cancel(1)
            manager.deleteNotificationChannel(CHANNEL_ID)
        }

        // A timed lock whose 2000 ms have run out throws on release. That exception is ignored and
        // the holder keeps its reference, which onStartCommand's isHeld check then handles.
        try {
            val wakeLock = WakeLockHolder.wakeLock
            if (wakeLock != null) {
                wakeLock.release()
                WakeLockHolder.wakeLock = null
            }
        } catch (e: RuntimeException) {
            // Ignore
        }
        // The player is only stopped and stays in SoundHolder; the next start replaces it.
        val mediaPlayer = SoundHolder.player
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer.stop()

        }

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val context = applicationContext

        try {
            // Releases any lock still held from an earlier call before making a new one, so at most
            // one is held. A timed lock that has run out is no longer held, and releasing it would
            // throw.
            val previousWakeLock = WakeLockHolder.wakeLock
            if (previousWakeLock?.isHeld == true) previousWakeLock.release()

            val powerManager = context.getSystemService(POWER_SERVICE) as PowerManager

            // ACQUIRE_CAUSES_WAKEUP turns the screen on for the incoming call. ON_AFTER_RELEASE
            // keeps it on briefly after the lock ends.
            @Suppress("DEPRECATION", "KotlinDeprecation")
            WakeLockHolder.wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK or
                        PowerManager.ACQUIRE_CAUSES_WAKEUP or
                        PowerManager.ON_AFTER_RELEASE,
                "EASEReceiver:wakelocktag"
            )

            // The lock releases itself after 2000 ms even if onDestroy never runs.
            WakeLockHolder.wakeLock?.acquire(2000)
        } catch (e: RuntimeException) {
            //ignored
        }
        callArgs = intent?.getParcelableExtra("EASE_VIDEO_ARG")
        val msgContent: String? = intent?.getStringExtra("VOIP_NOTIFICATION_MSG_ARG")

        // Full-screen intent with no accept extra, so the activity opens in its ringing state.
        val attendCallIntent = Intent(this, IncomingCallActivity::class.java).apply {
            this.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("EASE_VIDEO_ARG", callArgs)
        }

        val attendCallPendingIntent: PendingIntent = PendingIntentFactory.createActivityPendingIntent(this, 1203, attendCallIntent)

        val answerCallIntent = Intent(this, IncomingCallActivity::class.java).apply {
            this.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("EASE_VIDEO_ACCEPT", true)
            putExtra("EASE_VIDEO_ARG", callArgs)
        }

        val answerCallPendingIntent = PendingIntentFactory
            .createActivityPendingIntent(this, 1200, answerCallIntent)

        val answerCall = Notification.Action.Builder(
            R.drawable.end_call,
            getString(R.string.join),
            answerCallPendingIntent
        ).build()

        // Sets both the declined flag and accept false.
        val declineCallIntent = Intent(this, IncomingCallActivity::class.java).apply {
            this.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("USER_DECLINED_CALL", true)
            putExtra("EASE_VIDEO_ACCEPT", false)
            putExtra("EASE_VIDEO_ARG", callArgs)
        }

        val declineCallPendingIntent = PendingIntentFactory.createActivityPendingIntent(this, 1201, declineCallIntent)

        val declineCall = Notification.Action.Builder(
            R.drawable.cross_icon,
            getString(R.string.decline),
            declineCallPendingIntent
        ).build()

        val manager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val builder = Notification.Builder(this)
            .setSmallIcon(R.drawable.small_iconv4)
            .setContentTitle(callArgs?.title)
            .setContentText(msgContent)
            .addAction(answerCall)
            .addAction(declineCall)
            .setPriority(Notification.PRIORITY_MAX)
            .setCategory(Notification.CATEGORY_CALL)
            .setFullScreenIntent(attendCallPendingIntent,true)

        builder.setAutoCancel(true)

        // Notification channel for the incoming call
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, getString(R.string.incoming_video_call), NotificationManager.IMPORTANCE_HIGH)
            // The ringtone comes from MediaPlayer, so the channel plays no second sound.
            channel.setSound(null, null)
            channel.enableVibration(true)
            manager.createNotificationChannel(channel)
            builder.setChannelId(CHANNEL_ID)

        }
        val notification = builder.build()
        val actionFilter = IntentFilter()
        actionFilter.addAction("com.easereceiverapp.velrivo.updatesmanager.END_CALL_STATUS_ACTION")
        // Not exported, so only this app's own broadcasts can end the call.
        registerReceiver(endCallReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED)

        try {
            // The ringtone loops until onDestroy stops it. Any failure to create or play it is
            // ignored so the call notification still appears. A ringtone still playing from an
            // earlier start is stopped before it is replaced.
            val player = MediaPlayer.create(
                MyApplication.instance.applicationContext, R.raw.connecting
            )
            if (SoundHolder.player?.isPlaying == true) SoundHolder.player?.stop()
            SoundHolder.player = player
            player?.isLooping = true
            SoundHolder.player?.setOnCompletionListener(PlaybackCompletionListener())

            // Starting playback is handed to PlaySoundOnUiThread on the main thread.
            MyApplication.instance.applicationContext.runOnUiThread(PlaySoundOnUiThread)
        } catch (e: Exception) {
            //ignored
        }

        // Dispatchers.Main posts the coroutine rather than running it inline. The request
        // therefore starts only after this method returns, by which point startForeground has run.
        checkVideoConferenceStatus()

        startForeground(1, notification)

        // If the process is killed, the service is not recreated, so a call is not replayed with a
        // null intent.
        return START_NOT_STICKY
    }


    inner class ServiceBinder : Binder() {
        /**
         * Gives a bound client this service instance, and with it callArgs.
         */
        val service: CallService get() = this@CallService
    }

}

/**
 * Process-wide, so the lock outlives a CallService instance and a later start can release it.
 */
object WakeLockHolder {
    var wakeLock: PowerManager.WakeLock? = null
}
