/*
 * Sign-in chooser screen offering Google, Facebook, the email form and registration. Each tap
 * except register logs an analytics click, then delegates to socialPresenter or to a navigate
 * method.
 */
package com.galtavik.paction.amazonUserPoolRegisterUser.login

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.galtavik.paction.R
import com.galtavik.paction.amazonUserPoolRegisterUser.register.RegistrationBaseActivity
import com.galtavik.paction.analytics.AnalyticsHelper

class SocialLoginActivity : RegistrationBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activtiy_social_login)
        initView()
    }

    private fun initView() {
        setUpToolbar(findViewById(R.id.toolbar), R.drawable.backbutton_purple)
        findViewById<ConstraintLayout>(R.id.social_login_google).setOnClickListener {
            AnalyticsHelper.reportClick("google_account_login")
            socialPresenter.performSignupGoogle()
        }
        findViewById<ConstraintLayout>(R.id.social_login_fb).setOnClickListener {
            AnalyticsHelper.reportClick("facebook_account_login")
            socialPresenter.performSignupFb()
        }
        findViewById<TextView>(R.id.social_login_create).setOnClickListener {
            // This view reports the same "log_in_form" event name that FormLoginActivity sends
            // from its login button.
            AnalyticsHelper.reportClick("log_in_form")
            navigateLogin()
        }
        findViewById<TextView>(R.id.social_login_register).setOnClickListener {
            navigateRegister()
        }
        // The register view gets both a click listener and this spannable setup; the label
        // "register_from_login" is the same one FormLoginActivity passes for its register view.
        findViewById<TextView>(R.id.social_login_register).setUpRegisterSpannable(R.color.semi_dark_grey, "register_from_login")
    }
}
