/*
 * Asks the user whether to cancel the meeting time and reports the answer to the host activity
 * through the meeting-timer listener: "yes" calls onMeetingCancelEvent and "no" calls
 * onMeetingGoToHome. The listener is captured in onAttach, and each button calls it only if that
 * has happened.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.fragment.MeetingTimerFragment

class CancelMeetingTimeDialog : DialogFragment() {
    private lateinit var meetingInteraction: MeetingTimerFragment.OnMeetingTimerInteractionListener
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement OnMeetingTimerInteractionListener, otherwise this cast
        // throws ClassCastException as soon as the dialog attaches.
        meetingInteraction = context as MeetingTimerFragment.OnMeetingTimerInteractionListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val messageId = R.string.cancel_meeting_time
        val message = resources.getString(messageId)
        val builder = AlertDialog.Builder(activity).setCancelable(false).setMessage(message).setPositiveButton(resources.getString(R.string.yes)) { _, _ ->
            if (::meetingInteraction.isInitialized) meetingInteraction.onMeetingCancelEvent()
            dialog?.dismiss()
        }.setNegativeButton(getActivity()!!.getString(R.string.no)) { _, _ ->
            if (::meetingInteraction.isInitialized) meetingInteraction.onMeetingGoToHome()
            dialog?.dismiss()
        }
        val alert = builder.create()
        // Turning off cancelability on the fragment blocks dismissal by the back key, and the next
        // line also ignores taps outside, so the dialog closes only through one of its two
        // buttons.
        isCancelable = false
        alert.setCanceledOnTouchOutside(false)
        return alert
    }
}
