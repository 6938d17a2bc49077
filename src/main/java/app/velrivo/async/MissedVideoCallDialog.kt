/*
 * Shows a full-screen dialog for a missed video call, and its button dismisses the dialog through
 * DismissUpdateDialogListener. In onViewCreated, the NewUpdate to remove is read from the
 * UPDATE_DETAILS_ARG argument. It is handed to the listener together with this fragment, so the
 * arguments must be set before the view is created.
 */
package app.velrivo.async

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.cyrilin.receiver.R

    class MissedVideoCallDialog : DialogFragment() {

        private lateinit var missedVideoCallButton: Button

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)
            // The cast throws if the fragment is not attached to an activity.
            val missedCallDialog = Dialog(activity as Activity)
            val inflater = activity?.layoutInflater
            val view = inflater?.inflate(R.layout.fragment_view_update_dialog, null)
            // Alpha 150 of 255 gives a translucent black window background.
            val colorDrawable = ColorDrawable(Color.BLACK)
            colorDrawable.alpha = 150
            missedCallDialog.window?.setBackgroundDrawable(colorDrawable)
            missedCallDialog.window?.setContentView(view)
            missedCallDialog.setCanceledOnTouchOutside(true)
            return missedCallDialog
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            super.onCreateView(inflater, container, savedInstanceState)
            return activity?.layoutInflater?.inflate(R.layout.fragment_missed_video_dialog, null)
                .apply {
                    // Resolves to the fragment's isCancelable, since View has no such property.
                    isCancelable = false
                }
        }

        override fun onStart() {
            super.onStart()
            // Sizing in onStart, once the dialog window exists, stretches it to the whole screen.
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            missedVideoCallButton = view.findViewById(R.id.missedVideoCallButton)
            // May be null when no argument was supplied; the listener takes a nullable update.
            val messageReceivedObject = arguments?.getParcelable<NewUpdate>("UPDATE_DETAILS_ARG")

            missedVideoCallButton.setOnClickListener(
                DismissUpdateDialogListener(
                    messageReceivedObject,
                    this
                )
            )
        }
    }
