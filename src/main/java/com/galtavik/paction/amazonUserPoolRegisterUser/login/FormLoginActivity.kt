/*
 * Email-and-password sign-in screen: onCreate builds a LoginPresenter with this activity as its
 * Login.View and a private SharedPreferences file, then wires the views and styles the title. The
 * login button checks the lowercased email, then that the password is non-empty, then
 * finalPasswordValidation, and stops with a dialog at the first check that fails. Only when all
 * three pass does it show the spinner and hand the credentials to the presenter. Results come back
 * through onFailure or onSuccessFulLogin, and each of them hides the spinner first.
 */
package com.galtavik.paction.amazonUserPoolRegisterUser.login

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.amazonUserPoolRegisterUser.register.RegistrationBaseActivity
import com.galtavik.paction.analytics.AnalyticsHelper
import com.google.android.material.textfield.TextInputEditText

import java.util.Locale

class FormLoginActivity : RegistrationBaseActivity(), Login.View {

    private lateinit var loginPresenter: LoginPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_new)
        // The presenter must be assigned before any click on the login button, because the handler
        // set up in initView calls it.
        loginPresenter = LoginPresenter(this, getSharedPreferences(prefKey, Context.MODE_PRIVATE))
        initView()
        applyStyles()
    }

    private fun applyStyles() {
        val forgotPw = findViewById<TextView>(R.id.login_forgot_pw)
        // Assigning the flags replaces all existing paint flags with underline alone rather than
        // adding underline to them.
        forgotPw.paintFlags = Paint.UNDERLINE_TEXT_FLAG

        val title = resources.getString(R.string.login_with_email2)
        // Only the text before the first newline is colored white; if the title has no newline,
        // split returns the whole string, so the whole title is colored.
        val firstLine = title.split("\n")[0]
        val titleV = findViewById<TextView>(R.id.login_title)
        val spannable = SpannableStringBuilder(title).apply {
            setSpan(ForegroundColorSpan(getColor(R.color.white)), 0, firstLine.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        titleV.text = spannable
    }

    private fun initView() {
        setUpToolbar(findViewById(R.id.toolbar), R.drawable.back_button_toolbar)
        val registerView = findViewById<TextView>(R.id.login_register)
        registerView.setUpRegisterSpannable(R.color.white, "register_from_login")
        findViewById<TextView>(R.id.login_forgot_pw).setOnClickListener {
            AnalyticsHelper.reportClick("forgot_password")
            navigateForgotPw()
        }
        findViewById<TextView>(R.id.login_btn).setOnClickListener {
            // The email is lowercased with the default locale before validation, so the presenter
            // receives the lowercased form.
            val email = findViewById<EditText>(R.id.email).text.toString().lowercase(Locale.getDefault())
            val pw = findViewById<TextInputEditText>(R.id.password).text.toString()
            if (!Utils.isValidEmail(email)) {
                showDialog(getString(R.string.login_failed), getString(R.string.email_not_validated))
                return@setOnClickListener
            }
            if (pw.isEmpty()) {
                showDialog(getString(R.string.login_failed), getString(R.string.password_is_required))
                return@setOnClickListener
            }

            if (!finalPasswordValidation(pw)) {
                showDialog(getString(R.string.login_failed), getString(R.string.password_rule))
                return@setOnClickListener
            }

            showSpinner()
            AnalyticsHelper.reportClick("log_in_form")
            loginPresenter.performLogin(email, pw)
        }
    }

    override fun onFailure(e: Exception?) {
        disappearSpinner()
        // The exception message is matched, ignoring case, against two string resources; a null
        // exception or null message becomes an empty string and is passed to the base handler.
        if (e?.message.orEmpty().contains(getString(R.string.incorrect_login_error_1), ignoreCase = true) ||
            e?.message.orEmpty().contains(getString(R.string.incorrect_login_error_2), ignoreCase = true))
        {
            showDialog(getString(R.string.login_failed), getString(R.string.incorrect_login))
        } else  {
            super.onFailure(e)
        }
    }

    override fun onSuccessFulLogin(value: CognitoUserSession?) {
        disappearSpinner()
        navigateToBoarding()
    }
}
