/*
 * Screen where the user enters a code, submits it through CodeRegisterPresenter and then sees
 * either the registered result or an error state. The presenter answers through the View
 * callbacks, and each callback hides the spinner that was shown before the request. errorFlag
 * links the failure callbacks to the text watcher: a failure sets it and turns the header and
 * input red, and the next edit puts back the normal header, colours and margin. Every widget is
 * found through the fragment's view, so initView must run only after that view exists.
 */
package com.galtavik.paction.profile.coderegister

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.galtavik.paction.BaseFragment
import com.galtavik.paction.R
import com.galtavik.paction.analytics.AnalyticsHelper

class CodeRegisterFragment: BaseFragment(), CodeRegisterContract.View {

    companion object {
        val CODE_REGISTER_FRAGMENT_TAG: String = CodeRegisterFragment::class.java.name
        fun newInstance() =
            CodeRegisterFragment().apply {
                // An empty bundle means arguments is never null for instances built here.
                arguments = Bundle()
            }
    }

    /**
     * The presenter is built along with the fragment, before any view exists, so callbacks reach
     * widgets only through safe calls on view.
     */
    private val presenter = CodeRegisterPresenter(this)
    /**
     * True while the header and input show an error state; the first later edit clears it.
     */
    private var errorFlag = false
    /**
     * Colour ints stay -1 until initView resolves them; the callbacks only use them after that.
     */
    private var red = -1
    private var orange = -1
    private var black = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_code_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // context!! holds here because initView is only called from onViewCreated.
        red = ContextCompat.getColor(context!!, R.color.tomato)
        orange = ContextCompat.getColor(context!!, R.color.orange2)
        black = ContextCompat.getColor(context!!, R.color.text_black)
        // Without this movement method, links inside the description text would not respond to
        // taps.
        view?.findViewById<TextView>(R.id.code_register_desc_2)?.movementMethod = LinkMovementMethod.getInstance()
        view?.findViewById<AppCompatEditText>(R.id.code_register_edit_code)?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The reset runs once, on the first edit after an error, rather than on every
                // keystroke.
                if(errorFlag){
                    errorFlag = false
                    view?.findViewById<TextView>(R.id.code_register_header)?.setTextColor(black)
                    view?.findViewById<AppCompatEditText>(R.id.code_register_edit_code)?.setTextColor(orange)
                    view?.findViewById<TextView>(R.id.code_register_header)?.text = resources.getString(R.string.code_register_enter_code)
                    // Sets the margin back to 100 px, undoing the 220 px that onGivenTeamCode
                    // applies.
                    val layoutParams = view?.findViewById<TextView>(R.id.code_register_desc_2)?.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.topMargin = 100
                    view?.findViewById<TextView>(R.id.code_register_desc_2)?.layoutParams = layoutParams
                }
                view?.findViewById<Button>(R.id.code_register_button)?.let {
                    // Whitespace counts as content, so a single space (length 1) enables the
                    // button, while deleting the last character (length 0) disables it.
                    val length = s?.toString()?.length ?: 0
                    it.isEnabled = length > 0
                }
            }

        })

        view?.findViewById<Button>(R.id.code_register_button)?.setOnClickListener {
            if (it.isEnabled) {
                // The spinner goes up before the request, and every presenter callback takes it
                // down.
                showSpinner()
                // The raw text is passed on with no trimming.
                presenter.onSubmitCode(view?.findViewById<AppCompatEditText>(R.id.code_register_edit_code)?.text.toString())
            }
        }

        view?.findViewById<Button>(R.id.code_leave_button)?.setOnClickListener{
            showDeleteDialog()
        }

        // view!! holds because this runs inside onViewCreated.
        val termsView = view!!.findViewById<TextView>(R.id.code_terms)
        setUpTermsSpannable(termsView)
    }

    override fun onCodeSubmissionSuccess(registration: String, code: String) {
        disappearSpinner()
        // If the fragment is detached by the time the result arrives, the screen is left
        // unchanged.
        activity?.let {
            view?.findViewById<TextView>(R.id.code_register_header)?.text = registration
            view?.findViewById<TextView>(R.id.code_register_code_text)?.text = code

            // Swaps to the filled group that shows the registration and code, and hides the entry
            // group.
            view?.findViewById<Group>(R.id.code_filled_group)?.visibility = View.VISIBLE
            view?.findViewById<Group>(R.id.code_register_group)?.visibility = View.GONE

            // The nullable cast means a missing description view only skips the margin change.
            val layoutParams = view?.findViewById<TextView>(R.id.code_register_desc_2)?.layoutParams as ViewGroup.MarginLayoutParams?
            layoutParams?.topMargin = 100
            view?.findViewById<TextView>(R.id.code_register_desc_2)?.layoutParams = layoutParams
            view?.findViewById<TextView>(R.id.error_message)?.visibility = View.GONE
        }
    }

    override fun onCodeSubmissionFailed() {
        disappearSpinner()
        view?.findViewById<TextView>(R.id.code_register_header)?.text = resources.getString(R.string.code_register_error_msg)
        view?.findViewById<TextView>(R.id.code_register_header)?.setTextColor(red)
        view?.findViewById<AppCompatEditText>(R.id.code_register_edit_code)?.setTextColor(red)
        errorFlag = true
    }

    /**
     * Same red error state as onCodeSubmissionFailed, plus the error message is shown and the
     * description margin is raised to 220 px; a later edit or a success sets it back to 100.
     */
    override fun onGivenTeamCode() {
        disappearSpinner()
        view?.findViewById<TextView>(R.id.error_message)?.visibility = View.VISIBLE
        errorFlag = true
        view?.findViewById<TextView>(R.id.code_register_header)?.text = resources.getString(R.string.code_register_error_msg)
        view?.findViewById<TextView>(R.id.code_register_header)?.setTextColor(red)
        view?.findViewById<AppCompatEditText>(R.id.code_register_edit_code)?.setTextColor(red)
        val layoutParams = view?.findViewById<TextView>(R.id.code_register_desc_2)?.layoutParams as ViewGroup.MarginLayoutParams?
        layoutParams?.topMargin = 220
        view?.findViewById<TextView>(R.id.code_register_desc_2)?.layoutParams = layoutParams
    }
    /**
     * The dialog cannot be dismissed by tapping outside it, and only the positive button shows the
     * spinner and asks the presenter to delete the code.
     */
    private fun showDeleteDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context!!)
        builder.setTitle("")
        builder.setMessage(getString(R.string.code_register_leave_msg))
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.yes) { _, _ ->
            showSpinner()
            presenter.onDeleteCode()
        }

        builder.setNegativeButton(
            R.string.no,
            DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
            })

        builder.show()
    }

    /**
     * setText("") fires the text watcher, which disables the submit button and, if errorFlag is
     * set, clears it and resets the description margin.
     */
    override fun resetPage() {
        disappearSpinner()
        activity?.let {
            view?.findViewById<Group>(R.id.code_filled_group)?.visibility = View.GONE
            view?.findViewById<Group>(R.id.code_register_group)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.code_register_header)?.text = resources.getString(R.string.code_register_enter_code)
            view?.findViewById<TextView>(R.id.code_register_header)?.setTextColor(black)
            view?.findViewById<AppCompatEditText>(R.id.code_register_edit_code)?.setTextColor(orange)
            view?.findViewById<AppCompatEditText>(R.id.code_register_edit_code)?.setText("")

            view?.findViewById<TextView>(R.id.error_message)?.visibility = View.GONE
        }
    }

    /**
     * Formats both link labels into the terms template, finds each label by indexOf (first
     * occurrence), and turns that range into a clickable span that reports an analytics click and
     * opens its link. For example, with the text "Accept Terms and Privacy" and the label "Terms",
     * the span covers 7 to 12.
     */
    private fun setUpTermsSpannable(textView: TextView) {
        val termsText = getString(R.string.up_n_go_temrs_text)
        val privacyPolicyText = getString(R.string.profile_privacy_policy)
        val fullText = getString(R.string.up_n_go_terms, termsText, privacyPolicyText)

        val termsStartIndex = fullText.indexOf(termsText)
        val termsEndIndex = termsStartIndex + termsText.length

        val privacyPolicyStartIndex = fullText.indexOf(privacyPolicyText)
        val privacyPolicyEndIndex = privacyPolicyStartIndex + privacyPolicyText.length

        // Clickable spans only react to taps when the TextView has LinkMovementMethod.
        textView.movementMethod = LinkMovementMethod.getInstance()

        val spannable = SpannableStringBuilder(fullText)

        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AnalyticsHelper.reportClick("terms_and_conditions")
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.profile_terms_link))))
            }
        }, termsStartIndex, termsEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AnalyticsHelper.reportClick("privacy_policy")
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.profile_privacy_policy_link))))
            }
        }, privacyPolicyStartIndex, privacyPolicyEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        // Both link ranges are drawn in text_black.
        setSpanColor(spannable, textView.context, termsStartIndex, termsEndIndex)
        setSpanColor(spannable, textView.context, privacyPolicyStartIndex, privacyPolicyEndIndex)

        textView.text = spannable
    }

    /**
     * Uses Context.getColor directly, not the ContextCompat used in initView.
     */
    private fun setSpanColor(spannable: SpannableStringBuilder, context: Context, start: Int, end: Int) {
        spannable.setSpan(ForegroundColorSpan(context.getColor(R.color.text_black)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

}
