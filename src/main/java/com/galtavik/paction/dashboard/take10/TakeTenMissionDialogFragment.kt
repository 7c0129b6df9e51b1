/*
 * Shows one mission, handed in through the argument bundle that newInstance fills, with three
 * buttons. Each button records a choice through TakeTenUtil, reports its own label to analytics
 * and dismisses. No result goes back to any caller. The done button also sends a "Take10" track
 * event. The dialog is sized to 90% of screen width on every resume, and it closes itself in
 * onCreate if no mission string was supplied.
 */
package com.galtavik.paction.dashboard.take10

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
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.trackevent.TrackEventUtil

class TakeTenMissionDialogFragment : DialogFragment() {

    companion object {
        val TAKE_TEN_MISSION_TAG: String = TakeTenMissionDialogFragment::class.java.name
        const val TAKE_TEN_MISSION_REQUEST_CODE = 3000
        /**
         * Private, so newInstance is the only way to supply the mission.
         */
        private const val TAKE_TEN_MISSION_BUNDLE_KEY = "take_10_mission_bundle_key"

        fun newInstance(mission: String): TakeTenMissionDialogFragment {
            val fragment = TakeTenMissionDialogFragment()
            val args = Bundle()
            args.putString(TAKE_TEN_MISSION_BUNDLE_KEY, mission)
            fragment.arguments = args
            return fragment
        }
    }

    private var mMission: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment's arguments persist when it is recreated, so the mission is read again
        // after a configuration change.
        mMission = arguments?.getString(TAKE_TEN_MISSION_BUNDLE_KEY)
        // Without a mission, the dialog dismisses before any view is built.
        if (mMission == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_take_10_mission, container, false)

        // Requested before content is attached, since the window rejects feature requests
        // afterwards.
        dialog?.let { dialog ->
            dialog.window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                requestFeature(Window.FEATURE_NO_TITLE)
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.dialog_take_10_mission_accomp_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The track event goes out before setMissionDone stores completion. Analytics then
                // gets the button label.
                TrackEventUtil.getInstance().sendEvent("Take10")
                TakeTenUtil(context!!).setMissionDone()
                AnalyticsHelper.reportClick(requireView().findViewById<Button>(R.id.dialog_take_10_mission_accomp_button).text.toString())
                dismiss()
            }
        })

        requireView().findViewById<Button>(R.id.dialog_take_10_mission_inter_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Same later-today reminder as the grid dialog's ask-later button.
                TakeTenUtil(context!!).setRemindLaterToday()
                AnalyticsHelper.reportClick(requireView().findViewById<Button>(R.id.dialog_take_10_mission_inter_button).text.toString())
                dismiss()
            }
        })

        requireView().findViewById<TextView>(R.id.dialog_take_10_mission_remind_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Schedules the reminder one week out instead of later the same day.
                TakeTenUtil(context!!).setRemindInWeek()
                AnalyticsHelper.reportClick(requireView().findViewById<TextView>(R.id.dialog_take_10_mission_remind_button).text.toString())
                dismiss()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        val width = resources.displayMetrics.widthPixels
        // Integer math: a 720 px screen gives 9 * 720 / 10 = 648 px, with height wrapping the
        // content.
        dialog!!.window!!.setLayout(9 * width / 10, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
