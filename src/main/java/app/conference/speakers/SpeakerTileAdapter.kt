/*
 * Feeds a RecyclerView of fixed-size speaker tiles from a shared attendee list and creates
 * SpeakerViewHolder instances that bind video through the audio-video facade and pass taps to the
 * controller. Full binds and attach events both call holder.update, which redraws only what
 * differs from the holder's stored state. Payload binds take narrower paths: ReplaceVideo rebinds
 * without refreshing the video view, and UpdateAttendee only reconfigures the tile.
 */
package app.conference.speakers

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade
import app.videocall.ui.SpeakerTilePayload
import com.cyrilin.receiver.R

class SpeakerTileAdapter(
    private val tileWidth: Int,
    private val tileHeight: Int,
    private val speakers: ArrayList<ChimeAttendee>?,
    private val audioVideo: AudioVideoFacade,
    private val clickListener: SpeakerTileController
) : RecyclerView.Adapter<SpeakerViewHolder>() {

    override fun getItemCount(): Int {
        if (speakers != null) {
            // A list with exactly one attendee yields zero items, so no tiles appear; two
            // attendees give 2 items, and a null list gives 0.
            return if (speakers.size == 1) {
                0
            } else {
                speakers.size
            }
        }
        return 0
    }

    override fun onViewAttachedToWindow(holder: SpeakerViewHolder) {
        val position = holder.adapterPosition
        val speaker: ChimeAttendee? = if (position != null) {
            speakers?.get(position)
        } else {
            super.onViewAttachedToWindow(holder)
            return
        }
        // Re-applies the attendee's current state each time a recycled tile becomes visible, so
        // changes made while it was off screen are drawn.
        holder.update(speaker ?: return, position)
    }

    override fun onBindViewHolder(
        holder: SpeakerViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is checked; a missing or unrecognised payload falls back to the
        // full bind, which calls update.
        when (payloads.firstOrNull() as? SpeakerTilePayload) {
            SpeakerTilePayload.ReplaceVideo -> {
                val attendee = speakers?.get(position) ?: return
                holder.bind(attendee, position, false)
            }
            SpeakerTilePayload.UpdateAttendee -> {
                val attendee = speakers?.get(position) ?: return
                holder.configureTile(attendee, position)
            }
            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: SpeakerViewHolder, position: Int) {
        speakers?.run {
            holder.update(get(position), position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeakerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.speaker_video_tile, parent,
            false
        )
        // Every tile gets the width and height passed to the constructor, which replace the layout
        // file's own params.
        val layoutParams = ViewGroup.LayoutParams(tileWidth, tileHeight)
        view.layoutParams = layoutParams
        return SpeakerViewHolder(view, audioVideo, clickListener)
    }
}
