/*
 * Hosts the four-page boarding pager and acts both as the presenter's view and as the pages'
 * callback. Pages call back here for the intro button, the user form and tracker choices. Form
 * input and connector codes go to the presenter, which answers through navPage, the dialogs,
 * connectGoogleFit and updateUserName. userName is the one piece of shared state: it is set from
 * the form or by the presenter and read by the adapter when it rebinds the final page. Swiping is
 * disabled, so pages change only through navPage, and reaching the last page schedules a move to
 * MainActivity.
 */
package com.galtavik.paction.boarding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.galtavik.paction.HealthDataUtil
import com.galtavik.paction.MainActivity
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.analytics.AnalyticsHelper
import com.galtavik.paction.profile.ProfileUtils
import com.galtavik.paction.trackevent.TrackEventUtil
import com.galtavik.paction.utils.BaseActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness

class BoardingFlowActivity : BaseActivity(), BoardingFlowContract.View,
    BoardingItemsCallback {

    /**
     * Codes the connect page sends through onConnectorInput; the presenter interprets them.
     */
    companion object {
        const val CONNECT_SKIP = 0
        const val CONNECT_GOOGLE_FIT = 1
        const val CONNECT_FIT_BIT = 2
        const val CONNECT_GAMIN = 3
    }

    private lateinit var mainAdapter: BoardingAdapter

    private lateinit var presenter: BoardingFlowPresenter
    private val GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 111
    /**
     * Delay in milliseconds before leaving the final page for the dashboard, so 3000 is three
     * seconds.
     */
    val FINAL_PAGE_WAIT_TIMER = 3000L

    private val MIN_AGE = 17
    private val MAX_AGE = 99
    private var userName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vp_container)

        presenter = BoardingFlowPresenter(this)
        // The adapter is built before initView because initView attaches it to the pager.
        val ageData = presenter.getAgeData(MIN_AGE, MAX_AGE)
        val genderData = presenter.getGenderData(this)
        mainAdapter = BoardingAdapter(this, ageData, genderData)
        initView()
        // A caller can open the flow at a later page through the pageKey extra; a missing intent
        // or extra starts at 0, and navPage ignores values out of range.
        val startPage = intent?.getIntExtra("pageKey", 0) ?: 0
        navPage(startPage)
    }

    private fun initView() {
        findViewById<ViewPager2>(R.id.vp_container).adapter = mainAdapter

        findViewById<ViewPager2>(R.id.vp_container).isUserInputEnabled = false
        findViewById<ViewPager2>(R.id.vp_container)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    when (position) {
                        1 -> {
                            AnalyticsHelper.reportScreen(this@BoardingFlowActivity, "customize_app")
                        }

                        2 -> {
                            AnalyticsHelper.reportScreen(this@BoardingFlowActivity, "connect_tracker")
                        }

                    }
                    // With 4 items the last page is index 3; the dashboard start is posted on a
                    // Handler for the current thread and runs 3000 ms later.
                    if (position == mainAdapter.itemCount - 1) {
                        Handler().postDelayed({
                            navigateDashboard()
                        }, FINAL_PAGE_WAIT_TIMER)
                    }
                }
            })
    }

    override fun introButtonClicked() {
        navPage(1)
    }

    /**
     * The name is stored and the adapter refreshed before the presenter sees the input, so the
     * final page already shows the new name when it is reached.
     */
    override fun validateUserInput(userInput: UserInputModel) {
        AnalyticsHelper.reportClick("customize_next")
        userName = userInput.firstName
        ProfileUtils.model.firstName = userName
        mainAdapter.notifyDataSetChanged()
        presenter.onSubmit(userInput)
    }

    override fun onConnectorInput(code: Int) {
        presenter.onConnectorConnect(code)
    }

    override fun navPage(page: Int) {
        // Pages outside 0..itemCount-1, for example 4 or -1 with four pages, are dropped silently.
        if (page >= 0 && mainAdapter.itemCount > page) {
            findViewById<ViewPager2>(R.id.vp_container).setCurrentItem(page, true)
        }
    }

    override fun onFailure(e: Exception?) {
        showDialog("", e?.message)
    }

    override fun onFailure(msg: String?) {
        showDialog("", msg ?: "")
    }

    override fun connectGoogleFit() {
        askForPermission()
    }

    override fun goToChrome(url: String) {
        Utils.goToChrome(this, url)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a granted Google Fit request records Google Fit as the source; a refused request
        // does nothing here.
        if (requestCode == GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                TrackEventUtil.getInstance().sendEvent("HealthData")
                presenter.updateUser(this, "GoogleFit")
            }
        }
    }

    override fun showSkipDialog() {
        val dialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.skip_title))
            .setMessage(getString(R.string.skip_des))
            .setNegativeButton(getString(R.string.cancel), null)
            .setPositiveButton(
                getString(R.string.yes)
            ) { _, _ -> presenter.updateUser(this, "None") }.setCancelable(false)
            .show()
        // Button colours can be set only after show(), since AlertDialog creates its buttons at
        // that point.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.black))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.black))
    }

    override fun getUserName(): String = userName

    fun navigateDashboard() {
        val dashboardIntent = Intent(this@BoardingFlowActivity, MainActivity::class.java)
        // Incoming extras, including pageKey, are passed on to MainActivity, and the clear-task
        // flags then drop this activity from the back stack.
        val extras = intent.extras
        if (extras != null) {
            dashboardIntent.putExtras(extras)
        }
        dashboardIntent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(dashboardIntent)
    }

    private fun askForPermission() {
        // If access is already granted, the user skips the request and Google Fit is recorded as
        // the sync source at once, as after a granted request.
        if (!HealthDataUtil.isGoogleFitGranted()) {
            GoogleSignIn.requestPermissions(
                this,
                GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                GoogleSignIn.getLastSignedInAccount(this),
                Fitness.SCOPE_ACTIVITY_READ,
                Fitness.SCOPE_BODY_READ,
                Fitness.SCOPE_LOCATION_READ,
                Fitness.SCOPE_NUTRITION_READ
            )
        } else {
            TrackEventUtil.getInstance().sendEvent("HealthData")
            presenter.updateUser(this, "GoogleFit")
        }
    }

    /**
     * The presenter calls this to set the name from another source, and the rebind puts that name
     * on the final page.
     */
    override fun updateUserName(name: String) {
        userName = name
        mainAdapter.notifyDataSetChanged()
    }
}
