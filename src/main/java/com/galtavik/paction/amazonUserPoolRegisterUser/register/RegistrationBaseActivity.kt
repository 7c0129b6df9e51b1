/*
 * Base screen for the login and sign-up activities. onCreate builds a SignUpPresenter over the
 * "cognito_sp" preferences, onResume and onPause forward to it, and its callbacks either move on
 * to boarding or show a failure dialog. Subclasses wire their layouts with setUpToolbar, the
 * navigate methods and the TextView span extensions, and every transition here uses the same slide
 * animation. socialPresenter is lateinit, so onCreate must run before onResume or onPause touch
 * it.
 */
package com.galtavik.paction.amazonUserPoolRegisterUser.register

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException
import com.galtavik.paction.R
import com.galtavik.paction.amazonUserPoolRegisterUser.login.FormLoginActivity
import com.galtavik.paction.amazonUserPoolRegisterUser.login.SocialLoginActivity
import com.galtavik.paction.amazonUserPoolRegisterUser.signup.FormSignUpActivity
import com.galtavik.paction.amazonUserPoolRegisterUser.signup.SignUpContract
import com.galtavik.paction.amazonUserPoolRegisterUser.signup.SignUpPresenter
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.core.services.CognitoService
import com.galtavik.paction.forgotpassword.ForgotPasswordActivity
import com.galtavik.paction.splash.SplashActivity
import com.galtavik.paction.utils.BaseActivity

open class RegistrationBaseActivity : BaseActivity(), SignUpContract.View {
    lateinit var socialPresenter: SignUpPresenter
    private lateinit var prefs: SharedPreferences
    // Shared preferences file name and key
    val prefKey = "cognito_sp"
    private val firstRunKey = "firstrun"

    /**
     * Lookaheads require at least one digit, one lowercase letter, one uppercase letter, one
     * symbol from the bracketed set and no whitespace, and the anchored .{8,32} limits the length
     * to 8 through 32 characters. For example, "Abcdef1!" passes, while "abcdef1!" fails because
     * it has no uppercase letter.
     */
    private val allPasswordRequirmentRegex ="^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#\$%^&+=!.?,*~_/|:;{}()-])(?=\\S+\$).{8,32}\$"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This file is only handed to the presenter; navigateToBoarding writes to a different
        // preferences file.
        val sharedPreferences = getSharedPreferences(prefKey, Context.MODE_PRIVATE)
        socialPresenter = SignUpPresenter(this, sharedPreferences)
    }

    override fun onResume() {
        super.onResume()
        socialPresenter.onResume(intent)

        // The screen report is skipped if the activity was destroyed by the time the presenter's
        // onResume returned.
        if(!isDestroyed) {

            // Any subclass not listed reports an empty screen name.
            var screenName = when(this) {
                is SocialLoginActivity -> "login_in_now"
                is FormLoginActivity -> "login_form"
                is SocialRegisterActivity -> "register_to_get_started"
                is FormSignUpActivity -> "register_form"
                else -> ""
            }

            AnalyticsHelper.reportScreen(this, screenName)
        }
    }


    override fun onPause() {
        super.onPause()
        socialPresenter.onPause()
    }


    /**
     * The toolbar's up arrow goes through back, so it closes the screen the same way as back.
     */
    override fun onSupportNavigateUp(): Boolean {
        back()
        return true
    }

    override fun back() {
        finish()
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    fun setUpToolbar(toolbar: Toolbar?, backbutton: Int?) {
        // If either argument is null, nothing is set up and the default action bar stays in place.
        if (toolbar != null && backbutton != null) {
            setSupportActionBar(toolbar)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setHomeAsUpIndicator(backbutton)
                setDisplayShowTitleEnabled(false)
            }
        }
    }

    fun navigateLogin() {
        val navigate = Intent(this, FormLoginActivity::class.java)
        // CLEAR_TOP removes any activities above an existing instance of the target in the task,
        // so switching between these screens does not keep stacking copies.
        navigate.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(navigate)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    fun navigateRegister() {
        val navigate = Intent(this, FormSignUpActivity::class.java)
        navigate.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(navigate)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    fun navigateSocialRegister() {
        val navigate = Intent(this, SocialRegisterActivity::class.java)
        navigate.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(navigate)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    fun navigateSocialLogin() {
        val navigate = Intent(this, SocialLoginActivity::class.java)
        navigate.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(navigate)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    fun navigateForgotPw() {
        val navigate = Intent(this, ForgotPasswordActivity::class.java)
        // The current intent's extras are passed on to the forgot-password screen, and unlike the
        // other navigate methods no CLEAR_TOP flag is set.
        var extras = intent.extras
        if (extras != null) {
            navigate.putExtras(extras)
        }
        startActivity(navigate)
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun onSocialSuccess() {
        // Social login successful
        navigateToBoarding()
    }

    override fun onLoginSuccessFul() {
        // email/password Login successful
        navigateToBoarding()
    }

    fun navigateToBoarding() {
        // This sets firstrun to false in "PACTION_PREFERENCES", not in the prefKey file. It then
        // finishes, so this screen does not stay behind the boarding flow.
        prefs = getSharedPreferences("PACTION_PREFERENCES", Context.MODE_PRIVATE)
        prefs.edit().putBoolean(firstRunKey, false).apply()
        goToBoarding()
        finish()
    }

    override fun onFailure(e: Exception?) {
        disappearSpinner()
        // Only UsernameExistsException gets its own message; any other exception, including null,
        // is formatted by CognitoService.formatException.
        when (e) {
            is UsernameExistsException -> {
                showDialog(getString(R.string.existing_user_error), getString(R.string.user_already_exist))
            }
            else -> {
                showDialog(getString(R.string.sign_up_failed), CognitoService.formatException(e))
            }
        }
    }

    override fun onFailure(message: String?) {
        disappearSpinner()
        showDialog(getString(R.string.sign_up_failed), message)
    }

    override fun onSocialSignout() {

    }

    override fun onNeedBoarding(next: SplashActivity.NEXT?) {
        goToNext(next)
    }

    /**
     * The terms and privacy texts are substituted into the register_t_c format, and their ranges
     * are found with indexOf, which takes the first occurrence, so both texts must appear in the
     * formatted result. LinkMovementMethod must be set for the ClickableSpans to receive taps.
     */
    fun TextView.setUpTermsSpannable(drawable: Int, color: Int) {
        val termsText = getString(R.string.register_terms)
        val privacyText = getString(R.string.profile_privacy_policy)
        val mTCText = getString(R.string.register_t_c, termsText, privacyText)
        val termsStart = mTCText.indexOf(termsText)
        val termsEnd = termsStart + termsText.length
        val privacyStart = mTCText.indexOf(privacyText)
        val privacyEnd = privacyStart + privacyText.length
        movementMethod = LinkMovementMethod.getInstance()
        val builder = SpannableStringBuilder(mTCText)

        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AnalyticsHelper.reportClick("terms_and_conditions")
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.profile_terms_link))))
            }
        }, termsStart, termsEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AnalyticsHelper.reportClick("privacy_policy")
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.profile_privacy_policy_link))))
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        setSpanColor(builder, color, termsStart, termsEnd)
        setSpanColor(builder, color, privacyStart, privacyEnd)
        // This runs after the link and color spans are set. Their ends are exclusive, so the
        // spaces inserted at privacyEnd do not extend the link or the color.
        setDrawableSpan(builder, context, drawable, privacyEnd)
        text = builder
    }

    /**
     * This uses the same pattern as the terms text, with one span: tapping the login word reports
     * analyticKeys and opens SocialLoginActivity.
     */
    fun TextView.setUpLoginSpannable(color: Int, analyticKeys: String = "") {
        val loginText = getString(R.string.log_in_new)
        val completeText = getString(R.string.or_register, loginText)
        val loginStart = completeText.indexOf(loginText)
        val loginEnd = loginStart + loginText.length
        movementMethod = LinkMovementMethod.getInstance()
        val builder = SpannableStringBuilder(completeText)

        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AnalyticsHelper.reportClick(analyticKeys)
                navigateSocialLogin()
            }
        }, loginStart, loginEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        setSpanColor(builder, color, loginStart, loginEnd)
        text = builder
    }

    /**
     * Tapping the register word reports analyticKeys and opens SocialRegisterActivity.
     */
    fun TextView.setUpRegisterSpannable(color: Int, analyticKeys: String = "") {
        val regiText = getString(R.string.register)
        val completeText = getString(R.string.or_register, regiText)
        val regiStart = completeText.indexOf(regiText)
        val regiEnd = regiStart + regiText.length
        movementMethod = LinkMovementMethod.getInstance()
        val builder = SpannableStringBuilder(completeText)

        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                AnalyticsHelper.reportClick(analyticKeys)
                navigateSocialRegister()
            }
        }, regiStart, regiEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        setSpanColor(builder, color, regiStart, regiEnd)
        text = builder
    }


    fun finalPasswordValidation(password: String?): Boolean {
        // Null or empty input returns false before the regex runs. Because the pattern is anchored
        // at both ends, containsMatchIn only succeeds when the whole password matches.
        if (password.isNullOrEmpty()) {
            return false
        }
        return Regex(allPasswordRequirmentRegex).containsMatchIn(password)
    }

    private fun setUrlSpan(builder: SpannableStringBuilder, url: String, start: Int, end: Int) {
        builder.setSpan(URLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun setSpanColor(builder: SpannableStringBuilder, color: Int, start: Int, end: Int) {
        // color is a resource id, resolved to a color value here.
        builder.setSpan(ForegroundColorSpan(getColor(color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun setDrawableSpan(builder: SpannableStringBuilder, context: Context, drawable: Int, end: Int) {
        // Two spaces are inserted and only the second one carries the image, so the first acts as
        // a gap. For example, with end = 40 the spaces sit at 40 and 41, and the padlock covers 41
        // to 42.
        builder.insert(end, "  ")
        builder.setSpan(ImageSpan(context, drawable), end + 1, end + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
    }
}
