/*
 * Shows a congratulations dialog naming a group, which it reads from a GroupModel parcelable in
 * the arguments. When shown as a dialog, the window is made transparent and untitled, and
 * onViewCreated formats the group name into the layout.
 */
package com.galtavik.paction

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.galtavik.paction.dataModel.GroupModel

class MileStoneEarnedCongratulations : DialogFragment() {

    private lateinit var groupObject: GroupModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_mile_stone_earned_congratulations, container, false)
        if (dialog != null) {
            dialog?.window?.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // newInstance leaves the Bundle empty, so the caller must add a "groupObject" parcelable
        // before showing; otherwise this throws when the view is created.
        groupObject = arguments?.getParcelable("groupObject") ?: throw NullPointerException()
        requireView().findViewById<TextView>(R.id.group_name).text = getString(R.string.group_name, groupObject.name)
    }

    companion object {

        fun newInstance() = MileStoneEarnedCongratulations().apply {
            arguments = Bundle()
        }
        /**
         * Holds this fragment's fully qualified class name.
         */
        val mileStoneEarnedCongratulations: String = MileStoneEarnedCongratulations::class.java.name

    }
}
