/*
 * Lets the user enter and confirm a new email address, checks both fields as they are typed, and
 * sends the new address through a presenter. onCreate creates and subscribes the presenter, which
 * calls back into loadUser, the spinner methods and the result dialogs; onDestroy unsubscribes it.
 * Each text change reruns the validators, which set or clear errors on the two input layouts, and
 * then recomputes whether the continue button is enabled. Either result dialog closes the screen
 * when dismissed.
 */
package com.galtavik.paction.changeemail

import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.core.entities.User
import com.google.android.material.textfield.TextInputEditText

import kotlinx.android.synthetic.main.activity_change_email.*

class ChangeEmailActivity : AppCompatActivity(), ChangeEmailContract.View{


    private var presenter: ChangeEmailContract.Presenter? = null

    // Trims surrounding whitespace from the field once it loses focus
    val editFocusListenr = View.OnFocusChangeListener { view, hasFocus ->
        val editText: TextInputEditText = view as TextInputEditText
        val inputText: Editable? = editText.text
        if (!hasFocus && !inputText.isNullOrEmpty())
            editText.setText(inputText.trim())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_email)

        iv_back.setOnClickListener { finish() }

        presenter = ChangeEmailPresenter()
        presenter?.subscribe(this)

        button_continue?.setOnClickListener {
            AnalyticsHelper.reportClick("change_button_form")
            // The address is lowercased before sending; a missing field yields null, which goes to
            // the presenter as is.
            presenter?.proceed(new_email_input?.text?.toString()?.toLowerCase())
        }

        initInputInvalidator()
        // Runs once at start so the button begins disabled while the new email field is empty.
        invalidateContinueButton()

    }

    override fun showErrorDialog() {
        showDialog(R.string.error, R.string.sth_went_wrong)

    }

    override fun showSuccessDialog() {
        showDialog(R.string.success, R.string.email_update_success_msg)
    }

    private fun showDialog(titleResId: Int, bodyResId: Int) {
        // Not cancelable, so OK is the only way out, and it finishes the activity after both
        // success and error.
        AlertDialog.Builder(this)
            .setTitle(titleResId)
            .setMessage(bodyResId)
            .setNeutralButton(R.string.ok) { _, _ ->
                finish()
            }
            .setCancelable(false)
            .show()
    }

    private var mProgressDialog: ProgressDialog? = null

    override fun showSpinner() {
        // Cancels any dialog still showing before a new one replaces the reference, so repeated
        // calls don't leave one on screen.
        hideSpinner()
        mProgressDialog = Utils.showLoadingDialog(this)
    }

    override fun hideSpinner() {
        if (mProgressDialog != null && mProgressDialog?.isShowing == true) {
            mProgressDialog?.cancel()
        }
    }
    override fun loadUser(user: User) {
         current_email_input?.setText(user.email)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the presenter's view reference and cancels its pending request, so late callbacks
        // don't reach this destroyed activity.
        presenter?.unsubscribe()
        presenter = null
    }

    private fun initInputInvalidator() {
        val newEditListener = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(editable: Editable?) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Order matters: a valid address clears the error here, including the single-space
                // marker, and the confirm check right after sets the marker again if the fields
                // still differ.
                invalidateEmailInput(charSequence?.toString())
                invalidateEmailConfirmInput(charSequence?.toString(), new_email_confirm_input?.text?.toString())

                invalidateContinueButton()
            }
        }
        new_email_input?.addTextChangedListener(newEditListener)


        val emailConfirmListener = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {}

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                invalidateEmailConfirmInput(new_email_input?.text?.toString(), charSequence?.toString())
                invalidateContinueButton()
            }
        }
        new_email_confirm_input?.addTextChangedListener(emailConfirmListener)

        new_email_input.onFocusChangeListener = editFocusListenr
        new_email_confirm_input.onFocusChangeListener = editFocusListenr
    }

    private fun invalidateEmailInput(input: String?) {
        if (input.isNullOrEmpty() || Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
            new_email?.error = null
        } else {
            new_email?.error = getString(R.string.new_email_error)
        }
    }


    // A single space marks the new email field as erroneous without showing a message
    private fun invalidateEmailConfirmInput(emailInput: String?, emailConfirmInput: String?) {
        if (!emailInput.isNullOrEmpty() && !emailConfirmInput.isNullOrEmpty() && emailInput != emailConfirmInput) {
            new_email_confirm?.error = getString(R.string.new_email_confirm_error)
            // Marks the field only when it has no format message, so real error text isn't
            // replaced.
            if (new_email?.error.isNullOrEmpty()) {
                new_email?.error = " "
            }
        } else if (!emailInput.isNullOrEmpty() && !emailConfirmInput.isNullOrEmpty() && emailInput == emailConfirmInput) {
            new_email_confirm?.error = null
            // Clears only the marker; a format message set by invalidateEmailInput stays.
            if (new_email?.error == " ") {
                new_email?.error = null
            }
        }
    }

    private fun invalidateContinueButton() {
        // Enabled only with no error on the new field (the marker counts), a non-empty new address
        // and an identical confirmation.
        button_continue?.isEnabled = !(new_email?.error != null ||
                new_email_input?.text.isNullOrEmpty() ||
                new_email_confirm_input?.text?.toString() != new_email_input?.text?.toString())
    }
}
