/*
 * Shows an update's downloaded image full screen while a countdown keeps running, then returns to
 * the update-received screen with the countdown and reaction flags. onViewCreated copies the
 * remaining seconds and three reaction booleans from the arguments into the switcher and fields.
 * onResume attaches the listener and starts the switcher, and onPause and onDestroyView save the
 * remaining count to CountdownStore under the update's message id and then detach it. The back
 * button, system back and countdown end all go through saveStateAndNavigateBack, which writes the
 * state back into the arguments and navigates with them.
 */
package applications.ease.com.easereceiverapp.velrivo

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageSwitcher
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.navOptions
import app.velrivo.async.BackPressListener
import app.velrivo.async.CountdownListener
import app.velrivo.async.CountdownStore
import app.velrivo.async.CountdownSwitcher
import app.velrivo.async.ImageViewFactory
import app.velrivo.async.NewUpdate
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.cyrilin.receiver.R
import com.github.piasy.biv.BigImageViewer
import com.github.piasy.biv.loader.ImageLoader
import com.github.piasy.biv.loader.fresco.FrescoImageLoader
import com.github.piasy.biv.view.BigImageView
import java.io.File

class ViewImageFrag : Fragment(), CountdownListener, BackPressListener {

    companion object {
        /**
         * Fallback count used wherever no switcher exists, both when saving to the store and when
         * passing the count back.
         */
        const val DEFAULT_INT = 0
    }

    lateinit var enlargedImageView: BigImageView
    lateinit var countdownImageSwitcher: ImageSwitcher
    lateinit var backButton: TextView
    /**
     * Created only in onViewCreated, so every lifecycle method reaches it through safe calls.
     */
    var countdownSwitcher: CountdownSwitcher? = null

    var navController: NavController? = null
    /**
     * The three reaction flags are only carried through: they are read from the arguments and
     * written back unchanged.
     */
    var reactionsThumb = false
    var reactionsHeart = false
    var reactionsHand = false

    override fun onCountdownFinished() {
        saveStateAndNavigateBack()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Runs before inflating, because the inflated layout contains the BigImageView that uses
        // this loader.
        BigImageViewer.initialize(FrescoImageLoader.with(context))

        return inflater.inflate(R.layout.fragment_view_image, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        countdownSwitcher?.stop()

        // Keeps the countdown reached for this update.
        val update = arguments?.getParcelable<NewUpdate>("update")
        val updateId = update?.message?.id ?: ""
        // With no switcher, DEFAULT_INT (0) is stored as the remaining count.
        CountdownStore.save(countdownSwitcher?.remaining ?: DEFAULT_INT, updateId)

        countdownSwitcher?.listener = null
    }

    override fun onPause() {
        super.onPause()

        // Keeps the countdown reached for this update.
        val update = arguments?.getParcelable<NewUpdate>("update")
        val updateId = update?.message?.id ?: ""
        CountdownStore.save(countdownSwitcher?.remaining ?: DEFAULT_INT, updateId)

        // The countdown value is saved before stopping, so the store keeps the remaining time at
        // the moment the screen lost focus.
        countdownSwitcher?.stop()

        // Detaching the listener keeps a tick that lands after pause from calling onCountdownFinished
        // and navigating while the fragment is not resumed.
        countdownSwitcher?.listener = null
    }

    override fun onResume() {
        super.onResume()

        // The listener is attached before start() so that a countdown ending right away still
        // reaches onCountdownFinished.
        countdownSwitcher?.listener = this
        countdownSwitcher?.start()
        // When remaining reads exactly 60 right after start, the fragment leaves at once and
        // passes null arguments, so neither the count nor the reaction flags go along.
        if (countdownSwitcher?.remaining == 60) {
            // navigate throws when the current destination has no such action, and that failure is
            // swallowed here.
            try {
                navController?.navigate(
                    R.id.action_viewImageFrag_to_updatedReceivedFrag,
                    null,
                    navOptions {
                        // Popping updatedReceivedFrag inclusively removes the old entry and
                        // everything above it, this fragment included, so only the newly opened
                        // copy remains.
                        popUpTo(R.id.updatedReceivedFrag) { inclusive = true }
                    }
                )
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.apply {
            countdownImageSwitcher = findViewById(R.id.countDownTimerSwitcherViewImageFrag)
            enlargedImageView = findViewById(R.id.enlargedImageViewFrag)
            backButton = findViewById(R.id.backBtnViewImageFrag)
        }

        // Looks the controller up through the activity's nav host view, not through this
        // fragment's own view.
        navController = Navigation.findNavController(activity as Activity, R.id.nav_screen_updates)
        countdownSwitcher = CountdownSwitcher(activity as Activity, countdownImageSwitcher)
        // The switcher must exist before setFactory, because the factory is built around it.
        countdownImageSwitcher.setFactory(ImageViewFactory(countdownSwitcher!!))

        arguments?.apply {
            // getInt gives 0 when the key is absent, so a missing count starts the switcher at
            // zero.
            countdownSwitcher?.remaining = getInt(
                "com.easereceiverapp.velrivo.COUNT_DOWN_TIMER"
            )
            reactionsThumb = getBoolean(
                "com.easereceiverapp.velrivo.REACTIONS_THUMB_ARG"
            )
            reactionsHeart = getBoolean(
                "com.easereceiverapp.velrivo.REACTIONS_HEART_ARG"
            )
            reactionsHand = getBoolean(
                "com.easereceiverapp.velrivo.REACTIONS_HAND_ARG"
            )

            val update: NewUpdate? = getParcelable("update")
            val url = update?.message?.mediaURL
            // Without a media URL, image loading and the loader callback are skipped, but the back
            // button below is still wired.
            if (url.isNullOrEmpty()) {
                return@apply
            }
            // start loading the image
            enlargedImageView.showImage(
                Uri.fromFile(File(context?.filesDir, "ease_download_src.png"))
            )
            // set orientation correction
            enlargedImageView.setImageLoaderCallback(object : ImageLoader.Callback {
                // Only a cache hit switches the inner scale view to EXIF orientation. The other
                // callbacks do nothing.
                override fun onCacheHit(imageType: Int, image: File) {
                    enlargedImageView.ssiv.orientation = SubsamplingScaleImageView.ORIENTATION_USE_EXIF
                }

                override fun onCacheMiss(imageType: Int, image: File?) {}
                override fun onStart() {}
                override fun onProgress(progress: Int) {}
                override fun onFinish() {}
                override fun onSuccess(image: File?) {}
                override fun onFail(error: Exception?) {}
            })
        }

        // Wired outside the arguments block, so back works even when the arguments are null.
        backButton.setOnClickListener { saveStateAndNavigateBack() }
    }

    /**
     * Always navigates and returns true, whatever the countdown state.
     */
    override fun onBackPressed(): Boolean {
        saveStateAndNavigateBack()

        return true
    }

    fun saveStateAndNavigateBack() {
        // Writes into this fragment's own arguments bundle, which is then handed to the
        // destination. When the arguments are null, nothing is saved and the destination gets
        // null.
        arguments?.apply {
            putInt(
                "com.easereceiverapp.velrivo.COUNT_DOWN_TIMER",
                countdownSwitcher?.remaining ?: DEFAULT_INT
            )
            putBoolean("com.easereceiverapp.velrivo.REACTIONS_THUMB_ARG", reactionsThumb)
            putBoolean("com.easereceiverapp.velrivo.REACTIONS_HAND_ARG", reactionsHand)
            putBoolean("com.easereceiverapp.velrivo.REACTIONS_HEART_ARG", reactionsHeart)
        }

        try {
            navController?.navigate(
                R.id.action_viewImageFrag_to_updatedReceivedFrag,
                arguments,
                navOptions {
                    popUpTo(R.id.updatedReceivedFrag) { inclusive = true }
                }
            )
        } catch (e: Exception) {
            // ignore
        }
    }
}
