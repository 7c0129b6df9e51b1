/*
 * Runs the email sign-up screen: a live checklist of five password rules, client-side checks of
 * email and password, and the hand-off to registration. onCreate must call setContentView before
 * initView and applyStyles, since both look up views from that layout. Every password edit redraws
 * the checklist, and the field's focus changes show or hide it. A valid submit shows the spinner
 * and calls socialPresenter.performRegisterUser. In the shown SignUpPresenter, success ends in
 * onLoginSuccessFul, which swaps the spinner for a blocking dialog whose button moves on to
 * boarding.
 */
package com.galtavik.paction.amazonUserPoolRegisterUser.signup

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group

import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.amazonUserPoolRegisterUser.register.RegistrationBaseActivity
import com.galtavik.paction.analytics.AnalyticsHelper

class FormSignUpActivity : RegistrationBaseActivity() {
    /**
     * Each rule is a lookahead anchored at the start, used with containsMatchIn, so it tests the
     * whole string: "abc1" matches the number rule because of the lookahead even though the 1 is
     * last.
     */
    private val contains1UpperCaseRegex: String = "^(?=.*[A-Z])"
    private val contains1LowerCaseRegex: String = "^(?=.*[a-z])"
    private val contains1Number: String = "^(?=.*[0-9])"
    /**
     * Two lookaheads, both needed: one listed symbol somewhere, and no whitespace anywhere.
     * "Abcdefg1!" passes, but "Abc defg1!" fails this rule only because of its space.
     */
    private val containsSpecialCharacterRegex: String = "^(?=.*[@#\$%^&+=!.?,*~_/|:;{}()-])(?=\\S+\$)"
    /**
     * Both bounds are inclusive in the length check, so 8 and 32 characters pass while 7 and 33
     * fail.
     */
    private val passwordMinLenght = 8
    private val passwordMaxLenght = 32

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_register)
        initView()

        applyStyles()
    }

    private fun applyStyles() {
        val termsText = findViewById<TextView>(R.id.register_terms)
        termsText.setUpTermsSpannable(R.drawable.ic_locked_padlock_white, R.color.white)

        val loginText = findViewById<TextView>(R.id.register_login)
        loginText.setUpLoginSpannable(R.color.white, "log_in_from_register")

        val getStartedText = resources.getString(R.string.get_started2)
        // Only the text before the first newline is coloured; with no newline, split returns the
        // whole string and the entire title becomes white.
        val firstHalfText = getStartedText.split("\n")[0]
        val titleText = findViewById<TextView>(R.id.register_title)
        val startedBuilder = SpannableStringBuilder(getStartedText)
        val firstLineColorSpan = ForegroundColorSpan(getColor(R.color.white))
        startedBuilder.setSpan(
            firstLineColorSpan,
            0,
            firstHalfText.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        titleText.text = startedBuilder
    }

    private fun initView() {
        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        setUpToolbar(toolbar, R.drawable.back_button_toolbar)

        val passForm = findViewById<EditText>(R.id.password)
        // Gaining focus wipes any typed password and shows the checklist. Clearing the text fires
        // afterTextChanged, which resets every icon to the cross.
        passForm.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // clear out field when user focus to write a password
                    if (findViewById<EditText>(R.id.password).text.isNotEmpty()) {
                        findViewById<EditText>(R.id.password).text.clear()
                    }
                    findViewById<Group>(R.id.validation_group).visibility = View.VISIBLE

                    // scroll down to the shoe image after a short delay
                    findViewById<ScrollView>(R.id.sv_root)?.postDelayed({
                        // If the shoe image is not found, the offset falls back to 0 and the view
                        // scrolls to the top instead.
                        findViewById<ScrollView>(R.id.sv_root)?.smoothScrollTo(
                            0,
                            findViewById<ImageView>(R.id.register_shoe)?.bottom ?: 0
                        )
                    }, 150)

                } else {
                    // On focus loss the checklist stays visible only for a non-empty password that
                    // fails finalPasswordValidation; an empty or accepted password hides it.
                    findViewById<Group>(R.id.validation_group).visibility = when {
                        (findViewById<EditText>(R.id.password).text.toString().isEmpty() || finalPasswordValidation(
                            findViewById<EditText>(R.id.password).text.toString()
                        )) -> View.GONE
                        else -> View.VISIBLE
                    }
                }
            }
        }

        // Done or Enter hides the keyboard and drops focus from the email field and scroll view
        // without submitting the form.
        passForm.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                hideKeyboard(findViewById(R.id.password))
                findViewById<EditText>(R.id.email).clearFocus()
                findViewById<ScrollView>(R.id.sv_root).clearFocus()
            }
            // Returning false leaves the event unconsumed, so the keyboard's default handling
            // still runs.
            return@setOnEditorActionListener false
        }

        passForm.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, including the clear done on focus, so the icons always
                // reflect the current text.
                onPasswordValidation(s?.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        findViewById<TextView>(R.id.signup_btn).setOnClickListener {
            // The lowercased address is what gets validated and registered, and the presenter
            // later signs in with that same value.
            val email = findViewById<EditText>(R.id.email).text.toString()
                .toLowerCase()
            val password = findViewById<EditText>(R.id.password).text.toString()

            // Checks run in order, and only the first failure gets a dialog: email first, then an
            // empty password, then the full rule check. The spinner and analytics event happen
            // only when all three pass.
            if (!Utils.isValidEmail(email)) {
                showDialog(
                    getString(R.string.sign_up_failed),
                    getString(R.string.email_not_validated)
                )
            } else if (password.isEmpty()) {
                showDialog(
                    getString(R.string.sign_up_failed),
                    getString(R.string.password_is_required)
                )
            } else if (!finalPasswordValidation(password)) {
                showDialog(
                    getString(R.string.sign_up_failed),
                    getString(R.string.password_rule)
                )
            } else {
                showSpinner()
                // report analytics event
                AnalyticsHelper.reportClick("register_account")
                // First and last name are sent as empty strings because this form does not collect
                // them.
                socialPresenter.performRegisterUser(email, "", "", password)
            }
        }
    }

    private fun showInfoDialog(email: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Not cancelable and with no dismiss call, so the only way out is the continue button,
        // which goes to boarding.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_registration_almst_done)

        val description = dialog.findViewById<TextView>(R.id.dialog_registration_desc)
        description.text = getString(R.string.register_dialog_desc, email)

        val continueButton = dialog.findViewById<TextView>(R.id.dialog_register_button)
        continueButton.setOnClickListener {

            // report analytics event
            AnalyticsHelper.reportClick("verification_continue")

            navigateToBoarding()
        }
        dialog.show()
    }

    private fun onPasswordValidation(password: String?) {
        // Null or empty text resets all five icons to the cross rather than judging an empty
        // string against the rules.
        if (password.isNullOrEmpty()) {
            resetValidationImage(findViewById(R.id.register_min_8_char_iv))
            resetValidationImage(findViewById(R.id.register_min_1_upper_iv))
            resetValidationImage(findViewById(R.id.register_min_1_spacial_iv))
            resetValidationImage(findViewById(R.id.register_min_number_iv))
            resetValidationImage(findViewById(R.id.register_min_1_lower_iv))
        } else {
            // Each icon is judged on its own, so a password can show some ticks and some crosses
            // at once.
            findViewById<ImageView>(R.id.register_min_8_char_iv).apply {
                Utils.passwordValidationImageChecker(
                    this,
                    password.length in passwordMinLenght..passwordMaxLenght
                )
            }
            findViewById<ImageView>(R.id.register_min_1_upper_iv).apply {
                Utils.passwordValidationImageChecker(
                    this,
                    Regex(contains1UpperCaseRegex).containsMatchIn(password)
                )
            }

            findViewById<ImageView>(R.id.register_min_1_spacial_iv).apply {
                Utils.passwordValidationImageChecker(
                    this, Regex(containsSpecialCharacterRegex).containsMatchIn(
                        password

                    )
                )
            }

            findViewById<ImageView>(R.id.register_min_number_iv).apply {
                Utils.passwordValidationImageChecker(
                    this,
                    Regex(contains1Number).containsMatchIn(password)
                )
            }

            findViewById<ImageView>(R.id.register_min_1_lower_iv).apply {
                Utils.passwordValidationImageChecker(
                    this,
                    Regex(contains1LowerCaseRegex).containsMatchIn(password)
                )
            }
        }
    }

    override fun onLoginSuccessFul() {
        // Presenter callbacks call this directly, so the spinner and dialog work is posted to the
        // UI thread regardless of which thread delivered the result.
        runOnUiThread {
            disappearSpinner()
            // Reads the address from the field again, so the dialog shows the text as typed, not
            // the lowercased value that was registered.
            val email = findViewById<EditText>(R.id.email).text.toString()
            showInfoDialog(email)
        }
    }

    private fun resetValidationImage(imageView: ImageView) {
        // The same cross drawable marks both an unmet rule and an empty password.
        imageView.setImageDrawable(getDrawable(R.drawable.ic_invalid_crossmark))
    }
}
