/*
 * Interprets gestures on one SpeakerTileView. A long press shows the more-options menu only when
 * the tile is not enlarged and the controller's canShowOptions returns true for the tile's
 * position. A double tap triggers the tile click unless the menu is visible.
 */
package app.conference.speakers

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.SpeakerTileView

internal class SpeakerTileGestureListener(
        private val tileView: SpeakerTileView,
    ) : GestureDetector.SimpleOnGestureListener() {

        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent) {
            // Long-press triggers canShowOptions.
            if (!tileView.enlargedTile) {
                tileView.setMoreOptionsVisible(
                    tileView.speakerTileViewClickListener?.canShowOptions(
                        tileView.position
                    ) == true
                )
            }
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (tileView.moreOptionsMenu?.visibility != View.VISIBLE) {
                tileView.handleTileClick()
            }
            // Consumes the double tap even when the visible menu blocks the click.
            return true
        }
    }
