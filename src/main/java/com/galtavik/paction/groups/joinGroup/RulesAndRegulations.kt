package com.galtavik.paction.groups.joinGroup

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet with the rules of the current team challenge, as its copy gives them, and a link to
 * the challenge FAQ. Before the challenge has loaded it shows the layout's general rules.
 */
class RulesAndRegulations : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rules_and_regulations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        MainActivity.challenge?.copy?.let { copy ->
            view.findViewById<TextView>(R.id.rules_title_1).text = copy.rules_and_regulations01_title
            view.findViewById<TextView>(R.id.rules_body_1).text = copy.rules_and_regulations01_body
            view.findViewById<TextView>(R.id.rules_title_2).text = copy.rules_and_regulations02_title
            view.findViewById<TextView>(R.id.rules_body_2).text = copy.rules_and_regulations02_body
        }
        view.findViewById<TextView>(R.id.rules_faq_link).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.challenge_FAQ))))
        }
        view.findViewById<TextView>(R.id.rules_close).setOnClickListener { dismiss() }
    }
}
