/*
 * Register screen that inflates activity_register and wires its controls. The Google and Facebook
 * tiles report a click and then start the inherited presenter's social sign-up, the create text
 * opens the email form, and the terms and login texts get clickable spans from the base class.
 * Sign-up results arrive through the base class callbacks, which go on to boarding or show an
 * error dialog.
 */
package com.galtavik.paction.amazonUserPoolRegisterUser.register

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.galtavik.paction.R
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.badges.BadgesUtil
import com.galtavik.paction.socialbase.SocialContract

class SocialRegisterActivity : RegistrationBaseActivity(), SocialContract.SocialView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, since initView looks up every view by id.
        setContentView(R.layout.activity_register)
        initView()
    }

    private fun initView() {

        // For French, the title and terms text sizes are set to 15 and 13, in sp.
        if (BadgesUtil.isFrench()) {
            val title: TextView = findViewById(R.id.register_create)
            title.textSize = 15f
            val terms: TextView = findViewById(R.id.register_terms)
            terms.textSize = 13f
        }

        findViewById<ConstraintLayout>(R.id.register_google).setOnClickListener {
            AnalyticsHelper.reportClick("google_account_register")
            socialPresenter.performSignupGoogle() }

        findViewById<ConstraintLayout>(R.id.register_fb).setOnClickListener {
            AnalyticsHelper.reportClick("facebook_account_register")
            socialPresenter.performSignupFb() }
        findViewById<TextView>(R.id.register_create).setOnClickListener {
            AnalyticsHelper.reportClick("email_register_form")
            navigateRegister()
        }

        setUpToolbar(findViewById<Toolbar>(R.id.toolbar), R.drawable.backbutton_purple)
        var terms = findViewById<TextView>(R.id.register_terms)
        // The padlock icon goes after the privacy link, and both links are colored semi_dark_grey.
        terms.setUpTermsSpannable(R.drawable.ic_locked_padlock, R.color.semi_dark_grey)
        var login = findViewById<TextView>(R.id.register_login)
        login.setUpLoginSpannable(R.color.semi_dark_grey, "log_in_from_register")
    }
}
