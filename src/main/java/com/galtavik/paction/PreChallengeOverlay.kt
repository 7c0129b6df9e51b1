/*
 * Shows a welcome dialog for a team, with its name and invite code taken from a GroupModel
 * parcelable in the arguments. Tapping the code reports it through Utils and opens a share of a
 * text that embeds it, while the close icon dismisses the dialog. Every use of the code reads the
 * first entry of group_invites.
 */
package com.galtavik.paction

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.galtavik.paction.dataModel.GroupModel

class PreChallengeOverlay : DialogFragment() {

    private lateinit var groupObject: GroupModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_pre_challenge__overlay, container, false)
        if (dialog != null) {
            dialog?.window?.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // newInstance supplies an empty Bundle, so the caller must add "groupObject" first;
        // without it, this line throws.
        groupObject = arguments?.getParcelable("groupObject") ?: throw NullPointerException()
        requireView().findViewById<ImageView>(R.id.closeIconPreChallenge).setOnClickListener { onCancel() }
        requireView().findViewById<TextView>(R.id.welcome_team).text = getString(R.string.welcome_team, groupObject.name)
        // A null group_invites list or null code reaches the format string as null, which string
        // formatting prints as the text "null".
        requireView().findViewById<TextView>(R.id.teamCode).text = getString(R.string.teamCode, groupObject.group_invites?.get(0)?.invite_code)
        requireView().findViewById<TextView>(R.id.teamCode).setOnClickListener(object : SafeClickListener() {
            override fun performClick(v: View) {
                shareInviteCode()
            }
        })
    }

    private fun onCancel() {
        dismiss()
    }

    companion object {
        fun newInstance(): PreChallengeOverlay {
            val args = Bundle()
            val fragment = PreChallengeOverlay()
            fragment.arguments = args
            return fragment
        }
    }

    private fun shareInviteCode() {
        // The report is made before the share opens, using the same first invite code.
        Utils.shareCodeAnalyticReport(groupObject.group_invites?.get(0)?.invite_code)
        Utils.shareText(
            context,
            getString(R.string.appShareText, groupObject.group_invites?.get(0)?.invite_code)
        )
    }

}
