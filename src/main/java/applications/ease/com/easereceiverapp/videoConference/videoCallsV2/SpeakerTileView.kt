/*
 * A ConstraintLayout that inflates one speaker's video tile and switches the render view, status
 * icons and control buttons between visible, invisible and gone. Two styled attributes are read at
 * construction: one sets aspect-fit scaling with hardware scaling off, and the other decides
 * whether the touch and button listeners are wired. Outside code sets the flags enlargedTile,
 * pinnedTile, activeSpeakerTile and position, which handleTileClick and updateControlsVisibility
 * then read, so the flags should be set before those calls. Pin and unpin requests go to the
 * SpeakerTileController in speakerTileViewClickListener, keyed by position.
 */
package applications.ease.com.easereceiverapp.videoConference.videoCallsV2

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.conference.speakers.GestureDetectorTouchListener
import app.conference.speakers.SpeakerTileController
import app.conference.speakers.SpeakerTileGestureListener

import app.contacts.ActionClickListener
import app.contacts.InvitedContactsClickListener
import app.contacts.MultiActionClickListener2

import app.errorui.setMargins

import app.invite.tasks.ViewClickHandler

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoScalingType

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.DefaultVideoRenderView
import com.cyrilin.receiver.R

class SpeakerTileView(context: Context, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs, 0) {

    /**
     * When true, handleTileClick unpins instead of pinning, and updateControlsVisibility shows the
     * minimize button.
     */
    var enlargedTile = false
    var pinnedTile = false
    var activeSpeakerTile = false
    /**
     * Index passed to the controller's canPin, pin and unpinTile; it stays -1 until assigned.
     */
    var position = -1
    var speakerTileViewClickListener : SpeakerTileController? = null

    /**
     * Each child is nullable because findViewById returns null when the inflated layout lacks that
     * id, so every use below goes through a safe call.
     */
    private val speakerContainer : ConstraintLayout?
    val speakerVideoView : DefaultVideoRenderView?
    private val reconnectingView : RelativeLayout?
    private val disableVideoContainer : ConstraintLayout?
    private val disabledTextView : TextView?
    val unpinTileButton : FrameLayout?
    private val minimizeVideoButton : FrameLayout?
    val moreOptionsMenu : LinearLayout?
    private val poorConnectionIcon : ImageButton?
    private val mutedSpeakerIcon : ImageButton?
    private val pinTileButton : ImageButton?
    private val hideMoreOptionsButton : ImageButton?

    private val bottomMargin = 250
    /**
     * Vertical biases applied by applyControlsLayout; a bias near 0 places the view close to the
     * top of its vertical constraints.
     */
    private val iconBias = 0.05f
    private val moreOptionsBias = 0.12f

    /**
     * Margins for disabledTextView, applied by updateIconLayout as 7 left and right, 0 top and 5
     * bottom.
     */
    private val textMarginHorizontal = 7
    private val textMarginVertical = 5

    init {
        // Inflating with attachToRoot true makes the layout's views children of this tile, which
        // the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.custom_video_tile, this, true)

        speakerContainer = findViewById(R.id.speakerContainer)

        speakerVideoView = findViewById(R.id.speakerVideoView)
        reconnectingView = findViewById(R.id.reconnecting)
        disableVideoContainer = findViewById(R.id.disableVideoContainer)
        disabledTextView = findViewById(R.id.disabledTextView)

        unpinTileButton = findViewById(R.id.unpinTileButton)
        minimizeVideoButton = findViewById(R.id.minimizeVideoButton)
        moreOptionsMenu = findViewById(R.id.moreOptionsMenu)
        poorConnectionIcon = findViewById(R.id.poorConnectionIcon)
        mutedSpeakerIcon = findViewById(R.id.mutedSpeakerIcon)
        pinTileButton = findViewById(R.id.pinTileButton)
        hideMoreOptionsButton = findViewById(R.id.hideMoreOptionsMenu)

        // Defaults to true so that a tile built without attributes still gets its listeners.
        var applyControls = true

        attrs?.let { attributeSet ->
            val arr = context.obtainStyledAttributes(
                attributeSet,
                R.styleable.SpeakerTileView,
                0, 0)

            // When an attribute is absent the defaults hold: render specifics off and controls on.
            val applyRenderSpecifics = arr.getBoolean(R.styleable.SpeakerTileView_tileRenderSpecifics, false)
            applyControls = arr.getBoolean(R.styleable.SpeakerTileView_tileControls, true)

            if (applyRenderSpecifics) {
                // The speakerVideoView receiver gets aspect-fit scaling with hardware scaling
                // turned off.
                speakerVideoView?.apply {
                    speakerVideoView?.requestLayout()
                    moreOptionsMenu?.requestLayout()
                    setScalingType(VideoScalingType.AspectFit)
                    setHardwareScaling(false)
                }
            }

            // The TypedArray is recycled once both values are read and is not used after this.
            arr.recycle()
        }

        setupUI(applyControls)
    }

    private fun setupUI(applyControls: Boolean) {
        if (applyControls) {
            // Touches on the container go through this detector to SpeakerTileGestureListener.
            val gestureDetector = GestureDetector(context,
                SpeakerTileGestureListener(this@SpeakerTileView))

            speakerContainer?.setOnTouchListener(GestureDetectorTouchListener(gestureDetector))

            hideMoreOptionsButton?.setOnClickListener(
                ViewClickHandler(this@SpeakerTileView, 1))

            pinTileButton?.setOnClickListener(
                MultiActionClickListener2(this@SpeakerTileView, 2))

            unpinTileButton?.setOnClickListener(
                ActionClickListener(this@SpeakerTileView, 2))

            minimizeVideoButton?.setOnClickListener(
                InvitedContactsClickListener(this@SpeakerTileView, 1))
        } else {
            // Without controls the container takes neither clicks nor focus.
            speakerContainer?.isClickable = false
            speakerContainer?.isFocusable = false
        }

        // Runs in both branches, so the starting visibility follows the flags; at construction all
        // flags are false, so the last branch applies.
        updateControlsVisibility()
    }

    /**
     * An enlarged tile is unpinned; otherwise pin runs only when canPin returns true. With no
     * controller the comparison to true fails, so nothing happens.
     */
    fun handleTileClick() {
        if (enlargedTile) {
            speakerTileViewClickListener?.unpinTile(position)
        } else {
            if (speakerTileViewClickListener?.canPin(position) == true) {
                speakerTileViewClickListener?.pin(position)
            }
        }
    }

    fun setPoorConnectionVisible(visible: Boolean) {
        poorConnectionIcon?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setMutedIconVisible(visible: Boolean) {
        mutedSpeakerIcon?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * infoVisible takes priority over imageVisible. For example, (text, true, true) shows only the
     * reconnecting view and leaves the label unchanged. A null text keeps the previous label.
     */
    fun updateTileState(text: String?, imageVisible: Boolean, infoVisible: Boolean) {
        if (infoVisible) {
            reconnectingView?.visibility = View.VISIBLE
            disableVideoContainer?.visibility = View.GONE
            // INVISIBLE keeps the render view's layout space, unlike GONE.
            speakerVideoView?.visibility = View.INVISIBLE
        } else if (imageVisible) {
            reconnectingView?.visibility = View.GONE
            disableVideoContainer?.visibility = View.VISIBLE
            speakerVideoView?.visibility = View.INVISIBLE

            text?.let {
                disabledTextView?.text = text
            }
        } else {
            reconnectingView?.visibility = View.GONE
            disableVideoContainer?.visibility = View.GONE
            speakerVideoView?.visibility = View.VISIBLE
        }
    }

    fun setMirrored(mirrored: Boolean) {
        speakerVideoView?.setMirror(mirrored)
    }

    /**
     * Every child is reset to GONE, then the branch re-enables some. This also hides the video,
     * which only updateTileState or refreshVideoView make visible again. For example, a pinned
     * tile that is not the active speaker falls to the last branch, where the menu and minimize
     * button are INVISIBLE.
     */
    fun updateControlsVisibility() {
        reconnectingView?.visibility = View.GONE
        speakerVideoView?.visibility = View.GONE
        mutedSpeakerIcon?.visibility = View.GONE
        poorConnectionIcon?.visibility = View.GONE
        moreOptionsMenu?.visibility = View.GONE
        disableVideoContainer?.visibility = View.GONE
        unpinTileButton?.visibility = View.GONE
        minimizeVideoButton?.visibility = View.GONE

        if (enlargedTile) {
            unpinTileButton?.visibility = View.INVISIBLE
            minimizeVideoButton?.visibility = View.VISIBLE
        } else if (activeSpeakerTile && pinnedTile) {
            unpinTileButton?.visibility = View.VISIBLE
            minimizeVideoButton?.visibility = View.INVISIBLE
        } else {
            moreOptionsMenu?.visibility = View.INVISIBLE
            minimizeVideoButton?.visibility = View.INVISIBLE
        }
    }

    /**
     * With applyMargin true both icons get a 250 bottom margin, otherwise 0.
     */
    fun applyControlsLayout(applyMargin: Boolean) {
        updateIconLayout()
        updateMoreOptionsLayout()

        val margin = if (applyMargin) bottomMargin else DEFAULT_OFFSET
        poorConnectionIcon?.setMargins(null, null, null, margin)
        mutedSpeakerIcon?.setMargins(null, null, null, margin)
    }

    fun setMoreOptionsVisible(visible: Boolean) {
        moreOptionsMenu?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun updateIconLayout() {
        // LayoutParams here resolves to ConstraintLayout.LayoutParams, whose verticalBias places
        // the icon between its vertical constraints; the params are reassigned and a layout pass
        // is requested so the change takes effect.
        mutedSpeakerIcon?.apply {
            val iconLayoutParams =
                layoutParams as? LayoutParams

            iconLayoutParams?.verticalBias = iconBias
            layoutParams = iconLayoutParams
            requestLayout()
        }

        poorConnectionIcon?.apply {
            val iconLayoutParams =
                layoutParams as? LayoutParams

            iconLayoutParams?.verticalBias = iconBias
            layoutParams = iconLayoutParams
            requestLayout()
        }

        disabledTextView?.setMargins(textMarginHorizontal, DEFAULT_OFFSET,
            textMarginHorizontal, textMarginVertical)
    }

    private fun updateMoreOptionsLayout() {
        moreOptionsMenu?.apply {
            val moreOptionsLayoutParams =
                layoutParams as? LayoutParams

            moreOptionsLayoutParams?.verticalBias = moreOptionsBias
            layoutParams = moreOptionsLayoutParams
            requestLayout()
        }
    }

    /**
     * The render view is released on every call, and showVideo only decides whether it is shown
     * again afterwards.
     */
    fun refreshVideoView(showVideo: Boolean) {
        speakerVideoView?.visibility = View.GONE
        speakerVideoView?.release()

        if (showVideo) {
            speakerVideoView?.visibility = View.VISIBLE
        }
    }

    /**
     * Releases the render view and hides the same set of children as the reset in
     * updateControlsVisibility, without bringing back any controls.
     */
    fun releaseVideo() {
        speakerVideoView?.visibility = View.GONE
        speakerVideoView?.release()

        reconnectingView?.visibility = View.GONE
        speakerVideoView?.visibility = View.GONE
        mutedSpeakerIcon?.visibility = View.GONE
        poorConnectionIcon?.visibility = View.GONE
        moreOptionsMenu?.visibility = View.GONE
        disableVideoContainer?.visibility = View.GONE
        unpinTileButton?.visibility = View.GONE
        minimizeVideoButton?.visibility = View.GONE
    }

    companion object {
        /**
         * Zero margin, used where no offset applies.
         */
        const val DEFAULT_OFFSET = 0
    }
}
