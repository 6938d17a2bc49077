/*
 * Confirms an audio device choice by passing the device at the index in the shared Ref.IntRef to
 * the meeting session.
 */
package app.conference.speakers

import android.content.DialogInterface
import applications.ease.com.easereceiverapp.videoConference.videoCallsV2.VideoCallsActivity
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice
import kotlin.jvm.internal.Ref

internal class DeviceSelectionListener(private val activity: VideoCallsActivity,private val devices: List<MediaDevice>,private val selectedIndexRef: Ref.IntRef) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The index comes from SelectedDeviceListener, not from which, and must lie within
        // devices.
        activity.meetingSession?.chooseAudioDevice(devices[selectedIndexRef.element])
    }
}
