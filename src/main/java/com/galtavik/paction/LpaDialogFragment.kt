/*
 * Shows a dialog with up to three text blocks (a title, a subtitle and a body) taken from the
 * fragment's arguments. newInstance packs the strings into a Bundle, and onCreate unpacks them
 * into fields. onViewCreated then fills and reveals only the non-empty ones and wires a cancel
 * button that dismisses the dialog. The fragment lifecycle runs onCreate before onViewCreated, so
 * the lateinit fields are always set before they are read.
 */
package com.galtavik.paction

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment

class LpaDialogFragment : DialogFragment() {

    private lateinit var title: String
    private lateinit var subTitle: String
    private lateinit var content: String

    /**
     * Arguments survive fragment recreation, so onCreate can read the strings back under these
     * same three keys.
     */
    fun newInstance(title: String, subTitle: String, content: String): LpaDialogFragment = LpaDialogFragment().apply {
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("subTitle", subTitle)
        bundle.putString("content", content)
        arguments = bundle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key becomes an empty string, so each lateinit field is always set, and the
        // empty checks below then leave that view untouched.
        title = arguments?.getString("title") ?: ""
        subTitle = arguments?.getString("subTitle") ?: ""
        content = arguments?.getString("content") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_fragment_lpa, container, false)
        // dialog is null when the fragment is embedded instead of shown as a dialog, so the window
        // is only made transparent and untitled in the dialog case.
        if (dialog != null) {
            dialog?.window?.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the title is also passed through Utils.changeFont; the subtitle and body keep the
        // layout's styling.
        if (!TextUtils.isEmpty(title)) {
            requireView().findViewById<TextView>(R.id.tv_title).text = title
            Utils.changeFont(requireView().findViewById<TextView>(R.id.tv_title))
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(subTitle)) {
            requireView().findViewById<TextView>(R.id.tv_sub_title).text = subTitle
            requireView().findViewById<TextView>(R.id.tv_sub_title).visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(content)) {
            requireView().findViewById<TextView>(R.id.tv_content).text = content
            requireView().findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
        }
        requireView().findViewById<Button>(R.id.dialog_cancel).setOnClickListener { dismiss() }
    }

}
