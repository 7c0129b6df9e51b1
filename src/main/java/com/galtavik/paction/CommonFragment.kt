/*
 * Shows a dialog with an optional title and body text passed in through its arguments. onCreate
 * reads both strings into fields, using an empty string when one is missing. onCreateView gives
 * the window a transparent background and no title bar. onViewCreated then shows each text that is
 * non-empty and makes the cancel button dismiss the dialog.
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

class CommonFragment : DialogFragment() {

    private lateinit var title: String
    private lateinit var content: String

    /**
     * Builds a separate fragment whose arguments hold both strings under "title" and "content",
     * the keys onCreate reads back; the returned fragment carries them, not the receiver.
     */
    fun newInstance(title: String, content: String): CommonFragment {
        val frag = CommonFragment()
        val args = Bundle()
        args.putString("title", title)
        args.putString("content", content)
        frag.arguments = args
        return frag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit fields must be set before onViewCreated reads them, so missing arguments or
        // keys become empty strings instead of leaving them unset.
        title = arguments?.getString("title") ?: ""
        content = arguments?.getString("content") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.dialog_fragment_onboarding, container, false)
        val window = dialog?.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each text view is only filled and shown for a non-empty string; for an empty one the
        // layout's own text and visibility stay.
        if (!TextUtils.isEmpty(title)) {
            requireView().findViewById<TextView>(R.id.tv_title).text = title
            requireView().findViewById<TextView>(R.id.tv_title).visibility=View.VISIBLE
        }

        if (!TextUtils.isEmpty(content)) {
            requireView().findViewById<TextView>(R.id.tv_content).text = content
            requireView().findViewById<TextView>(R.id.tv_content).visibility=View.VISIBLE
        }

        requireView().findViewById<Button>(R.id.dialog_cancel).setOnClickListener {
            dismiss()
        }
    }

}
