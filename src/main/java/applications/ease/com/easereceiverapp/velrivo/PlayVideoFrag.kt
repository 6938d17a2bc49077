/*
 * Plays a downloaded video under a countdown and carries the countdown value and three reaction
 * flags through the fragment's own arguments bundle. onViewCreated links the countdown to an
 * ImageSwitcher, restores the saved value and flags from the arguments, and sets up the player
 * from a file in app storage. onResume attaches this fragment as the countdown listener and starts
 * it. onPause and onDestroyView stop it, detach the listener and save the remaining value to
 * CountdownStore. A back press, the end of the countdown and one particular remaining value all
 * lead to saveArguments, which returns to the updates screen. Rotation is limited by whether the
 * video was marked as landscape.
 */
package applications.ease.com.easereceiverapp.velrivo

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageSwitcher
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import app.velrivo.async.BackPressListener
import app.velrivo.async.CountdownListener
import app.velrivo.async.CountdownStore
import app.velrivo.async.CountdownSwitcher
import app.velrivo.async.FragmentClickListener
import app.velrivo.async.ImageViewFactory
import app.velrivo.async.NewUpdate
import app.velrivo.async.VideoViewListener
import bg.devlabs.fullscreenvideoview.FullscreenVideoView
import com.cyrilin.receiver.R
import java.io.File

/**
 * CountdownListener lets the countdown call onCountdownFinished, and BackPressListener lets
 * VelriVoActivity hand it back presses before its default handling.
 */
class PlayVideoFrag : Fragment(), CountdownListener, BackPressListener {
    private var navController: NavController? = null

    private var countDownTimer: CountdownSwitcher? = null
    private lateinit var countDownTimerSwitcherPlayVideoFrag: ImageSwitcher

    /**
     * Public and read by onCountdownFinished, updateBackVisibility and onConfigurationChanged;
     * onConfigurationChanged also clears it when a landscape video is turned back to portrait.
     */
    var isFullscreen: Boolean = false
    /**
     * Set only from the LandscapeVideo argument; false disables landscape in the player and makes
     * every configuration change request portrait.
     */
    private var landscapeVideo: Boolean = false
    private lateinit var enlargedVideoViewFrag: FullscreenVideoView
    private lateinit var backVideo: RelativeLayout

    /**
     * These three flags are only restored from the arguments and written back by saveArguments, so
     * they survive the trip to the updates screen unchanged.
     */
    private var thumbReaction: Boolean = false
    private var handReaction: Boolean = false
    private var heartReaction: Boolean = false

    companion object {
        private const val defaultInt = 0
    }

    override fun onBackPressed(): Boolean {
        //If true not handled by activity onBackPressed and handle action here ourselves
        saveArguments()
        // True keeps VelriVoActivity from running its default back handling; saveArguments has
        // already stored state and navigated away.
        return true
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_play_video, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stopping the timer and clearing its listener keeps callbacks from reaching a fragment
        // whose view is gone; the elapsed seconds are saved against the update's message id, or
        // an empty id if none.
        countDownTimer.also {
            it?.stop()
            CountdownStore.save(it?.remaining ?: 0, arguments?.getParcelable<NewUpdate>("update")?.message?.id?: "")
            countDownTimer?.listener = null
        }
    }



    override fun onPause() {
        super.onPause()
        // Same steps as onDestroyView: with no timer yet, 0 is saved, and the listener is removed
        // so no finish callback reaches a paused fragment.
        countDownTimer.also {
            it?.stop()
            CountdownStore.save(it?.remaining ?: 0, arguments?.getParcelable<NewUpdate>("update")?.message?.id?: "")
            countDownTimer?.listener = null
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener removed in onPause must be set again before start, or onCountdownFinished
        // would never fire after a resume.
        countDownTimer?.listener = this
        countDownTimer?.start()
        // If remaining reads 60 right after start, the fragment finishes at once:
        // onCountdownFinished pauses the video and navigates with the arguments, then a second
        // navigate with null arguments is tried, and its exceptions are ignored.
        if (countDownTimer?.remaining == 60) {
            this.onCountdownFinished()
            try {
                navController?.navigate(R.id.action_playVideoFrag_to_updatedReceivedFrag, null,
                    NavOptions.Builder()
                        .setPopUpTo(R.id.updatedReceivedFrag, true)
                        .build())
            } catch (e: Exception) { }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        countDownTimerSwitcherPlayVideoFrag = view.findViewById(R.id.countDownTimerSwitcherPlayVideoFrag)
        enlargedVideoViewFrag = view.findViewById(R.id.enlargedVideoViewFrag)
        backVideo = view.findViewById(R.id.backVideo)
        // The controller is looked up on the activity's nav host, so this fragment must sit inside
        // R.id.nav_screen_updates or the lookup throws.
        navController = Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)

        // The switcher's view factory is built from the new countdown object, so the images it
        // shows are produced for that countdown.
        countDownTimer = CountdownSwitcher(activity as Activity, countDownTimerSwitcherPlayVideoFrag).also {
            countDownTimerSwitcherPlayVideoFrag.setFactory(
                ImageViewFactory(it)
            )
        }

        //restore state from the arguments bundle
        arguments?.let {
            //displays correct time if timer paused on back press
            countDownTimer?.remaining = it.getInt("com.easereceiverapp.velrivo.COUNT_DOWN_TIMER")

            // getBoolean on a Bundle returns false for a missing key.
            thumbReaction = it.getBoolean("com.easereceiverapp.velrivo.REACTIONS_THUMB_ARG")
            heartReaction = it.getBoolean("com.easereceiverapp.velrivo.REACTIONS_HEART_ARG")
            handReaction = it.getBoolean("com.easereceiverapp.velrivo.REACTIONS_HAND_ARG")


            // A value of 0 is read for a missing count key, so a first visit starts the countdown
            // from 0 rather than from a saved value.
            landscapeVideo = it.getBoolean("com.easereceiverapp.velrivo.LandscapeVideo")
        }

        // With no context nothing is loaded and the player stays empty.
        context?.let { ctx ->
            // The downloaded video is always kept under the same mp4 name.
            val videoFile = File(ctx.filesDir, "ease_download_src.mp4")

            try {
                // A missing file leaves the player empty with no message, and any exception from
                // the player setup is swallowed the same way.
                if (videoFile.exists()) {
                    with(enlargedVideoViewFrag) {
                        // The fullscreen toggle listener is given this fragment and auto-start is
                        // enabled, so playback begins without a tap.
                        val videoBuilder = bg.devlabs.fullscreenvideoview.Builder(this)
                        this.setupMediaPlayer(videoFile.path)
                        videoBuilder.fullscreenToggleListener(VideoViewListener(this@PlayVideoFrag))
                        videoBuilder.autoStartEnabled(true)
                        // Portrait video may not turn to landscape, which landscape video may.
                        if (!landscapeVideo) {
                            enlargedVideoViewFrag.disableLandscape()
                        }
                    }
                }


            } catch (e: Exception) {
            }
        }

        backVideo.setOnClickListener(FragmentClickListener(this, 0))
    }


    /**
     * Playback is paused and fullscreen is left first, then state is saved and the screen returns
     * to updates.
     */
    override fun onCountdownFinished() {
        with(enlargedVideoViewFrag) {
            pause()
            if (isFullscreen) {
                this.toggleFullscreen()
            }
        }
        saveArguments()
    }


    /**
     * The same keys read in onViewCreated are written into the bundle this fragment was created
     * with, and that bundle goes to the updates screen; remaining falls back to 0 without a timer.
     * With no arguments nothing is stored and navigation gets null.
     */
    fun saveArguments() {
        // Save items to arguments bundle.
        arguments?.putInt("com.easereceiverapp.velrivo.COUNT_DOWN_TIMER", countDownTimer?.remaining ?: defaultInt)

        arguments?.putBoolean("com.easereceiverapp.velrivo.REACTIONS_THUMB_ARG", thumbReaction)
        arguments?.putBoolean("com.easereceiverapp.velrivo.REACTIONS_HAND_ARG", handReaction)
        arguments?.putBoolean("com.easereceiverapp.velrivo.REACTIONS_HEART_ARG", heartReaction)


        //return to updates, use navOptions to not stack another UpdatesFrag.
        try {
            // Popping up to updatedReceivedFrag inclusively removes the old updates entry, so the
            // back stack keeps a single copy.
            navController?.navigate(R.id.action_playVideoFrag_to_updatedReceivedFrag, arguments,
                NavOptions.Builder()
                    .setPopUpTo(R.id.updatedReceivedFrag, true)
                    .build())
        } catch (e: Exception) { }

    }

    fun updateBackVisibility() {
        if(isFullscreen) {
            backVideo.visibility = View.GONE
        }
        else {
            backVideo.visibility = View.VISIBLE
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Traced cases: landscape video rotated to landscape while not fullscreen requests
        // portrait; landscape video rotated to portrait while fullscreen shows system UI again,
        // clears isFullscreen and shows the back button; any other video always requests portrait.
        if (landscapeVideo) {
            // landscape
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!isFullscreen) {
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            } else {
                if (isFullscreen) {
                    activity?.window?.decorView?.apply {
                        systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                    }
                    isFullscreen = !isFullscreen
                    updateBackVisibility()
                }

            }
        }
        else {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

}
