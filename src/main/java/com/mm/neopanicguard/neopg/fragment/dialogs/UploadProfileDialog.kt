/*
 * Asks whether to take a profile photo with the camera, pick one from the gallery, or skip, and
 * passes CAMERA, GALLERY or null to the host's UploadProfilePhotoListener.upload. The listener is
 * taken from the host in onAttach, and the dialog cannot be closed by the back key or by tapping
 * outside it.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.mm.neopanicguard.neopg.R

class UploadProfileDialog : DialogFragment() {
    private lateinit var listener: UploadProfilePhotoListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not implement
        // UploadProfilePhotoListener.
        listener = context as UploadProfilePhotoListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val messageId = R.string.upload_profile_photo
        val message = resources.getString(messageId)
        val builder = AlertDialog.Builder(activity).setCancelable(false).setMessage(message)
                .setPositiveButton(resources.getString(R.string.report_take_photo)) { _, _ ->
                    dialog?.dismiss()
                    // The camera and gallery buttons dismiss the dialog before calling the
                    // listener, while the neutral button calls it first and dismisses afterwards.
                    if (::listener.isInitialized) listener.upload(UploadProfilePhotoListener.UploadPhotoType.CAMERA)
                }
                .setNegativeButton(resources.getString(R.string.upload_from_galery)) { _, _ ->
                    dialog?.dismiss()
                    // The neutral button below passes null rather than a photo type, so upload
                    // must handle null as the user declining.
                    if (::listener.isInitialized) listener.upload(UploadProfilePhotoListener.UploadPhotoType.GALLERY)
                }
                .setNeutralButton(getActivity()!!.getString(R.string.no)) { _, _ ->
                    if (::listener.isInitialized) listener.upload(null)
                    dialog?.dismiss()
                }
        val alert = builder.create()
        isCancelable = false
        alert.setCanceledOnTouchOutside(false)
        return alert
    }
}
