/*
 * Shows a confirmation dialog for deactivating the profile. Pressing the deactivate button hands
 * RESULT_OK with an empty Intent to the target fragment under its target request code, while the
 * cancel button only dismisses the dialog.
 */
package com.galtavik.paction.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.galtavik.paction.R

class ProfileDeactivateDialog : DialogFragment() {

    companion object {
        const val CONFIRM_DEACTIVATION_REQUEST_CODE = 2602
        /**
         * Fully qualified class name, usable as the fragment tag.
         */
        val PROFILE_DIALOG_TAG = ProfileDeactivateDialog::class.java.name
        fun newInstance(): ProfileDeactivateDialog {
            val args = Bundle()
            val fragment = ProfileDeactivateDialog()

            // The arguments are an empty Bundle; the dialog reads none of them.
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val v = inflater.inflate(R.layout.dialog_profile_deactivate, container, false)

        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // The transparent background lets the inflated layout define the visible shape.
                // Android honours requestFeature only before the window content is set, so moving
                // this call later can throw.
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.requestFeature(Window.FEATURE_NO_TITLE)
            }
        }

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<TextView>(R.id.profile_deactivate_button).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                val data = Intent()

                // Without a target fragment the click does nothing, and this listener never calls
                // dismiss().
                if (targetFragment != null) {
                    targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, data)
                }

            }
        })

        this.view!!.findViewById<Button>(R.id.profile_deactivate_cancel_button).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }
}
