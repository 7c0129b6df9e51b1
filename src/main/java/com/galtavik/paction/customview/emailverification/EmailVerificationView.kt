/*
 * A banner that asks the user to verify their email and passes its button presses to an
 * EmailVerificationViewPresenter. Each of the three constructors inflates view_email_verification
 * into this view and sets full width with wrap-content height. It then wires three buttons. Change
 * and resend log a click through AnalyticsHelper and then call the presenter; close logs and calls
 * dismiss. The presenter is set later through setPresenter and may be null, in which case clicks
 * only log analytics. setUser fills in the body text, the two flags toggle the close icon and the
 * background, and dismiss hides the banner, sets a global flag in Utils and notifies the
 * presenter.
 */
package com.galtavik.paction.customview.emailverification

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.core.entities.User

class EmailVerificationView : ConstraintLayout {
    /**
     * The initializer does not run the setter, so the close icon keeps its visibility from the
     * layout until this property is assigned. The setter dereferences the lookup without a null
     * check, so the view must exist.
     */
    var cancellable: Boolean = false
        set(value) {
            findViewById<ImageView>(R.id.email_verification_close).visibility =
                if (value) { View.VISIBLE } else { View.GONE }
            field = value
        }
    /**
     * Like cancellable, this only changes the background view's visibility when assigned, and it
     * needs that view to exist.
     */
    var showBackground: Boolean = false
        set(value) {
            findViewById<View>(R.id.email_verification_bg).visibility =
                if (value) { View.VISIBLE } else { View.GONE }
            field = value
        }
    /**
     * Null until setPresenter is called, so clicks before then only report analytics.
     */
    private var presenter: EmailVerificationViewPresenter? = null

    constructor(context: Context?) : super(context) {
        // Passing this as the root attaches the layout's views as children, which the findViewById
        // calls below depend on.
        inflate(getContext(), R.layout.view_email_verification, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The safe call means a missing button is just left unwired instead of throwing.
        findViewById<TextView>(R.id.email_verification_change)?.setOnClickListener(object :
            OnClickListener {
            override fun onClick(view: View?) {
                AnalyticsHelper.reportClick("change_button")
                presenter?.onChangeEmail()
            }
        })
        findViewById<TextView>(R.id.email_verification_resend)?.setOnClickListener(object :
            OnClickListener {
            override fun onClick(view: View?) {
                AnalyticsHelper.reportClick("resend_button")
                presenter?.onResendEmail()
            }
        })
        findViewById<ImageView>(R.id.email_verification_close)?.setOnClickListener(
            object : OnClickListener {
                override fun onClick(view: View?) {
                    AnalyticsHelper.reportClick("close_banner")
                    // The qualified this is needed because a plain this here refers to the
                    // listener object.
                    this@EmailVerificationView.dismiss()
                }
            })
    }

    /**
     * Does the same setup as the single-argument constructor.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(getContext(), R.layout.view_email_verification, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.email_verification_change)?.setOnClickListener(object :
            OnClickListener {
            override fun onClick(view: View?) {
                AnalyticsHelper.reportClick("change_button")
                presenter?.onChangeEmail()
            }
        })
        findViewById<TextView>(R.id.email_verification_resend)?.setOnClickListener(object :
            OnClickListener {
            override fun onClick(view: View?) {
                AnalyticsHelper.reportClick("resend_button")
                presenter?.onResendEmail()
            }
        })
        findViewById<ImageView>(R.id.email_verification_close)?.setOnClickListener(
            object : OnClickListener {
                override fun onClick(view: View?) {
                    AnalyticsHelper.reportClick("close_banner")
                    this@EmailVerificationView.dismiss()
                }
            })
    }

    /**
     * Does the same setup again, with the style attribute passed to the superclass.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        inflate(getContext(), R.layout.view_email_verification, this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.email_verification_change)?.setOnClickListener(object :
            OnClickListener {
            override fun onClick(view: View?) {
                AnalyticsHelper.reportClick("change_button")
                presenter?.onChangeEmail()
            }
        })
        findViewById<TextView>(R.id.email_verification_resend)?.setOnClickListener(object :
            OnClickListener {
            override fun onClick(view: View?) {
                AnalyticsHelper.reportClick("resend_button")
                presenter?.onResendEmail()
            }
        })
        findViewById<ImageView>(R.id.email_verification_close)?.setOnClickListener(
            object : OnClickListener {
                override fun onClick(view: View?) {
                    AnalyticsHelper.reportClick("close_banner")
                    this@EmailVerificationView.dismiss()
                }
            })
    }

    /**
     * The email is put into the body string resource as its format argument; if the body view is
     * missing, nothing changes.
     */
    fun setUser(user: User) {
        findViewById<TextView>(R.id.email_verification_body)?.let {
            it.text = resources.getString(R.string.email_verification_body, user.email)
        }
    }

    fun setPresenter(presenter: EmailVerificationViewPresenter?) {
        this.presenter = presenter
    }

    /**
     * Runs both from the close button and when called directly. It hides the view first, then sets
     * the app-wide dismissed flag, then notifies the presenter if one is set.
     */
    fun dismiss() {
        visibility = View.GONE
        Utils.isEmailVerificationDismissed = true
        presenter?.onDismissVerification()
    }

}
