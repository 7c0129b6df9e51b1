/*
 * Shows a dialog, 90% of the screen wide, with a grid of missions from TakeTenUtil and two
 * reminder buttons. Tapping a mission passes its title to finishDialog. finishDialog sends
 * TAKE_TEN_RESULT_CODE_MISSION and the title to the target fragment through onActivityResult, then
 * dismisses. The reminder buttons store the choice through TakeTenUtil, report their label to
 * analytics and dismiss without a result. The grid list is built once for display and again on
 * each click, so the two lists must come back in the same order.
 */
package com.galtavik.paction.dashboard.take10

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.galtavik.paction.R
import com.galtavik.paction.analytics.AnalyticsHelper

class TakeTenDialogFragment : DialogFragment() {

    companion object {
        val TAKE_10_DIALOG_TAG: String = TakeTenDialogFragment::class.java.name
        const val TAKE_TEN_REQUEST_CODE = 1010
        const val TAKE_TEN_RESULT_CODE_MISSION = 2020
        const val TAKE_TEN_RESULT_CODE_LATER = 2021
        const val TAKE_TEN_RESULT_CODE_WEEK = 2022
        /**
         * Extra key under which finishDialog puts the chosen mission title. The private setter
         * keeps writes inside this class.
         */
        var TAKE_TEN_MISSION_KEY: String = "take_10_mission_key"
            private set

        fun newInstance(): TakeTenDialogFragment {
            val fragment = TakeTenDialogFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.dialog_take_10, container, false)

        // Window features must be requested before the dialog's content is set, which is why this
        // runs while the view is still being created.
        dialog?.let { dialog ->
            dialog.window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                requestFeature(Window.FEATURE_NO_TITLE)
            }
        }

        val grid = view.findViewById<TakeTenGridView>(R.id.dialog_take_10_grid)
        // The adapter holds this list. The click handler builds a fresh one and indexes it by the
        // clicked position.
        val missions = TakeTenUtil(context!!).getTakeTenItems()
        grid.adapter = TakeTenAdapter(context!!, missions)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val grid = view.findViewById<TakeTenGridView>(R.id.dialog_take_10_grid)
        grid.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // Position maps to a title only while TakeTenUtil returns items in a stable order.
                finishDialog(TAKE_TEN_RESULT_CODE_MISSION, TakeTenUtil(context!!).getTakeTenItems()[position].title)
            }

        }

        // Stores the later-today reminder, reports the button label, and closes without notifying
        // the target fragment.
        requireView().findViewById<Button>(R.id.dialog_take_10_ask_later_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                TakeTenUtil(context!!).setRemindLaterToday()
                AnalyticsHelper.reportClick(requireView().findViewById<Button>(R.id.dialog_take_10_ask_later_button).text.toString())
                dismiss()
            }
        })

        // Stores the one-week reminder. Like the button above, it sends no result.
        requireView().findViewById<TextView>(R.id.dialog_take_10_remind_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                TakeTenUtil(context!!).setRemindInWeek()
                AnalyticsHelper.reportClick(requireView().findViewById<TextView>(R.id.dialog_take_10_remind_button).text.toString())
                dismiss()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        val width = resources.displayMetrics.widthPixels
        // The product is taken before the division, so a 1080 px wide screen gives 9 * 1080 / 10 =
        // 972 px.
        dialog!!.window!!.setLayout(9 * width / 10, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * A null missionData leaves the Intent empty and skips analytics. If no target fragment is
     * set, nothing is delivered, but the dialog still dismisses.
     */
    private fun finishDialog(resultCode: Int, missionData: String?) {
        val intent = Intent()
        missionData?.let {
            intent.putExtra(TAKE_TEN_MISSION_KEY, it)
            AnalyticsHelper.reportClick(missionData)
        }
        targetFragment?.onActivityResult(targetRequestCode, resultCode, intent)
        dismiss()
    }
}
